package com.branerix.android.commonui.serversettings.adapters

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

import com.branerix.android.commonui.serversettings.R

/**
 * The contextual action bar of the server list while servers are selected: delete, share and
 * select all.
 */
class CUIServerListActionMode(private val listener: Listener) : ActionMode.Callback {

    interface Listener {
        /** The action mode was closed by the user, for example with the back button. */
        fun actionModeDestroyedImplicitly()

        /** The action mode was closed through [finishExplicitly]. */
        fun actionModeDestroyedExplicitly()
        fun onActionModeCreated(mode: ActionMode, menu: Menu)
        fun deleteSelectedItems()
        fun shareSelectedItems()
        fun selectAllItems()
    }

    private var finishedExplicitly = false
    private var deleteEnabled = true
    private var shareEnabled = true

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.cui_server_list_action_mode_menu, menu)
        listener.onActionModeCreated(mode, menu)
        return true
    }

    /**
     * Runs again on every ActionMode.invalidate, so the enabled states set in between apply.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        menu.findItem(R.id.server_delete)?.isEnabled = deleteEnabled
        menu.findItem(R.id.server_share)?.isEnabled = shareEnabled
        return true
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.server_delete -> {
                listener.deleteSelectedItems()
                true
            }
            R.id.server_share -> {
                listener.shareSelectedItems()
                true
            }
            R.id.server_select_all -> {
                listener.selectAllItems()
                true
            }
            else -> false
        }
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        if (finishedExplicitly) {
            listener.actionModeDestroyedExplicitly()
        } else {
            listener.actionModeDestroyedImplicitly()
        }
    }

    fun finishExplicitly(mode: ActionMode) {
        finishedExplicitly = true
        mode.finish()
    }

    /**
     * Takes effect the next time the menu is prepared.
     */
    fun deleteEnabled(enabled: Boolean) {
        deleteEnabled = enabled
    }

    /**
     * Takes effect the next time the menu is prepared.
     */
    fun shareEnabled(enabled: Boolean) {
        shareEnabled = enabled
    }
}
