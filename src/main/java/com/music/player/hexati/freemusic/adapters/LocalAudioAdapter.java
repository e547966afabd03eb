/*
 * Lists LocalAudio items as song_item rows with only title and artist text. No cover is set, so
 * coverView keeps what the layout gives it. Taps on the row or its more button go to a
 * SongAndTrackAdapter.ClickCallback with the holder's current adapter position, so the same
 * callback type set on SongAndTrackAdapter works here too.
 */
package com.music.player.hexati.freemusic.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.player.hexati.freemusic.ItemTouchHelperAdapter;
import com.music.player.hexati.freemusic.LocalAudio;
import com.music.player.hexati.freemusic.R;

import java.util.ArrayList;

public class LocalAudioAdapter extends RecyclerView.Adapter<LocalAudioAdapter.SongViewHolder> implements ItemTouchHelperAdapter{
    private ArrayList<LocalAudio> localAudios;
    private SongAndTrackAdapter.ClickCallback clickCallback;
    private SongAndTrackAdapter.LongPressCallback longPressCallback;
    private Context context;

    public LocalAudioAdapter(ArrayList<LocalAudio> myDataset, Context context) {
        localAudios = myDataset;
        this.context = context;
    }

    public void setClickCallback(SongAndTrackAdapter.ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {

    }

    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView artistView;
        ImageView coverView;
        ImageView moreButton;

        SongViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.song_title);
            artistView = view.findViewById(R.id.song_artist);
            coverView = view.findViewById(R.id.song_cover);
            moreButton = view.findViewById(R.id.song_more);
            view.setOnClickListener(SongViewHolder.this);
            moreButton.setOnClickListener(SongViewHolder.this);
        }

        @Override
        public void onClick(View v) {
            // A negative position means the row is no longer in the adapter's data, so the tap is
            // ignored; so is any tap before setClickCallback.
            if (getAdapterPosition() >= 0 && clickCallback != null) {

                // The clicked view is passed on so the handler can tell a row tap from a
                // more-button tap.
                clickCallback.itemClick(v, getAdapterPosition());
            }
        }
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_item, parent, false);
        return new SongViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, final int position) {

        // Reads by position straight from the shared list, which must stay in step with
        // getItemCount since both use the same list.
        holder.titleView.setText(localAudios.get(position).getTitle());
        holder.artistView.setText(localAudios.get(position).getArtist());

    }

    @Override
    public int getItemCount() {
        return localAudios.size();
    }

}
