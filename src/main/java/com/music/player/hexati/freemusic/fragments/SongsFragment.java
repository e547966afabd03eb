/*
 * Shows one list of songs drawn from one of three sources chosen by the arguments: a SoundCloud
 * playlist fetched by id, a SoundCloud genre search, or a playlist saved in Realm. onCreateView
 * reads the arguments and builds the views. It then starts the matching load and creates the
 * adapter around the list that load created, tracks for the remote sources and songs for the saved
 * one, before initRecycler attaches it. A remote response later fills that same list and notifies
 * the adapter. Deleting a saved song is reported through onSongDeletedFromPlaylist, which updates
 * the list and passes the event to a listener stored statically by newInstance.
 */
package com.music.player.hexati.freemusic.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.alelak.soundroid.Soundroid;
import com.alelak.soundroid.models.SoundCloudPlaylist;
import com.alelak.soundroid.models.SoundCloudTrack;
import com.music.player.hexati.freemusic.PlaylistListener;
import com.music.player.hexati.freemusic.R;
import com.music.player.hexati.freemusic.adapters.SongAndTrackAdapter;
import com.music.player.hexati.freemusic.mediaplayer.PlayerActivity;
import com.music.player.hexati.freemusic.model.SongsSource;
import com.music.player.hexati.freemusic.realm.RealmController;
import com.music.player.hexati.freemusic.realm.model.SavedSong;
import com.music.player.hexati.freemusic.ui.SimpleItemTouchHelperCallback;
import com.music.player.hexati.freemusic.utils.Constants;
import com.music.player.hexati.freemusic.utils.Utils;
import com.music.player.hexati.freemusic.views.TextViewWithFont;
import com.socks.library.KLog;

import hybridmediaplayer.HybridMediaPlayer;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import ru.whalemare.sheetmenu.SheetMenu;

public class SongsFragment extends Fragment implements PlaylistListener{
    private Context context;
    private HybridMediaPlayer mediaPlayer;
    /**
     * Created only by the two remote loaders; for a saved playlist it stays null, which the row
     * click checks.
     */
    private ArrayList<SoundCloudTrack> tracks;
    private TextViewWithFont fragmentHint;
    private ImageView ivBack;
    private ProgressBar progress_bar;
    /**
     * Saved songs for the PLAYLIST source, as returned by RealmController.
     */
    private RealmList<SavedSong> songs;

    private RecyclerView recyclerView;
    private SongAndTrackAdapter songAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private View rootView;
    private Call<List<SoundCloudTrack>> call;
    private Call<SoundCloudPlaylist> playlistCall;
    private String soundCloudApiKey;
    /**
     * This field and the three below are read from the arguments in onCreateView and select what
     * is loaded.
     */
    private SongsSource songsSource;
    private String playlistName;
    private String genreName;
    private int playlistID;
    /**
     * Menu resource for the overflow sheet: the saved-songs menu for a saved playlist, the song
     * menu for the remote sources.
     */
    private int sheetMenuId;
    /**
     * Row of the last click, read later by onSongDeletedFromPlaylist to know which row was
     * removed.
     */
    int selectedPosition;
    /**
     * Static, so it is shared by every instance; newInstance(listener) sets it, and onDestroy and
     * onDetach clear it.
     */
    private static PlaylistListener playlistsFragmentListener;

    /**
     * Initialises Soundroid with the API key before any load can create a request.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        soundCloudApiKey = Constants.SOUNDCLOUD_API_KEY;
        Soundroid.init(getActivity(), soundCloudApiKey);
    }

    /**
     * Needs rootView and playlistName, so onCreateView reads the arguments first; for remote
     * sources the title shows the name from the arguments, because playlistName is replaced
     * afterwards.
     */
    private void initViews() {
        ((TextViewWithFont) rootView.findViewById(R.id.fragment_title)).setText(playlistName);
        progress_bar = rootView.findViewById(R.id.progress_bar);
        fragmentHint = rootView.findViewById(R.id.fragmentHint);
        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        ivBack = rootView.findViewById(R.id.button_back);
    }


    /**
     * Must run after onCreateView has created songAdapter; it attaches a touch helper driven by
     * SimpleItemTouchHelperCallback over the adapter, then sets the click listeners.
     */
    private void initRecycler() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(songAdapter);
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(songAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        setClicksListeners();
    }

