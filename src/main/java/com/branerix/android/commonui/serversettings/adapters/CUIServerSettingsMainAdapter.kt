/*
 * Shows a list of servers in a RecyclerView and routes each row's tap, long tap, drag handle and
 * context icon either to the outer Listener or to a selection tracker keyed by server ID. Edit
 * mode is derived state: it turns on when the tracker reports a non-empty selection or when
 * startEditModeFromToolbar is called. It turns off when the selection empties, unless the toolbar
 * started it and nothing has been selected since. Each change reaches the rows as payload rebinds
 * and is published through editMode. submitList keeps the prior list so that removed rows can be
 * dropped from the selection, and the host must forward its instance-state calls to
 * onSaveInstanceState and onRestoreInstanceState.
 */
package com.branerix.android.commonui.serversettings.adapters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.branerix.android.commonui.serversettings.data.CUIIServer
import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingItemBinding
import com.branerix.android.commonui.serversettings.utilities.cannotBeDeleted

internal class CUIServerSettingsMainAdapter(private val listener: Listener) : ListAdapter<CUIIServer, CUIServerSettingsMainAdapter.ServerViewHolder>(CUIServerDiffCallback()), CUIServerSettingsMainListener {

    companion object {
        /**
         * These payloads let rows flip only their edit-mode flag instead of doing a full rebind.
         */
        private const val PAYLOAD_ENABLE_EDIT_MODE = 1
        private const val PAYLOAD_DISABLE_EDIT_MODE = 2

        /**
         * Bundle key under which the toolbar flag is saved next to the tracker's own state.
         */
        private const val EDIT_STARTED_FROM_TOOLBAR_EXTRA = "Edit started from toolbar"
    }

    @Suppress("DEPRECATION")
    internal interface Listener {
        fun serverSelected(server: CUIIServer)
        fun startDrag(viewHolder: RecyclerView.ViewHolder)
        fun onContextMenuIconClicked(server: CUIIServer, view: View)
    }

