package com.branerix.ln.nonconformancereporting.lotserials;

import android.graphics.Canvas;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe callback that moves only the row's foregroundLayout, so whatever lies behind it stays put
 * while the row slides; every ViewHolder it gets must be a LotSerialsAdapter.ViewHolder.
 */
public class SwipeDeleteTouchHelper extends ItemTouchHelper.SimpleCallback {
    private LotSerialsFragment.OnSwipeListener onSwipeListener;
    /**
     * Creates a Callback for the given drag and swipe allowance. These values serve as
     * defaults
     * and if you want to customize behavior per ViewHolder, you can override
     * {@link #getSwipeDirs(RecyclerView, RecyclerView.ViewHolder)}
     * and / or {@link #getDragDirs(RecyclerView, RecyclerView.ViewHolder)}.
     *
     * @param dragDirs  Binary OR of direction flags in which the Views can be dragged. Must be
     *                  composed of {@link #LEFT}, {@link #RIGHT}, {@link #START}, {@link
     *                  #END},
     *                  {@link #UP} and {@link #DOWN}. It is possible to pass 0 if you don't
     *                  want
     *                  ItemTouchHelper to start a drag in this direction.
     * @param swipeDirs Binary OR of direction flags in which the Views can be swiped. Must be
     *                  composed of {@link #LEFT}, {@link #RIGHT}, {@link #START}, {@link
     *                  #END},
     *                  {@link #UP} and {@link #DOWN}. It is possible to pass 0 if you don't
     *                  want
     *                  ItemTouchHelper to start a swipe in this direction.
     */
    SwipeDeleteTouchHelper(int dragDirs, int swipeDirs, LotSerialsFragment.OnSwipeListener onSwipeListener) {
        super(dragDirs, swipeDirs);
        this.onSwipeListener = onSwipeListener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Drag directions are 0, so this is never used for reordering.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (onSwipeListener != null)
            onSwipeListener.onSwipe(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // let user know this item is active
        if (viewHolder != null) {
            // Only the foreground is handed to the default UI util, so the selection effect
            // applies to it alone.
            final LinearLayout foregroundView = ((LotSerialsAdapter.ViewHolder) viewHolder).foregroundLayout;
            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final LinearLayout foregroundView = ((LotSerialsAdapter.ViewHolder) viewHolder).foregroundLayout;
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final LinearLayout foregroundView = ((LotSerialsAdapter.ViewHolder) viewHolder).foregroundLayout;

        getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        LinearLayout foregroundLayout = ((LotSerialsAdapter.ViewHolder) viewHolder).foregroundLayout;

        // Translating only the foreground by dX is what exposes the layer under it during a swipe.
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundLayout, dX, dY, actionState, isCurrentlyActive);
    }
}
