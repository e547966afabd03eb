/*
 * A home-list row showing two SoundCloud playlists side by side, each with a name, a cover
 * drawable id and a numeric playlist id; the ids are read by the fragment's click handler, not by
 * binding.
 */
package com.music.player.hexati.freemusic.model;

import android.support.v7.widget.RecyclerView;

public class RecommendedPlaylist implements HomeRowType {

    public int coverId1;
    /**
     * Package-private; HomeFragment, in the same package, reads it when a cover is tapped.
     */
    String playlistName1;
    public int soundcloudPlaylistID1;


    public int coverId2;
    String playlistName2;
    public int soundcloudPlaylistID2;


    public RecommendedPlaylist(String playlistName1, int coverId1, int soundcloudPlaylistID1,
                               String playlistName2, int coverId2, int soundcloudPlaylistID2) {
        this.playlistName1 = playlistName1;
        this.playlistName2 = playlistName2;
        this.coverId1 = coverId1;
        this.coverId2 = coverId2;
        this.soundcloudPlaylistID1 = soundcloudPlaylistID1;
        this.soundcloudPlaylistID2 = soundcloudPlaylistID2;

    }

    @Override
    public int getItemViewType() {
        return HomeRowType.RECCOMENDED_ROW_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder) {
        // The holder must come from the RECCOMENDED_ROW_TYPE branch of the factory, or this cast
        // fails.
        ViewHolderFactory.ReccomendedViewHolder viewHolder = (ViewHolderFactory.ReccomendedViewHolder) holder;
        viewHolder.name1View.setText(playlistName1);
        viewHolder.name2View.setText(playlistName2);
        viewHolder.cover1View.setImageResource(coverId1);
        viewHolder.cover2View.setImageResource(coverId2);
    }
}