    /**
     * Each handler reads binding.server when the event fires, so events on a row with no bound
     * server are ignored.
     */
    internal class ServerViewHolder(private val binding: CuiServerSettingItemBinding, @Suppress("DEPRECATION") internal val listener: CUIServerSettingsMainListener) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.serverClickListener = View.OnClickListener {
                binding.server?.let {
                    listener.serverTapped(it)
                }
            }
            binding.serverLongClickListener = View.OnLongClickListener {
                // The long click is consumed only when a server is bound, so an unbound row lets
                // the event pass on.
                var result = false
                binding.server?.let {
                    listener.serverLongTapped(it)
                    result = true
                }
                result
            }
            binding.contextMenuClickListener = View.OnClickListener { view ->
                binding.server?.let {
                    listener.onContextMenuIconClicked(it, view)
                }
            }
            // Dragging starts as soon as the handle is pressed
            binding.dragHandle.setOnTouchListener { _, event ->
                var result = false
                // Only ACTION_DOWN starts a drag and consumes the event; every other action
                // returns false.
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    listener.startDrag(this)
                    result = true
                }
                result
            }
            binding.dragged = false
        }

        /**
         * executePendingBindings applies the values at once, so a recycled row does not show the
         * old server until the next frame.
         */
        fun bind(item: CUIIServer, isMultiSelected: Boolean, isEditModeActivated: Boolean, itemsEnabled: Boolean) {
            binding.apply {
                server = item
                root.isActivated = isMultiSelected
                editModeActivated = isEditModeActivated
                enabled = itemsEnabled
                executePendingBindings()
            }
        }

        fun onDragged() {
            binding.dragged = true
        }

        fun clear() {
            binding.dragged = false
        }

        fun setEditModeActivated(enabled: Boolean) {
            binding.editModeActivated = enabled
        }
    }

    val tracker = CUISelectionTracker(CUIServerKeyProvider(this), this)

    private val editModeInternal = MutableLiveData(false)
    val editMode: LiveData<Boolean>
        get() = editModeInternal

    /**
     * Mirrors editModeInternal, but it can be read synchronously; each toggleEditMode call is
     * paired with an update of it.
     */
    private var editModeActivated = false
    var itemsEnabled : Boolean = true
        set(value) {
            if (field != value) {
                field = value
                // Forces a full rebind of every row with no payload; setting the same value does
                // nothing.
                notifyItemRangeChanged(0, currentList.size)
            }
        }

    /**
     * While true, an empty selection does not end edit mode.
     */
    private var editModeStartedFromToolbar = false

    init {
        tracker.addObserver(object : CUISelectionTracker.SelectionObserver {
            override fun onSelectionChanged() {
                checkEditModeState()
            }

            override fun onSelectionRestored() {
                checkEditModeState()
            }

            override fun onSelectionRefresh() {
                checkEditModeState()
            }

            // Any selection clears the toolbar flag, so edit mode then follows the selection. For
            // example: start from the toolbar, select one server, deselect it, and edit mode ends.
            private fun checkEditModeState() {
                if (!tracker.selection.isEmpty()) {
                    editModeStartedFromToolbar = false
                }
                if (!editModeStartedFromToolbar) {
                    if (tracker.selection.isEmpty()) {
                        if (editModeActivated) {
                            editModeActivated = false
                            toggleEditMode(false)
                        }
                    } else if (!editModeActivated) {
                        editModeActivated = true
                        toggleEditMode(true)
                    }
                }
            }
        })

        // Removed items are dropped from the selection
        registerAdapterDataObserver(object: RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                // Positions refer to the list before the change, so previousList is used; for
                // example, removing 2 items at position 3 deselects the IDs at previousList[3] and
                // [4].
                previousList?.subList(positionStart, positionStart + itemCount)?.map { it.ID }?.let {
                    tracker.setItemsSelected(it, false)
                }
            }
        })
    }

    private var previousList: MutableList<CUIIServer>? = null

    override fun submitList(list: List<CUIIServer>?) {
        // Captured before super.submitList, while currentList still holds the list being replaced.
        previousList = currentList
        super.submitList(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerViewHolder {
        val binding = CuiServerSettingItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ServerViewHolder(binding, this)
    }

    override fun onBindViewHolder(holder: ServerViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, tracker.isSelected(item.ID), editModeActivated, itemsEnabled)
    }

    override fun onBindViewHolder(holder: ServerViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the first payload is examined; an empty or unknown payload falls back to a full
        // bind.
        when (payloads.firstOrNull()) {
            PAYLOAD_ENABLE_EDIT_MODE -> holder.setEditModeActivated(true)
            PAYLOAD_DISABLE_EDIT_MODE -> holder.setEditModeActivated(false)
            else -> onBindViewHolder(holder, position)
        }
    }

    /**
     * Returns -1 when the item is not in the current list.
     */
    fun getAdapterPosition(item: CUIIServer) = currentList.indexOf(item)
    fun getItemAtAdapterPosition(adapterPosition: Int) = currentList[adapterPosition]
    fun getItemById(id: String) = currentList.firstOrNull { it.ID == id }
    /**
     * Selected IDs that no longer match an item in currentList are skipped.
     */
    val selectedItems get() = tracker.selection.mapNotNull { getItemById(it) }

    override fun serverTapped(server: CUIIServer) {
        // In edit mode a tap toggles selection instead of opening the server.
        if (!editModeActivated) {
            listener.serverSelected(server)
        } else {
            tracker.toggleSelection(server.ID)
        }
    }

    override fun serverLongTapped(server: CUIIServer) {
        // A long tap toggles selection in any mode, so the first one can enter edit mode through
        // the tracker's observer.
        tracker.toggleSelection(server.ID)
    }

    override fun onContextMenuIconClicked(server: CUIIServer, view: View) {
        listener.onContextMenuIconClicked(server, view)
    }

    override fun startDrag(viewHolder: RecyclerView.ViewHolder) {
        listener.startDrag(viewHolder)
    }

    fun selectAllItems() {
        val listToSelect = currentList.map { it.ID }
        tracker.setItemsSelected(listToSelect, true)
    }

    // True when something is selected and none of the selected servers is protected from deletion
    fun selectionCanBeDeleted(): Boolean {
        var result = false
        if (tracker.hasSelection()) {
            // Example: if server A cannot be deleted, selecting B and C gives true, but selecting
            // A and B gives false.
            result = currentList.filter { it.cannotBeDeleted() }.none { tracker.isSelected(it.ID) }
        }
        return result
    }

    fun startEditModeFromToolbar() {
        // The flag is set first, so if a later empty selection is reported, edit mode stays on.
        editModeStartedFromToolbar = true
        if (!editModeActivated) {
            editModeActivated = true
            toggleEditMode(true)
        }
    }

    fun endEditMode() {
        // If the selection observer has already ended edit mode, the guard avoids a second toggle.
        tracker.clearSelection()
        if (editModeActivated) {
            editModeActivated = false
            toggleEditMode(false)
        }
        editModeStartedFromToolbar = false
    }

    private fun toggleEditMode(toEnable: Boolean) {
        if (!toEnable) {
            // Leaving edit mode always clears the toolbar flag, whichever path caused it.
            editModeStartedFromToolbar = false
        }
        // The rows are updated before observers of editMode hear of the change.
        notifyItemRangeChanged(0, currentList.size, if (toEnable) PAYLOAD_ENABLE_EDIT_MODE else PAYLOAD_DISABLE_EDIT_MODE)
        editModeInternal.value = toEnable
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            // The flag is restored before the tracker, so a restored empty selection does not
            // close a toolbar-started edit mode; a restored non-empty selection clears the flag
            // and turns edit mode on through the observer.
            editModeStartedFromToolbar = it.getBoolean(EDIT_STARTED_FROM_TOOLBAR_EXTRA)
            tracker.onRestoreInstanceState(it)
            // Covers edit mode started from the toolbar with nothing selected, which the observer
            // alone would not reopen.
            if (editModeStartedFromToolbar && !editModeActivated) {
                editModeActivated = true
                toggleEditMode(true)
            }
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(EDIT_STARTED_FROM_TOOLBAR_EXTRA, editModeStartedFromToolbar)
        tracker.onSaveInstanceState(outState)
    }

    // Moves an item within a copy of the current list while it is being dragged
    fun temporarilyMoveItem(from: Int, to: Int) {
        val tempList = currentList.toMutableList()
        val item = tempList.removeAt(from)
        tempList.add(to, item)
        // This goes through the overridden submitList, so previousList is updated and the diff
        // shows the item moving.
        submitList(tempList)
    }
}
