package com.branerix.android.commonui.serversettings.adapters

import android.content.Context

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Swiping a row sideways deletes its server; in edit mode a row dragged by its handle is moved
 * up or down. Dragging starts only through ItemTouchHelper.startDrag, not on a long press, which
 * selects the row instead.
 */
class CUIServerSettingsItemTouchHelperCallback(
    private val delegate: Delegate,
    context: Context
) : ItemTouchHelper.Callback() {

    interface Delegate {
        fun onItemSwipedToDelete(adapterPosition: Int)
        fun canDeleteItem(adapterPosition: Int): Boolean

        /**
         * Moves the dragged row from [from] to [to]; [firstPos] and [offsetTop] give the first
         * visible position and its top offset, to keep the list from jumping.
         */
        fun temporarilyMoveItem(from: Int, to: Int, firstPos: Int, offsetTop: Int)

        /**
         * Called once when the row is dropped, with the position where the drag started and
         * where it ended.
         */
        fun finallyMoveItem(from: Int, to: Int)
        fun canMoveItem(from: Int, to: Int): Boolean
        fun isEditModeActive(): Boolean
    }

    // Rows move a step at a time; these keep where the whole drag started and where it is now
    private var dragStartPosition = RecyclerView.NO_POSITION
    private var dragCurrentPosition = RecyclerView.NO_POSITION

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val position = viewHolder.bindingAdapterPosition
        val dragFlags = if (delegate.isEditModeActive()) {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN
        } else 0
        val swipeFlags = if (position != RecyclerView.NO_POSITION && delegate.canDeleteItem(position)) {
            ItemTouchHelper.START or ItemTouchHelper.END
        } else 0
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun isLongPressDragEnabled() = false

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION || !delegate.canMoveItem(from, to)) {
            return false
        }
        if (dragStartPosition == RecyclerView.NO_POSITION) {
            dragStartPosition = from
        }
        dragCurrentPosition = to

        var firstPos = RecyclerView.NO_POSITION
        var offsetTop = -1
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is LinearLayoutManager) {
            firstPos = layoutManager.findFirstVisibleItemPosition()
            layoutManager.findViewByPosition(firstPos)?.let { firstView ->
                offsetTop = layoutManager.getDecoratedTop(firstView) - recyclerView.paddingTop
            }
        }
        delegate.temporarilyMoveItem(from, to, firstPos, offsetTop)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) {
            delegate.onItemSwipedToDelete(position)
        }
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            (viewHolder as? CUIServerSettingsMainAdapter.ServerViewHolder)?.onDragged()
        }
    }

    /**
     * Runs when a drag or swipe ends; a drag that moved the row reports the whole move once.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        (viewHolder as? CUIServerSettingsMainAdapter.ServerViewHolder)?.clear()

        val from = dragStartPosition
        val to = dragCurrentPosition
        dragStartPosition = RecyclerView.NO_POSITION
        dragCurrentPosition = RecyclerView.NO_POSITION
        if (from != RecyclerView.NO_POSITION && to != RecyclerView.NO_POSITION && from != to) {
            delegate.finallyMoveItem(from, to)
        }
    }
}
