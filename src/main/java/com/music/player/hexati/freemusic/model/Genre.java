/*
 * Holds two genres shown side by side in one home-list row, each a display name plus a drawable
 * resource id, and writes them into the matching view holder when the list binds that row.
 */
package com.music.player.hexati.freemusic.model;

import android.support.v7.widget.RecyclerView;

public class Genre implements HomeRowType {
    public int coverId1;
    public String name1;

    public int coverId2;
    public String name2;

    public Genre(String name1, int coverId1, String name2, int coverId2) {
        this.coverId1 = coverId1;
        this.name1 = name1;

        this.coverId2 = coverId2;
        this.name2 = name2;
    }

    @Override
    public int getItemViewType() {
        return HomeRowType.GENRE_ROW_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder) {
        // The cast assumes the holder was built for GENRE_ROW_TYPE; any other holder type throws
        // ClassCastException.
        ViewHolderFactory.GenreViewHolder viewHolder = (ViewHolderFactory.GenreViewHolder) holder;

        viewHolder.name1View.setText(name1);
        viewHolder.cover1View.setImageResource(coverId1);
        viewHolder.name2View.setText(name2);
        viewHolder.cover2View.setImageResource(coverId2);
    }
}
