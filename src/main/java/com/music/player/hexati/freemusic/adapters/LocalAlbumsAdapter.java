/*
 * Lists albums from an in-memory list as song_item rows showing title, artist and a cover. Text is
 * set at once, while each bind starts a thread that reads the embedded picture from the album's
 * data path and posts the result back through uiHandler. Taps on the row or its more button go to
 * the click callback with the holder's current adapter position. The list is kept by reference, so
 * changes to it show only after a notify call.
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

import com.music.player.hexati.freemusic.AlbumInfo;
import com.music.player.hexati.freemusic.ItemTouchHelperAdapter;
import com.music.player.hexati.freemusic.R;

import java.util.ArrayList;

public class LocalAlbumsAdapter extends RecyclerView.Adapter<LocalAlbumsAdapter.SongViewHolder> implements ItemTouchHelperAdapter{
    private ArrayList<AlbumInfo> localAlbums;
    private ClickCallback clickCallback;
    private LongPressCallback longPressCallback;
    private Context context;
    /**
     * Bound to the Looper of the thread that builds the adapter, so cover results posted here
     * change views on that thread, which is the main thread when the adapter is built in UI code.
     */
    final Handler uiHandler = new Handler();

    public LocalAlbumsAdapter(ArrayList<AlbumInfo> myDataset, Context context) {
        localAlbums = myDataset;
        this.context = context;
    }

    public void setClickCallback(ClickCallback clickCallback) {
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
            // A negative position (NO_POSITION) means the row is leaving the adapter, so such taps
            // are dropped, as are taps before a callback is set.
            if (getAdapterPosition() >= 0 && clickCallback != null) {

                // v is either the whole row or the more button, so the handler can tell the two
                // apart.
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

        holder.titleView.setText(localAlbums.get(position).title);
        holder.artistView.setText(localAlbums.get(position).artist);
        // A one-slot array lets the worker thread hand the bitmap to the posted Runnable, since a
        // local captured by an inner class must be effectively final.
        final Bitmap[] bitmapHolder = new Bitmap[]{null};
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    // The list is read on the worker thread with the bind position, so it must
                    // still hold that element while the thread runs; any exception is logged and
                    // the unknown cover is shown.
                    mediaMetadataRetriever.setDataSource(localAlbums.get(position).data);
                    byte[] art = mediaMetadataRetriever.getEmbeddedPicture();
                    mediaMetadataRetriever.release();
                    if (art != null) bitmapHolder[0] = BitmapFactory.decodeByteArray(art, 0, art.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted even when reading failed, so a holder still showing this row ends with
                // either the embedded art or the unknown cover.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A holder rebound to another row meanwhile keeps that row's cover.
                        if (holder.getAdapterPosition() != position) return;
                        if (bitmapHolder[0] != null) holder.coverView.setImageBitmap(bitmapHolder[0]);
                        else holder.coverView.setImageResource(R.drawable.unknowncover);
                    }
                });
            }
        }).start();

    }

    @Override
    public int getItemCount() {
        return localAlbums.size();
    }

    public interface ClickCallback {
        void itemClick(View v, int position);
    }

    public interface LongPressCallback {
        void longPressed(View v, int position);
    }

}