    private void setClicksListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        songAdapter.setClickCallback(new SongAndTrackAdapter.ClickCallback() {
            @Override
            public void itemClick(View view, final int position) {
                // Stored before the menu opens, so a later delete callback knows which row it
                // concerns.
                selectedPosition = position;
                switch (view.getId()) {
                    case R.id.song_more:
                        SheetMenu.with(getActivity())
                                .setMenu(sheetMenuId)
                                .setAutoCancel(true)
                                .setClick(new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem menuItem) {
                                        switch (menuItem.getItemId()) {
                                            case R.id.add_to_playlist:
                                                // Saved playlists index into songs and remote
                                                // sources index into tracks, using the same row
                                                // position.
                                                if (songsSource == SongsSource.PLAYLIST)
                                                    Utils.showChoosePlaylistDialog(getContext(), songs.get(position), playlistsFragmentListener);
                                                else
                                                    Utils.showChoosePlaylistDialog(getContext(), tracks.get(position), playlistsFragmentListener);
                                                break;
                                            case R.id.share:
                                                if (songsSource == SongsSource.PLAYLIST) {
                                                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                                    sharingIntent.setType("text/plain");
                                                    String shareBody = getResources().getString(R.string.share_body) + " " + songs.get(position).getTitle();
                                                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_title));
                                                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                                                } else {
                                                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                                    sharingIntent.setType("text/plain");
                                                    String shareBody = getResources().getString(R.string.share_body) + " " + tracks.get(position).title;
                                                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_title));
                                                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                                                }
                                                break;
                                            case R.id.delete:
                                                // This fragment is passed as the listener;
                                                // onSongDeletedFromPlaylist is where the row is then
                                                // removed from the view.
                                                RealmController.getInstance().deleteSongFromPlaylist(position, playlistName,SongsFragment.this);
                                                break;
                                        }
                                        return false;
                                    }
                                })
                                .show();
                        break;
                    default:
                        // For remote sources the loaded tracks become the temporary playlist,
                        // whose name onCreateView already put in playlistName; for a saved
                        // playlist tracks is null, so the saved playlist is opened under its own
                        // name.
                        if (tracks != null) RealmController.getInstance().makeTempPlaylist(tracks);
                        PlayerActivity.startPlaylistInPlayer(context, playlistName, position);
                        break;
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.songs_fragment, container, false);
        // getArguments() is dereferenced directly, so the caller must set the source, name, genre
        // and id arguments before the view is created.
        songsSource = (SongsSource) getArguments().getSerializable(Constants.SOURCE_KEY);
        playlistName = getArguments().getString(Constants.PLAYLIST_NAME_KEY);
        genreName = getArguments().getString(Constants.GENRE_NAME_KEY);
        playlistID = getArguments().getInt(Constants.PLAYLIST_ID_KEY);
        initViews();
        // The loader assigns a new tracks list before the adapter is built on it, so the adapter
        // and the asynchronous callback share one list.
        if (songsSource == SongsSource.SOUNDCLOUD_PLAYLIST) {
            loadSongsFromSoundcloudPlaylist();
            sheetMenuId = R.menu.menu_songs;
            songAdapter = new SongAndTrackAdapter(tracks, getActivity());
            if(tracks.size()>0){
                fragmentHint.setVisibility(View.GONE);
            }
            // Playing from a remote source goes through the temporary playlist, so playlistName
            // switches to that name after the title has been set.
            playlistName= Constants.TEMP_PLAYLIST_NAME;
        }
        if (songsSource == SongsSource.GENRE) {
            loadSongsforGenre();
            sheetMenuId = R.menu.menu_songs;
            songAdapter = new SongAndTrackAdapter(tracks, getActivity());
            if (tracks.size() > 0) {
                //if all ok dont show any hint
                fragmentHint.setVisibility(View.GONE);
            }
            playlistName= Constants.TEMP_PLAYLIST_NAME;
        }
        // Saved songs are read synchronously, so the spinner is hidden at once and no request is
        // made.
        if (songsSource == SongsSource.PLAYLIST) {
            progress_bar.setVisibility(View.GONE);
            loadSongsfromPlaylist();
            sheetMenuId = R.menu.menu_saved_songs;
            songAdapter = new SongAndTrackAdapter(songs, getActivity());
        }


        initRecycler();
        return rootView;
    }

    /**
     * Starts an asynchronous fetch of the playlist with playlistID; on success all its tracks are
     * appended to the shared list, and the hint reports no result if there were none.
     */
    private void loadSongsFromSoundcloudPlaylist() {
        // The new list is assigned here, before onCreateView builds the adapter over it.
        tracks = new ArrayList<>();
        tracks.clear();
        KLog.e();

        soundCloudApiKey = Constants.SOUNDCLOUD_API_KEY;
        Soundroid.init(getActivity(), soundCloudApiKey);
        playlistCall = Soundroid.getSoundcloudService().getPlaylist(playlistID);
        KLog.e(playlistID);
        playlistCall.enqueue(new Callback<SoundCloudPlaylist>() {
            @Override
            public void onResponse(Call<SoundCloudPlaylist> call, Response<SoundCloudPlaylist> response) {
                KLog.e();
                // An HTTP error status has no body; it is shown like any other failure.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                SoundCloudPlaylist playlist = response.body();
                tracks.addAll(playlist.tracks);
                progress_bar.setVisibility(View.GONE);

                // Only logs each title; the list was already filled above.
                for (SoundCloudTrack item : playlist.tracks) {
                    KLog.e(item.title);
                }
                songAdapter.notifyDataSetChanged();
                progress_bar.setVisibility(View.GONE);
                if (!tracks.isEmpty()) {
                    //if all ok dont show any hint
                    fragmentHint.setVisibility(View.GONE);
                } else {
                    fragmentHint.setVisibility(View.VISIBLE);
                    fragmentHint.setText(getString(R.string.noresult));
                }
            }

            @Override
            public void onFailure(Call<SoundCloudPlaylist> call, Throwable t) {
                // Cancelled when the fragment was destroyed, so there is nothing left to update.
                if (call.isCanceled()) return;
                progress_bar.setVisibility(View.GONE);
                // With no network the connectivity message is shown; otherwise the throwable's
                // message is shown, which for an HTTP error status comes from the HttpException
                // built in onResponse.
                if (!Utils.isNetworkAvailable(context)) {
                    Utils.showErrorDialog(getActivity(), context.getString(R.string.check_internet));
                    //if no internet show error hint
                    fragmentHint.setText(R.string.check_internet);
                    fragmentHint.setVisibility(View.VISIBLE);
                } else {
                    Utils.showErrorDialog(getActivity(), t.getMessage());
                    fragmentHint.setText(t.getMessage());
                    fragmentHint.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KLog.e();
        // The static listener is cleared so it no longer points at the caller's listener after
        // this fragment is destroyed.
        playlistsFragmentListener=null;
        // Loads still pending must not call back into this fragment once it is gone.
        if (call != null) call.cancel();
        if (playlistCall != null) playlistCall.cancel();
    }

    /**
     * Asks the genre search for at most 50 tracks of genreName; the callbacks either fill the
     * shared list or show an error in the hint, as the playlist load does, and onDestroy cancels
     * the request.
     */
    private void loadSongsforGenre() {
        tracks = new ArrayList<>();
        tracks.clear();
        soundCloudApiKey = Constants.SOUNDCLOUD_API_KEY;
        Soundroid.init(getActivity(), soundCloudApiKey);
        call = Soundroid.getSoundcloudService().searchTracksByGenres(genreName, 50);
        call.enqueue(new Callback<List<SoundCloudTrack>>() {
            @Override
            public void onResponse(Call<List<SoundCloudTrack>> call, Response<List<SoundCloudTrack>> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                tracks.addAll(response.body());
                songAdapter.notifyDataSetChanged();
                progress_bar.setVisibility(View.GONE);
                // A successful but empty response shows the no-result hint instead of an empty
                // list.
                if (!tracks.isEmpty()) {
                    //if all ok dont show any hint
                    fragmentHint.setVisibility(View.GONE);
                } else {
                    fragmentHint.setVisibility(View.VISIBLE);
                    fragmentHint.setText(getString(R.string.noresult));
                }
            }

            @Override
            public void onFailure(Call<List<SoundCloudTrack>> call, Throwable t) {
                if (call.isCanceled()) return;
                progress_bar.setVisibility(View.GONE);
                if (!Utils.isNetworkAvailable(context)) {
                    Utils.showErrorDialog(getActivity(), context.getString(R.string.check_internet));
                    //if no internet show error hint
                    fragmentHint.setText(R.string.check_internet);
                    fragmentHint.setVisibility(View.VISIBLE);
                } else {
                    Utils.showErrorDialog(getActivity(), t.getMessage());
                    fragmentHint.setText(t.getMessage());
                    fragmentHint.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Reads the saved songs for playlistName from Realm; the empty list assigned first is replaced
     * at once by the query result.
     */
    private void loadSongsfromPlaylist() {
        songs = new RealmList<>();
        songs = RealmController.getInstance().getSongsFromPlaylist(playlistName);
        // When there are songs the hint is hidden; with none, the hint from the layout stays as it
        // is.
        if (songs.size() > 0) {
            //if all ok dont show any hint
            fragmentHint.setVisibility(View.GONE);
        }
        progress_bar.setVisibility(View.GONE);
    }

    /**
     * Stores the listener in the static field, so it is shared by whichever SongsFragment is
     * showing; the caller must still set the arguments that onCreateView reads.
     */
    public static Fragment newInstance(PlaylistListener playlistListener) {
        SongsFragment fragment = new SongsFragment();
        playlistsFragmentListener=playlistListener;
        return fragment;
    }

    @Override
    public void onDetach() {
        // Cleared here as well as in onDestroy, so the static field no longer refers to the
        // listener once the fragment leaves its activity.
        playlistsFragmentListener=null;
        super.onDetach();
    }

    /**
     * Leaves the static listener as it was.
     */
    public static Fragment newInstance() {
        return new SongsFragment();
    }

    /**
     * Nothing in this list needs updating when a song is added elsewhere.
     */
    @Override
    public void onSongAddedToPlaylist() {

    }

    /**
     * Deleting a playlist needs no action in this list.
     */
    @Override
    public void onPlayistDeleted() {

    }

    /**
     * Called after a saved song is deleted: it tells the adapter the row at selectedPosition is
     * gone, then forwards the event to the static listener if one is set.
     */
    @Override
    public void onSongDeletedFromPlaylist() {
        songAdapter.notifyItemRemoved(selectedPosition);
        if(playlistsFragmentListener==null){
            KLog.e();
        } else {
            playlistsFragmentListener.onSongDeletedFromPlaylist();
        }
    }
}
