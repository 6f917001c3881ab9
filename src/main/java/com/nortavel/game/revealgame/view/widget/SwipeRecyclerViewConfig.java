package com.nortavel.game.revealgame.view.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Makes the rows of a RecyclerView swipeable left or right and reports each swipe to the
 * listener. Rows cannot be dragged.
 */
public class SwipeRecyclerViewConfig {

    public SwipeRecyclerViewConfig(RecyclerView recyclerView, OnSwipeListener onSwipeListener) {
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                onSwipeListener.onSwipe(viewHolder, direction);
            }
        };
        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
    }

    public interface OnSwipeListener {
        void onSwipe(RecyclerView.ViewHolder viewHolder, int direction);
    }
}
