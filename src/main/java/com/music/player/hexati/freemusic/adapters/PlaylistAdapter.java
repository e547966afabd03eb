/*
 * Shows saved playlists from a Realm query as playlist_item rows with a title, a song count and up
 * to four cover thumbnails. Each bind asks RealmController for the playlist's size and songs by
 * title, then fills the four cover slots: remote covers load through Glide, songs marked "local"
 * get their embedded art read on a worker thread and posted back through uiHandler, and unused
 * slots are cleared. The playlist named Constants.TEMP_PLAYLIST_NAME stays in the data but is
 * collapsed and hidden, so positions still match the query.
 */
package com.music.player.hexati.freemusic.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.music.player.hexati.freemusic.R;
import com.music.player.hexati.freemusic.realm.RealmController;
import com.music.player.hexati.freemusic.realm.model.Playlist;
import com.music.player.hexati.freemusic.realm.model.SavedSong;
import com.music.player.hexati.freemusic.utils.Constants;

import io.realm.RealmList;
import io.realm.RealmResults;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {
    private RealmResults<Playlist> playlists;
    private ClickCallback clickCallback;
    private LongPressCallback longPressCallback;
    private final Context context;
    /**
     * Built on the thread that creates the adapter, so worker results posted here touch views on
     * that thread.
     */
    final Handler uiHandler = new Handler();

    FragmentActivity activity;

    public PlaylistAdapter(RealmResults<Playlist> myplaylists, FragmentActivity activity,
                           Context context) {
        this.activity = activity;
        playlists = myplaylists;
        this.context = context;
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    // interface to handle long clicks
    public interface LongPressCallback {
        void longPressed(View v, int position);
    }

    // interface to handle short clicks
    public interface ClickCallback {
        void itemClick(View v, int position);
    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView sizeView;
        /**
         * Indexes 0 to 3 line up with the first four songs of the playlist.
         */
        ImageView[] coverViews = new ImageView[4];
        ImageView moreButton;

        PlaylistViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.playlist_title);
            sizeView = view.findViewById(R.id.playlist_size);
            coverViews[0] = view.findViewById(R.id.playlist_cover1);
            coverViews[1] = view.findViewById(R.id.playlist_cover2);
            coverViews[2] = view.findViewById(R.id.playlist_cover3);
            coverViews[3] = view.findViewById(R.id.playlist_cover4);
            moreButton = view.findViewById(R.id.playlist_more);
            view.setOnClickListener(this);
            moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps on rows leaving the adapter report NO_POSITION, which is negative, and are
            // dropped.
            if (getAdapterPosition() >= 0 && clickCallback != null) {
                clickCallback.itemClick(v, getAdapterPosition());
            }
        }
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playlist_item, parent, false);
        return new PlaylistViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PlaylistViewHolder holder, final int position) {
        // The temporary playlist is hidden rather than left out, so getItemCount and positions
        // still match the RealmResults; zero width and height along with GONE keep the row from
        // taking room in the list.
        if (playlists.get(position).getTitle().equals(Constants.TEMP_PLAYLIST_NAME)) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            params.height = 0;
            params.width = 0;
            holder.itemView.setVisibility(View.GONE);
        } else {
            // A recycled holder may have shown the temporary playlist, so its size and visibility
            // are restored.
            holder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemView.setVisibility(View.VISIBLE);
        }
        // Both lookups pass only the title, so RealmController finds the playlist by that string.
        int playlistSize = RealmController.getInstance()
                .playListSize(playlists.get(position).getTitle());
        holder.titleView.setText(playlists.get(position).getTitle());
        // A size of 3, for example, shows as "3 songs".
        holder.sizeView.setText(playlistSize + " songs");
        final RealmList<SavedSong> playlistSongs = RealmController.getInstance()
                .getSongsFromPlaylist(playlists.get(position).getTitle());
        // Slots with no matching song stay null, and the loop below clears their views.
        String[] coverUrls = new String[4];
        // Fills slots in song order; get(k) throws for k past the end, and the empty catch leaves
        // that slot null. For a two-song playlist, slots 0 and 1 get URLs and slots 2 and 3 stay
        // null.
        for (int k = 0; k < 4; k++) {
            try {
                coverUrls[k] = playlistSongs.get(k).getCoverUrl();
            } catch (Exception e) {
            }
        }
        for (int i = 0; i < 4; i++) {
            if (coverUrls[i] != null) {
                // A cover URL of "local" marks a song whose art must come from the audio file
                // itself; any other non-null value is loaded as an image by Glide.
                if (!coverUrls[i].equals("local")) {
                    try {
                        Glide.with(context).load(coverUrls[i])
                                .fitCenter()
                                .into(holder.coverViews[i]);
                    } catch (Exception e) {
                    }
                } else {
                    // Only reached when slot i got a URL, so song i exists; streamUrl is read
                    // here, before the worker starts, and only the string is captured.
                    final String streamUrl = playlistSongs.get(i).getStreamUrl();
                    // A final copy of i for the inner classes, since the loop variable keeps
                    // changing.
                    final int index = i;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = null;
                            try {
                                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                mediaMetadataRetriever.setDataSource(streamUrl);
                                byte[] art = mediaMetadataRetriever.getEmbeddedPicture();
                                mediaMetadataRetriever.release();
                                // A file with no embedded picture or an unreadable path leaves
                                // bitmap null, which shows the unknown cover below.
                                if (art != null)
                                    bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
                            } catch (Exception e) {
                            }
                            final Bitmap bitmap1 = bitmap;
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A holder rebound to another row meanwhile keeps its new covers.
                                    if (holder.getAdapterPosition() != position) return;
                                    if (bitmap1 != null)
                                        holder.coverViews[index].setImageBitmap(bitmap1);
                                    else
                                        holder.coverViews[index]
                                                .setImageResource(R.drawable.unknowncover);
                                }
                            });
                        }
                    }).start();
                }
            } else {
                // Nothing from a playlist this holder showed before stays in an empty slot.
                Glide.clear(holder.coverViews[i]);
                // Glide.clear cancels any pending load for the view first, so a late remote cover
                // cannot land after the slot is emptied.
                holder.coverViews[i].setImageDrawable(null);
            }
        }

    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

}
