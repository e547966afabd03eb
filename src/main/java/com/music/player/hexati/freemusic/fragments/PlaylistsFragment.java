/*
 * Lists the user's saved playlists from RealmController and lets the user create, open or delete
 * them. The playlist results are fetched in onAttach, before onCreateView builds the adapter
 * around them. A tapped row opens SongsFragment for that playlist's title. As a PlaylistListener,
 * the fragment receives callbacks from playlist operations and refreshes the adapter; a delete
 * records the row position first so the callback knows which row to remove.
 */
package com.music.player.hexati.freemusic.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.music.player.hexati.freemusic.PlaylistListener;
import com.music.player.hexati.freemusic.R;
import com.music.player.hexati.freemusic.adapters.PlaylistAdapter;
import com.music.player.hexati.freemusic.model.SongsSource;
import com.music.player.hexati.freemusic.realm.RealmController;
import com.music.player.hexati.freemusic.realm.model.Playlist;
import com.music.player.hexati.freemusic.utils.Constants;
import com.music.player.hexati.freemusic.utils.Utils;
import com.music.player.hexati.freemusic.views.TextViewWithFont;

import io.realm.RealmResults;

import ru.whalemare.sheetmenu.SheetMenu;

public class PlaylistsFragment extends Fragment implements PlaylistListener {
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Fetched in onAttach and passed directly to PlaylistAdapter; rows index into it by adapter
     * position.
     */
    private RealmResults<Playlist> playlists;
    private RecyclerView.LayoutManager layoutManager;
    private View rootView;
    private PlaylistAdapter playlistAdapter;
    private ImageView addPlaylist;

    private TextViewWithFont fragmentHint;

    /**
     * Set just before deletePlaylist is called and read in onPlayistDeleted, which receives no
     * position of its own.
     */
    int pendingDeletePosition;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.playlists_fragment, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        // Fetched here so the results exist before onCreateView calls initViews, which builds the
        // adapter from them.
        playlists = RealmController.getInstance().getPlaylistsList();
        super.onAttach(context);
    }



    private void initViews() {
        addPlaylist = rootView.findViewById(R.id.add_playlist);
        fragmentHint = rootView.findViewById(R.id.fragmentHint);
        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        playlistAdapter = new PlaylistAdapter(playlists, getActivity(), getContext());
        recyclerView.setAdapter(playlistAdapter);
        // The hint stays visible only when there are no playlists at the moment the view is built.
        if(playlists.size()>0)
            fragmentHint.setVisibility(View.GONE);
        addPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialog for naming a new playlist.
                Utils.showNewPlaylistDialog(getContext(), null);
            }
        });
        playlistAdapter.setClickCallback(new PlaylistAdapter.ClickCallback() {
            @Override
            public void itemClick(View view, final int position) {
                switch (view.getId()) {
                    case R.id.playlist_more:
                        SheetMenu.with(getActivity())
                                .setMenu(R.menu.menu_playlist)
                                .setAutoCancel(true)
                                .setClick(new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        switch (item.getItemId()) {
                                            case R.id.delete:
                                                pendingDeletePosition = position;
                                                // This fragment is passed as the PlaylistListener
                                                // for the delete, and its onPlayistDeleted uses
                                                // pendingDeletePosition to update the row.
                                                RealmController.getInstance().deletePlaylist(playlists.get(position).getTitle(), PlaylistsFragment.this);
                                                break;
                                        }
                                        return false;
                                    }
                                }).show();
                        break;
                    default:
                        // Any other tap opens SongsFragment with the playlist title and
                        // SongsSource.PLAYLIST as arguments, set before commit, and adds it to the
                        // back stack.
                        Fragment songsFragment = SongsFragment.newInstance(PlaylistsFragment.this);
                        Bundle args = new Bundle();
                        args.putString(Constants.PLAYLIST_NAME_KEY, playlists.get(position).getTitle());
                        args.putSerializable(Constants.SOURCE_KEY, SongsSource.PLAYLIST);
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        songsFragment.setArguments(args);
                        fragmentTransaction.replace(R.id.contentContainer, songsFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        break;
                }

            }
        });
    }

    @Override
    public void onSongAddedToPlaylist() {
        // Refreshes every row, since this callback brings no position.
        playlistAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayistDeleted() {
        // Only the row stored in pendingDeletePosition is reported as removed.
        playlistAdapter.notifyItemRemoved(pendingDeletePosition);
    }

    @Override
    public void onSongDeletedFromPlaylist() {
        // Likewise redraws the whole list, as no position is supplied.
        playlistAdapter.notifyDataSetChanged();
    }

}
