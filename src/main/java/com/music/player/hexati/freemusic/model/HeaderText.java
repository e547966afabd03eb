/*
 * A single-line section header row for the home list; on bind its text is written into the header
 * view holder's only text view.
 */
package com.music.player.hexati.freemusic.model;

import android.support.v7.widget.RecyclerView;

public class HeaderText implements HomeRowType {
    public String text;

    public HeaderText(String text) {
        this.text = text;
    }

    @Override
    public int getItemViewType() {
        return HomeRowType.TEXT_HEADER_ROW_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder) {
        ViewHolderFactory.HeaderTextViewHolder viewHolder = (ViewHolderFactory.HeaderTextViewHolder) holder;

        viewHolder.headerText.setText(text);
    }
}
