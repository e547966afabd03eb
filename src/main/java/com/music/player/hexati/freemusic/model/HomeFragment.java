/*
 * Builds the home screen as a vertical list of section headers, two recommended playlists and
 * pairs of genres, all held in one fixed list of row objects. onCreateView fills that list before
 * creating the adapter, so the adapter starts with every row, and then registers a click callback.
 * A tap on a cover looks up the row by its adapter position. For genre or recommended rows it
 * opens a SongsFragment whose arguments say where its songs come from and which genre or playlist
 * to load, replacing the content container and adding the change to the back stack.
 */
package com.music.player.hexati.freemusic.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alelak.soundroid.models.SoundCloudPlaylist;
import com.alelak.soundroid.models.SoundCloudTrack;
import com.music.player.hexati.freemusic.R;
import com.music.player.hexati.freemusic.adapters.HomeItemsAdapter;
import com.music.player.hexati.freemusic.adapters.SongAndTrackAdapter;
import com.music.player.hexati.freemusic.fragments.SongsFragment;
import com.music.player.hexati.freemusic.utils.Constants;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class HomeFragment extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private SongAndTrackAdapter songAdapter;
    private ArrayList<SoundCloudTrack> tracks;
    /**
     * Row models in display order; positions here match adapter positions, which the click
     * callback relies on.
     */
    private ArrayList<HomeRowType> dataSet;
    private String soundCloudApiKey;
    private HomeItemsAdapter homeAdaper;
    private Call<List<SoundCloudPlaylist>> call;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_fragment,
                container, false);


        // Must run before the adapter is built, since dataSet is null until this call.
        initializeGenreData();
        recyclerView = rootView.findViewById(R.id.genre_recycler_view);

        // Declares that adapter content changes never change the RecyclerView's own size, so it
        // can skip relayout of itself on item changes.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        homeAdaper = new HomeItemsAdapter(dataSet, getActivity());
        recyclerView.setAdapter(homeAdaper);

        homeAdaper.setClickCallback(new HomeItemsAdapter.ClickCallback() {
            @Override
            public void itemClick(View view, int position) {
                KLog.e(view.toString());
                // Header rows fail both instanceof checks, so tapping a header does nothing beyond
                // the log line.
                if (dataSet.get(position) instanceof Genre) {
                    Fragment fragment = SongsFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(Constants.SOURCE_KEY, SongsSource.GENRE);
                    // Only the first cover has id genreCover1; any other view, here genreCover2,
                    // selects the second genre. The same name goes under both the playlist-name
                    // and genre-name keys.
                    if (view.getId() == R.id.genreCover1) {
                        bundle.putString(Constants.PLAYLIST_NAME_KEY, ((Genre) dataSet.get(position)).name1);
                        bundle.putString(Constants.GENRE_NAME_KEY, ((Genre) dataSet.get(position)).name1);
                    } else {
                        bundle.putString(Constants.PLAYLIST_NAME_KEY, ((Genre) dataSet.get(position)).name2);
                        bundle.putString(Constants.GENRE_NAME_KEY, ((Genre) dataSet.get(position)).name2);
                    }

                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.contentContainer, fragment);
                    // The back stack entry lets the back button pop this transaction and return to
                    // the home list.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }

                if (dataSet.get(position) instanceof RecommendedPlaylist) {
                    Fragment fragment = SongsFragment.newInstance();
                    Bundle bundle = new Bundle();
                    // Recommended rows carry a numeric playlist id instead of a genre name, so the
                    // source is SOUNDCLOUD_PLAYLIST.
                    bundle.putSerializable(Constants.SOURCE_KEY, SongsSource.SOUNDCLOUD_PLAYLIST);

                    if (view.getId() == R.id.genreCover1) {
                        bundle.putString(Constants.PLAYLIST_NAME_KEY, ((RecommendedPlaylist) dataSet.get(position)).playlistName1);
                        bundle.putInt(Constants.PLAYLIST_ID_KEY, ((RecommendedPlaylist) dataSet.get(position)).soundcloudPlaylistID1);
                    } else {
                        bundle.putString(Constants.PLAYLIST_NAME_KEY, ((RecommendedPlaylist) dataSet.get(position)).playlistName2);
                        bundle.putInt(Constants.PLAYLIST_ID_KEY, ((RecommendedPlaylist) dataSet.get(position)).soundcloudPlaylistID2);
                    }

                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.contentContainer, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }

            }
        });

        return rootView;
    }

    /**
     * Fills dataSet in display order: a header, one row with the two recommended playlists, a
     * second header, then three rows of two genres each, seven rows in all.
     */
    private void initializeGenreData() {
        dataSet = new ArrayList<>();

        dataSet.add(new HeaderText("For you:"));

        dataSet.add(new RecommendedPlaylist("Recommended", R.drawable.recommended, Constants.SOUNDCLOUD_PLAYLIST_RECOMMENDED
                , "Popular", R.drawable.popular, Constants.SOUNDCLOUD_PLAYLIST_POPULAR));

        dataSet.add(new HeaderText("CATEGORIES"));

        dataSet.add(new Genre("hip-hop", R.drawable.genre_hiphop, "rock", R.drawable.genre_rock));
        dataSet.add(new Genre("jazz", R.drawable.genre_jazz, "pop", R.drawable.genre_pop));
        dataSet.add(new Genre("classic", R.drawable.genre_classic, "disco", R.drawable.genre_disco));

    }
}
