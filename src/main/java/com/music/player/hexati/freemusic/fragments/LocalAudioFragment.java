/*
 * Shows the tracks of one album, named by the albumTitle argument, and lets the user play, delete,
 * share or add them to a playlist. onCreateView reads the argument and queries the MediaStore into
 * audioList, then builds the views and adapter around that list, so the query must finish before
 * initRecycler runs. The same audioList backs the adapter, the temporary playlist built on a tap,
 * and the delete path, which removes the file and then the row at the tapped position. The back
 * button pops the fragment back stack and returns to the album list that pushed this fragment.
 */
package com.music.player.hexati.freemusic.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.hexati.freemusic.LocalAudio;
import com.music.player.hexati.freemusic.R;
import com.music.player.hexati.freemusic.adapters.SongAndTrackAdapter;
import com.music.player.hexati.freemusic.mediaplayer.PlayerActivity;
import com.music.player.hexati.freemusic.realm.RealmController;
import com.music.player.hexati.freemusic.ui.SimpleItemTouchHelperCallback;
import com.music.player.hexati.freemusic.utils.Constants;
import com.music.player.hexati.freemusic.utils.Utils;
import com.music.player.hexati.freemusic.views.TextViewWithFont;

import java.io.File;
import java.util.ArrayList;

import ru.whalemare.sheetmenu.SheetMenu;

public class LocalAudioFragment extends Fragment{
    private RecyclerView recyclerView;
    /**
     * Filled by loadAudioForAlbum and handed as it is to the adapter, the player's temporary
     * playlist and the row menu. A tap's position indexes straight into it.
     */
    private ArrayList<LocalAudio> audioList;
    private RecyclerView.LayoutManager layoutManager;
    private View rootView;
    private SongAndTrackAdapter localAudioAdapter;
    private TextViewWithFont fragmentHint;
    private ImageView ivBack;
    /**
     * Set to the position of each tap before the tap is handled.
     */
    private int itemPosition;
    private String albumName;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.songs_fragment, container, false);
        // The caller must set this argument before the fragment is shown; LocalAlbumsFragment
        // stores the album title under it.
        albumName = getArguments().getString("albumTitle");
        // Loading comes before initRecycler because the adapter is created with whatever audioList
        // holds at that moment.
        loadAudioForAlbum(albumName);
        initViews();
        initRecycler();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void initViews() {
        ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
        // The list has already been loaded synchronously, so the progress bar and the hint are
        // hidden straight away.
        progressBar.setVisibility(View.GONE);
        TextViewWithFont fragmentTitle = rootView.findViewById(R.id.fragment_title);
        fragmentTitle.setText(albumName);
        fragmentHint = rootView.findViewById(R.id.fragmentHint);
        fragmentHint.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        ivBack = rootView.findViewById(R.id.button_back);

    }

    private void initRecycler() {
        localAudioAdapter = new SongAndTrackAdapter(audioList, getContext());
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(localAudioAdapter);
        // Row gestures go to the adapter through this callback.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(localAudioAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        setClicksListeners();
    }

    private void setClicksListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment off the back stack that openFragmentWithLocalAudio pushed it
                // onto.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        localAudioAdapter.setClickCallback(new SongAndTrackAdapter.ClickCallback() {

            @Override
            public void itemClick(View view, final int position) {
                itemPosition = position;
                switch (view.getId()) {

                    case R.id.song_more:
                        SheetMenu.with(getActivity())
                                .setMenu(R.menu.menu_saved_songs)
                                .setAutoCancel(true)
                                .setClick(new MenuItem.OnMenuItemClickListener() {
                                    @Override public boolean onMenuItemClick(MenuItem item) {
                                        switch (item.getItemId()) {
                                            case R.id.delete:
                                                MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                                                        .title(R.string.delete_song_dialog_title)
                                                        .content(R.string.delete_song_dialog_content)
                                                        .positiveText(R.string.ok)
                                                        .negativeText(R.string.cancel)
                                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                            @Override
                                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                                File file = new File(audioList.get(position).getData());
                                                                // A file that stays on the device keeps its row.
                                                                if (!file.delete()) {
                                                                    Utils.showErrorDialog(getActivity(), getString(R.string.delete_failed));
                                                                    return;
                                                                }
                                                                // The path is read before the row is removed.
                                                                // Removing first would shift later rows, so position
                                                                // would name another song or fall out of range.
                                                                getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(audioList.get(position).getData()))));
                                                                // The list is shared with the adapter, so removing
                                                                // here and notifying the same position keeps the two
                                                                // in step.
                                                                audioList.remove(position);
                                                                localAudioAdapter.notifyItemRemoved(position);
                                                            }
                                                        })
                                                        .show();
                                                break;
                                            case R.id.share:
                                                // Shares plain text made of the share_body string
                                                // and the song title, not the audio file itself.
                                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                                sharingIntent.setType("text/plain");
                                                String shareBody = getResources().getString(R.string.share_body) + " " + audioList.get(position).getTitle();
                                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_title));
                                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                                                break;
                                            case R.id.add_to_playlist:
                                                // Opens the playlist chooser for the tapped song.
                                                Utils.showChoosePlaylistDialog(getContext(), audioList.get(position), null);

                                                break;
                                        }
                                        return false;
                                    }
                                }).show();
                        break;

                    default:
                        // Any other tap replaces the temporary playlist with this whole album list
                        // and starts the player on it at the tapped position. Because both use the
                        // same list, the player's index matches the tapped row.
                        RealmController.getInstance().makeTempPlaylist(audioList);
                        PlayerActivity.startPlaylistInPlayer(getContext(), Constants.TEMP_PLAYLIST_NAME, position
                        );
                        break;
                }

            }
        });
    }

    /**
     * Returns a new fragment with no arguments. The caller must add albumTitle before committing
     * it, because onCreateView reads it.
     */
    public static Fragment newInstance(LocalAlbumsFragment localAlbumsFragment) {
        return new LocalAudioFragment();
    }

    /**
     * Runs one query over all music rows sorted by title and keeps the rows whose album name
     * equals albumName exactly, so the tracks stay in title order.
     */
    private void loadAudioForAlbum(String albumName) {
        ContentResolver musicResolver = getActivity().getContentResolver();
        Cursor musicCursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC + "!= 0", null, MediaStore.Audio.Media.TITLE + " ASC");
        if (musicCursor != null && musicCursor.getCount() > 0) {
            audioList = new ArrayList<LocalAudio>();
            while (musicCursor.moveToNext()) {
                String data = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                String songTitle = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String album = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));

                String artist = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                if (albumName.equals(album))
                    audioList.add(new LocalAudio(data, songTitle, album, artist));
            }
        }
        // The cursor is closed on every path that received one.
        if (musicCursor != null)
            musicCursor.close();

    }
}
