/*
 * Builds each requested ViewModel by calling the supplied creator, whatever class is asked for.
 */
package com.branerix.android.commonui.core.utilities

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

open class CUIBaseViewModelFactory<out T : ViewModel>(
    val creator: () -> T
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM {
        // The cast is unchecked, so a mismatched type fails only later at the caller.
        return creator() as VM
    }
}
