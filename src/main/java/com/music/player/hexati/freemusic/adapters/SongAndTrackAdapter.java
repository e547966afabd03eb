/*
 * Shows songs as song_item rows from one of two sources fixed by the constructor: a Realm list of
 * saved songs, or a plain list of SoundCloud tracks or LocalAudio files. onBindViewHolder branches
 * on which source is set and, for the plain list, on the type of its first element, then sets the
 * text and the cover. Remote art loads through Glide, and embedded art from local files is read on
 * a worker thread and posted back through uiHandler. Only the saved-song source supports drag
 * reordering, which is written back through RealmController.
 */
package com.music.player.hexati.freemusic.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alelak.soundroid.models.SoundCloudTrack;
import com.bumptech.glide.Glide;
import com.music.player.hexati.freemusic.ItemTouchHelperAdapter;
import com.music.player.hexati.freemusic.LocalAudio;
import com.music.player.hexati.freemusic.R;
import com.music.player.hexati.freemusic.realm.RealmController;
import com.music.player.hexati.freemusic.realm.model.SavedSong;

import io.realm.RealmList;

import java.util.ArrayList;

/**
 * Provide views to RecyclerView with data from db.
 */
public class SongAndTrackAdapter extends RecyclerView.Adapter<SongAndTrackAdapter.SongViewHolder> implements ItemTouchHelperAdapter{
    private RealmList<SavedSong> songs;
    /**
     * Unbounded wildcard because the list may hold SoundCloudTrack or LocalAudio; the bind code
     * expects every element to be the same type as element 0.
     */
    private ArrayList<?> tracks;
    private ClickCallback clickCallback;
    private LongPressCallback longPressCallback;
    private Context context;
    final Handler uiHandler = new Handler();
    private static final String TAG = "SongAndTrackAdapter";

    /**
     * Each constructor sets one of songs and tracks; the other stays null, and that choice selects
     * the branch in onBindViewHolder and getItemCount.
     */
    public SongAndTrackAdapter(RealmList<SavedSong> myDataset, Context context) {
        songs = myDataset;
        this.context = context;
    }

    public SongAndTrackAdapter(ArrayList<?> myDataset, Context context) {
        tracks = myDataset;
        this.context = context;
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void setLongPressCallback(LongPressCallback longPressCallback) {
        this.longPressCallback = longPressCallback;
    }

    // interface to handle long clicks
    public interface LongPressCallback {
        void longPressed(View v, int position);
    }

    // interface to handle short clicks
    public interface ClickCallback {
        void itemClick(View v, int position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Reordering applies only to the Realm-backed list; with tracks set, a drag changes
        // nothing. The stored order is changed before notifyItemMoved, so the data and the
        // displayed rows agree when the move is shown.
        if (songs != null) {
            RealmController.getInstance().moveSong(fromPosition, toPosition, songs);
            notifyItemMoved(fromPosition, toPosition);
        }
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
            // Negative positions (NO_POSITION) come from rows being removed and are ignored.
            if (getAdapterPosition() >= 0 && clickCallback != null) {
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
    public void onBindViewHolder(final SongViewHolder holder, final int position) {
        if (tracks != null) {

            // Only element 0's type is checked, so all elements must share it, since each row is
            // cast to that type; an empty list never reaches here because getItemCount is then 0.
            if (tracks.get(0) instanceof SoundCloudTrack) {
                holder.titleView.setText(((SoundCloudTrack) tracks.get(position)).title);
                holder.artistView.setText(((SoundCloudTrack) tracks.get(position)).label_name);
                String artwork_url = ((SoundCloudTrack) tracks.get(position)).artwork_url;
                // Tracks with no artwork_url get the unknown cover set directly, which also
                // replaces any image left from a recycled row.
                if (artwork_url != null) {
                    Glide.with(context).load(artwork_url)
                            .fitCenter()
                            .into(holder.coverView);
                } else {
                    holder.coverView.setImageResource(R.drawable.unknowncover);
                }
            }

            if (tracks.get(0) instanceof LocalAudio) {
                holder.titleView.setText(((LocalAudio) tracks.get(position)).getTitle());
                // Local files show their album, not the artist, on the second line.
                holder.artistView.setText(((LocalAudio) tracks.get(position)).getAlbum());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        try {
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            // tracks is read on the worker thread with the bind position, so that
                            // element must stay in place until the thread finishes; an exception
                            // here is only logged, and the unknown cover is used.
                            mediaMetadataRetriever.setDataSource(((LocalAudio) tracks.get(position)).getData());
                            byte[] art = mediaMetadataRetriever.getEmbeddedPicture();
                            mediaMetadataRetriever.release();
                            if (art != null)
                                bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final Bitmap bitmap1 = bitmap;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A holder rebound to another row meanwhile keeps that row's cover.
                                if (holder.getAdapterPosition() != position) return;
                                if (bitmap1 != null)
                                    holder.coverView.setImageBitmap(bitmap1);
                                else
                                    holder.coverView.setImageResource(R.drawable.unknowncover);
                            }
                        });
                    }
                }).start();
            }
        } else if (songs != null) {
            // Saved songs set only the title; artistView stays as inflated, since this branch
            // never writes it.
            holder.titleView.setText(songs.get(position).getTitle());
            if (songs.get(position).getCoverUrl() != null) {
                // The string "local" marks a saved song whose art is embedded in the file at its
                // stream URL; other non-null values are image URLs for Glide.
                if (!songs.get(position).getCoverUrl().equals("local")) {
                    Glide.with(context).load(songs.get(position).getCoverUrl())
                            .fitCenter()
                            .into(holder.coverView);
                } else {
                    // Read on the main thread before the worker starts, so the worker uses only
                    // this string and never the Realm object.
                    final String streamUrl = songs.get(position).getStreamUrl();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = null;
                            try {
                                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                mediaMetadataRetriever.setDataSource(streamUrl);
                                byte[] art = mediaMetadataRetriever.getEmbeddedPicture();
                                mediaMetadataRetriever.release();
                                if (art != null)
                                    bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            final Bitmap bitmap1 = bitmap;
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The same stale-row check as above: a holder rebound to
                                    // another position in the meantime keeps its newer cover.
                                    if (holder.getAdapterPosition() != position) return;
                                    if (bitmap1 != null) holder.coverView.setImageBitmap(bitmap1);
                                    else
                                        holder.coverView.setImageResource(R.drawable.unknowncover);
                                }
                            });
                        }
                    }).start();
                }
            } else {
                // A song with no cover URL at all shows the unknown cover without any loading.
                holder.coverView.setImageResource(R.drawable.unknowncover);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts whichever source the constructor set, checking tracks first.
        return tracks != null ? tracks.size() : songs.size();
    }

}
