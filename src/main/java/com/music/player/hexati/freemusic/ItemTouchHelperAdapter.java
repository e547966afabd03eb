package com.music.player.hexati.freemusic;

/**
 * An adapter whose rows can be dragged to another place.
 */
public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);
}
