/*
 * Each home-list row reports its view type and binds itself into the holder made for that type.
 */
package com.music.player.hexati.freemusic.model;

import android.support.v7.widget.RecyclerView;

public interface HomeRowType {
    int GENRE_ROW_TYPE = 0;
    int RECCOMENDED_ROW_TYPE = 1;
    int TEXT_HEADER_ROW_TYPE = 2;

    int getItemViewType();
    void onBindViewHolder(RecyclerView.ViewHolder holder);
}
