package com.branerix.android.commonui.serversettings.adapters

import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the IDs of the selected servers, redraws the rows whose selection changed and tells its
 * observers about every change. The selection survives recreation through the saved state.
 */
internal class CUISelectionTracker(
    private val keyProvider: CUIServerKeyProvider,
    private val adapter: RecyclerView.Adapter<*>
) {

    companion object {
        private const val SELECTION_EXTRA = "Selected server IDs"
    }

    interface SelectionObserver {
        /** The user or the code changed which servers are selected. */
        fun onSelectionChanged()

        /** The selection was read back from the saved state. */
        fun onSelectionRestored()

        /** The list changed while servers were selected, so what depends on it may differ. */
        fun onSelectionRefresh()
    }

    private val selectedKeys = LinkedHashSet<String>()
    private val observers = mutableListOf<SelectionObserver>()

    /**
     * The selected server IDs, in the order they were selected.
     */
    val selection: Set<String>
        get() = selectedKeys

    init {
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                notifyRefresh()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                notifyRefresh()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                notifyRefresh()
            }
        })
    }

    fun addObserver(observer: SelectionObserver) {
        observers.add(observer)
    }

    fun isSelected(key: String) = selectedKeys.contains(key)

    fun hasSelection() = selectedKeys.isNotEmpty()

    fun toggleSelection(key: String) {
        if (!selectedKeys.remove(key)) {
            selectedKeys.add(key)
        }
        refreshRow(key)
        observers.forEach { it.onSelectionChanged() }
    }

    /**
     * Observers are told only when at least one key actually changed.
     */
    fun setItemsSelected(keys: List<String>, selected: Boolean) {
        var changed = false
        keys.forEach { key ->
            val keyChanged = if (selected) selectedKeys.add(key) else selectedKeys.remove(key)
            if (keyChanged) {
                changed = true
                refreshRow(key)
            }
        }
        if (changed) {
            observers.forEach { it.onSelectionChanged() }
        }
    }

    fun clearSelection() {
        if (selectedKeys.isNotEmpty()) {
            val clearedKeys = selectedKeys.toList()
            selectedKeys.clear()
            clearedKeys.forEach { refreshRow(it) }
            observers.forEach { it.onSelectionChanged() }
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putStringArrayList(SELECTION_EXTRA, ArrayList(selectedKeys))
    }

    /**
     * A bundle saved without a selection leaves the current one unchanged.
     */
    fun onRestoreInstanceState(savedInstanceState: Bundle) {
        val restoredKeys = savedInstanceState.getStringArrayList(SELECTION_EXTRA) ?: return
        selectedKeys.clear()
        selectedKeys.addAll(restoredKeys)
        restoredKeys.forEach { refreshRow(it) }
        observers.forEach { it.onSelectionRestored() }
    }

    private fun notifyRefresh() {
        if (selectedKeys.isNotEmpty()) {
            observers.forEach { it.onSelectionRefresh() }
        }
    }

    // Rows of servers that are not in the current list have nothing to redraw
    private fun refreshRow(key: String) {
        val position = keyProvider.getPosition(key)
        if (position != RecyclerView.NO_POSITION) {
            adapter.notifyItemChanged(position)
        }
    }
}
