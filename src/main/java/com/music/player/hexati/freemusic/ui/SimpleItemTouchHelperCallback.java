/*
 * Lets list rows be dragged up or down and reports each step, with its from and to positions, to
 * the adapter's onItemMove.
 */
package com.music.player.hexati.freemusic.ui;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.music.player.hexati.freemusic.ItemTouchHelperAdapter;

/**
 * Lets rows be dragged up or down and hands each move to the adapter. Rows are not swiped.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter adapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags UP|DOWN; swipe flags 0, so onSwiped is never reached.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // true tells ItemTouchHelper the move was made, so the drag goes on from the new position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
