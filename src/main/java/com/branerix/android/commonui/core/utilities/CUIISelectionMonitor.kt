package com.branerix.android.commonui.core.utilities

/**
 * Interface to be implemented by classes that want to monitor selection.
 */
interface CUIISelectionMonitor<T> {
    /**
     * Called when the selected elements are updated and the state of all the checkboxes needs to be updated
     */
    fun onSelectedElementsUpdated(selectedNodes: Collection<T>)

    /**
     * Called when all elements become checked or are no longer all checked.
     *
     * @param allChecked true if all elements are now checked, false if they are no longer all checked.
     */
    fun allElementsChecked(allChecked: Boolean)
}
