/*
 * Lets the user type a query, sends it to the SoundCloud track search through Soundroid, and shows
 * the matching tracks in a list whose rows can be played, shared or added to a playlist. onAttach
 * creates the tracks list and initialises Soundroid before onCreateView builds the views. The
 * adapter is built around that same list, so each search clears and refills it in place and then
 * notifies the adapter. The field call holds the latest request, and a new search or onDestroy
 * cancels it. Tapping a row copies the current results into a temporary Realm playlist and opens
 * the player at that row.
 */
package com.music.player.hexati.freemusic.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alelak.soundroid.Soundroid;
import com.alelak.soundroid.models.SoundCloudTrack;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.music.player.hexati.freemusic.R;
import com.music.player.hexati.freemusic.adapters.SongAndTrackAdapter;
import com.music.player.hexati.freemusic.mediaplayer.PlayerActivity;
import com.music.player.hexati.freemusic.realm.RealmController;
import com.music.player.hexati.freemusic.utils.Constants;
import com.music.player.hexati.freemusic.utils.Utils;
import com.music.player.hexati.freemusic.views.TextViewWithFont;
import com.socks.library.KLog;

import hybridmediaplayer.HybridMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import ru.whalemare.sheetmenu.SheetMenu;

public class SearchFragment extends Fragment {
    Activity activity;
    private Context context;
    private EditText etSearch;
    private String soundCloudApiKey;
    /**
     * Latest search request, kept so the next search or onDestroy can cancel it.
     */
    private Call<List<SoundCloudTrack>> call;
    private AppEventsLogger logger;
    private FirebaseAnalytics mFirebaseAnalytics;
    private HybridMediaPlayer mediaPlayer;
    /**
     * Handed to the adapter in initViews; searches clear and refill it rather than assigning a new
     * list, then notify the adapter.
     */
    private ArrayList<SoundCloudTrack> tracks;
    private String url;
    private TextViewWithFont fragmentHint;
    private ImageView ivSearch;
    private ProgressBar progressBar;
    private String TAG = "SearchFragment";
    private RecyclerView recyclerView;
    private SongAndTrackAdapter songAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private View rootView;

    /**
     * Runs before onCreateView, so tracks exists when initViews passes it to the adapter, and
     * Soundroid is initialised with the API key before any search can start.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        tracks = new ArrayList<>();
        soundCloudApiKey = Constants.SOUNDCLOUD_API_KEY;
        Soundroid.init(getActivity(), soundCloudApiKey);
        activity = getActivity();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }


    /**
     * Needs rootView already inflated; wires both search triggers to searchTextInSoundCloud and
     * the row clicks to play, share or add to a playlist.
     */
    private void initViews() {
        etSearch = rootView.findViewById(R.id.search_edittext);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                etSearch.clearFocus();
                // Focus is cleared for any editor action, but only Done starts a search; returning
                // false leaves the event unconsumed so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchTextInSoundCloud(etSearch.getText().toString());
                }
                return false;
            }
        });
        ivSearch = rootView.findViewById(R.id.search_imageview);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTextInSoundCloud(etSearch.getText().toString());
            }
        });
        progressBar = rootView.findViewById(R.id.progress_bar);
        fragmentHint = rootView.findViewById(R.id.fragmentHint);
        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        songAdapter = new SongAndTrackAdapter(tracks, getActivity());
        recyclerView.setAdapter(songAdapter);
        songAdapter.setClickCallback(new SongAndTrackAdapter.ClickCallback() {
            @Override
            public void itemClick(View view, final int position) {
                KLog.e(position);
                // The adapter reports which child view was clicked: the overflow button opens the
                // song menu, and any other view plays from that row.
                switch (view.getId()) {
                    case R.id.song_more:
                        SheetMenu.with(getActivity())
                                .setMenu(R.menu.menu_songs)
                                .setAutoCancel(true)
                                .setClick(new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem menuItem) {
                                        switch (menuItem.getItemId()) {
                                            case R.id.share:
                                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                                sharingIntent.setType("text/plain");
                                                // position is captured from the click, so the menu
                                                // always acts on the row that was tapped.
                                                String shareBody = getResources().getString(R.string.share_body) + " " + tracks.get(position).title;
                                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_title));
                                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                                                break;
                                            case R.id.add_to_playlist:
                                                // No listener is passed, so this screen does nothing
                                                // further once the song is added.
                                                Utils.showChoosePlaylistDialog(getContext(), tracks.get(position), null);
                                                break;
                                        }
                                        return false;
                                    }
                                })
                                .show();
                        break;
                    default:
                        // The whole result list becomes the temporary playlist, so position
                        // indexes into it and the player can continue through the later results.
                        RealmController.getInstance().makeTempPlaylist(tracks);
                        PlayerActivity.startPlaylistInPlayer(getContext(), Constants.TEMP_PLAYLIST_NAME, position);
                        break;
                }
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_fragment, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A search still loading must not call back into this fragment once it is gone.
        if (call != null) call.cancel();
    }

    /**
     * Shows the progress bar, logs the query to analytics, empties the list and starts an
     * asynchronous search whose callbacks either fill the list or show an error in the hint.
     */
    private void searchTextInSoundCloud(String searchText) {
        KLog.e(searchText);
        String searchString = searchText;
        // Queries longer than 25 characters are cut to their first 19. For example, a 30-character
        // query sends characters 0 to 18, while a 25-character one is sent whole.
        if (searchText.length() > 25) {
            searchString = searchText.substring(0, 19);
        }
        Bundle params = new Bundle();
        progressBar.setVisibility(View.VISIBLE);
        fragmentHint.setVisibility(View.GONE);
        // Both analytics events record the possibly shortened query, not the raw text.
        params.putString("search", searchString);
        mFirebaseAnalytics.logEvent("search", params);
        Answers.getInstance().logCustom(new CustomEvent(searchString));
        // The list is emptied and redrawn before the request, so old results disappear while the
        // new search loads.
        tracks.clear();
        songAdapter.notifyDataSetChanged();
        // Asks for at most 50 matching tracks. A search still loading is cancelled, so only the
        // latest one fills the list.
        if (call != null) call.cancel();
        call = Soundroid.getSoundcloudService().searchTracks(searchString, 50);
        call.enqueue(new Callback<List<SoundCloudTrack>>() {
            @Override
            public void onResponse(Call<List<SoundCloudTrack>> call, Response<List<SoundCloudTrack>> response) {
                // An HTTP error status has no body; it is shown like any other failure.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Results are appended to the list this search just cleared.
                tracks.addAll(response.body());
                songAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                // An empty result list shows the no-result hint; the progress bar is hidden either
                // way.
                if (tracks.isEmpty()) {
                    fragmentHint.setVisibility(View.VISIBLE);
                    fragmentHint.setText(getString(R.string.noresult));
                }
            }

            @Override
            public void onFailure(Call<List<SoundCloudTrack>> call, Throwable t) {
                // A cancelled search was replaced by a newer one or left with the screen.
                if (call.isCanceled()) return;
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "onFailure: ");
                // With no network the connectivity message is shown; otherwise the throwable's
                // message is shown, which for an HTTP error status comes from the HttpException
                // built in onResponse.
                if (!Utils.isNetworkAvailable(getActivity())) {
                    Utils.showErrorDialog(getActivity(), getActivity().getString(R.string.check_internet));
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
}
