/*
 * Wraps a Menu so every call passes through to it, except clear, removeItem and removeGroup, which
 * always throw IllegalStateException.
 */
package com.branerix.android.commonui.serversettings.utilities

import android.view.Menu

// By extending the Menu and overriding removeX method, we ensure that options item that are
// added maintain a reference within the menu
class CUIProtectedOptionsMenu(menu: Menu) : Menu by menu {
    override fun clear() {
        throw IllegalStateException("Options menu mustn't be cleared. This would remove existing Common UI items from the menu.")
    }

    /**
     * Throws for any id, even one that is not in the menu.
     */
    override fun removeItem(id: Int) {
        throw IllegalStateException("Menu items mustn't be removed. This could remove existing Common UI items from the menu.")
    }

    override fun removeGroup(groupId: Int) {
        throw IllegalStateException("Menu items mustn't be removed. This could remove existing Common UI items from the menu.")
    }
}
