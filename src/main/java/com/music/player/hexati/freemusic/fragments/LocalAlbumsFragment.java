/*
 * Lists the device's music albums from the MediaStore and lets the user open or delete one.
 * onCreateView inflates the layout and wires the views and adapter. It then either loads albums at
 * once or asks for storage read access, and onRequestPermissionsResult loads them after a grant.
 * albumsList is created once and shared with LocalAlbumsAdapter, so loads and deletions change it
 * in place and then notify the adapter. Tapping a row opens LocalAudioFragment for that album
 * title, and the row's more button offers a delete that removes the album's files before its row.
 */
package com.music.player.hexati.freemusic.fragments;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.hexati.freemusic.AlbumInfo;
import com.music.player.hexati.freemusic.LocalAudio;
import com.music.player.hexati.freemusic.R;
import com.music.player.hexati.freemusic.adapters.LocalAlbumsAdapter;
import com.music.player.hexati.freemusic.ui.SimpleItemTouchHelperCallback;
import com.music.player.hexati.freemusic.utils.Utils;
import com.music.player.hexati.freemusic.views.TextViewWithFont;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;

import ru.whalemare.sheetmenu.SheetMenu;

public class LocalAlbumsFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Created with the field so that initRecycler can hand this same list to the adapter.
     * loadAlbumsList and deleteAblumFromPhone change it in place rather than replacing it; a new
     * list would leave the adapter showing the old one.
     */
    private ArrayList<AlbumInfo> albumsList = new ArrayList<AlbumInfo>();
    private RecyclerView.LayoutManager layoutManager;
    private View rootView;
    private LocalAlbumsAdapter localAlbumsAdapter;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to pick
     * out the storage-read answer.
     */
    private final static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 777;

    /**
     * Shows the local-files hint, switches to the permission hint while access is missing, and is
     * hidden once at least one album is loaded.
     */
    private TextViewWithFont fragmentHint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.local_fragment, container, false);

        // initViews must run first: initRecycler needs recyclerView, and both the load path and
        // the permission path write to fragmentHint.
        initViews();
        initRecycler();
        // The check below decides whether albums load now or storage access is asked for, with the
        // permission hint shown until onRequestPermissionsResult reports a grant.

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadAlbumsList();
        } else {
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            fragmentHint.setText(getActivity().getResources().getString(R.string.perrmision_hint));
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void initViews() {
        TextViewWithFont fragmentTitle = rootView.findViewById(R.id.fragment_title);
        fragmentTitle.setText(getActivity().getString(R.string.local_files));
        fragmentHint = rootView.findViewById(R.id.fragmentHint);
        fragmentHint.setText(getActivity().getString(R.string.fragmentLocalHint));
        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
    }

    private void initRecycler() {
        // The adapter receives albumsList itself, which is why a load clears and refills it
        // instead of assigning a new list.
        localAlbumsAdapter = new LocalAlbumsAdapter(albumsList, getContext());
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(localAlbumsAdapter);
        // Touch gestures on rows are handed to the adapter through this callback.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(localAlbumsAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        setClicksListeners();
    }

    private void setClicksListeners() {
        localAlbumsAdapter.setClickCallback(new LocalAlbumsAdapter.ClickCallback() {
            @Override
            public void itemClick(View view, final int position) {
                switch (view.getId()) {
                    // The row's more button opens a sheet, and its delete entry asks for
                    // confirmation before any file is touched.
                    case R.id.song_more:
                        SheetMenu.with(getActivity())
                                .setMenu(R.menu.menu_playlist)
                                .setAutoCancel(true)
                                .setClick(new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        switch (item.getItemId()) {
                                            case R.id.delete:
                                                MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                                                        .title(R.string.delete_album_dialog_title)
                                                        .content(R.string.delete_album_dialog_content)
                                                        .positiveText(R.string.ok)
                                                        .negativeText(R.string.cancel)
                                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                            @Override
                                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                                // Runs only on the dialog's positive button;
                                                                // cancelling leaves the album and its files as they
                                                                // are.
                                                                deleteAblumFromPhone(position);
                                                            }
                                                        })
                                                        .show();
                                                break;


                                        }
                                        return false;
                                    }
                                }).show();
                        break;
                    default:
                        KLog.e();
                        // Any other tap on the row opens the album's tracks, keyed by the album
                        // title.
                        openFragmentWithLocalAudio(albumsList.get(position).title, albumsList.get(position).cover);
                        break;
                }
            }
        });
    }

    /**
     * The album's files are looked up by the row's title before anything changes, so the row must
     * still be at position when this runs. Each file is deleted and its path rescanned, then the
     * row is removed once every file is gone.
     */
    private void deleteAblumFromPhone(int position) {
        ArrayList<LocalAudio> audioList = loadAudioForAlbum(albumsList.get(position).title);
        boolean allDeleted = true;
        for (LocalAudio song : audioList) {
            File file = new File(song.getData());
            // One failed delete marks the album as not fully removed, but the loop goes on so the
            // remaining files are still tried.
            if (!file.delete()) allDeleted = false;
            // A scan request is sent for every path, deleted or not, so the media store can
            // refresh its entries for files that are gone.
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(song.getData()))));
        }
        // An album with a file left on the device keeps its row.
        if (!allDeleted) {
            Utils.showErrorDialog(getActivity(), getString(R.string.delete_failed));
            return;
        }
        // Removing from the shared list and then notifying the same position keeps the adapter's
        // item count in step with the list.
        albumsList.remove(position);
        localAlbumsAdapter.notifyItemRemoved(position);
    }

    /**
     * Walks every music row in the MediaStore, sorted by title, and keeps the rows whose album
     * column equals albumName exactly. Matching is by name only, so two albums with the same name
     * both contribute tracks. An empty list comes back when the query gives no cursor or no rows.
     */
    private ArrayList<LocalAudio> loadAudioForAlbum(String albumName) {
        ContentResolver musicResolver = getActivity().getContentResolver();
        ArrayList<LocalAudio> songList = new ArrayList<LocalAudio>();
        Cursor musicCursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC + "!= 0", null, MediaStore.Audio.Media.TITLE + " ASC");
        if (musicCursor != null && musicCursor.getCount() > 0) {
            while (musicCursor.moveToNext()) {
                String data = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                String songTitle = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String album = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                String artist = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                if (albumName.equals(album))
                    songList.add(new LocalAudio(data, songTitle, album, artist));
            }
        }
        // The cursor is closed whether or not it had rows.
        if (musicCursor != null)
            musicCursor.close();
        return songList;
    }

    /**
     * The title goes under the albumTitle key, which LocalAudioFragment reads in onCreateView. The
     * transaction replaces the content container and is added to the back stack, so going back
     * returns to this list.
     */
    private void openFragmentWithLocalAudio(String albumTitle, Bitmap cover) {

        Fragment localFragment = LocalAudioFragment.newInstance(this);
        Bundle args = new Bundle();
        args.putString("albumTitle", albumTitle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        localFragment.setArguments(args);
        fragmentTransaction.replace(R.id.contentContainer, localFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    /**
     * Groups tracks into albums by relying on the ALBUM ASC sort. Rows with the same album name
     * arrive next to each other, so a new entry is added only when the name differs from the
     * previous row's. For rows A, A, B the list gets two entries: A, built from the first A row's
     * artist and data, then B. The cover is passed as null.
     */
    private void loadAlbumsList() {
        // Clearing first keeps a second load from adding the same albums twice.
        albumsList.clear();
        ContentResolver musicResolver = getActivity().getContentResolver();
        Cursor musicCursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC + "!= 0", null, MediaStore.Audio.Media.ALBUM + " ASC");
        String oldAlbum = "";
        if (musicCursor != null && musicCursor.getCount() > 0) {
            while (musicCursor.moveToNext()) {
                long albumId = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                String album = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));

                String data = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                if (!album.equals(oldAlbum)) {
                    String artist = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    albumsList.add(new AlbumInfo(album, artist, null, data));
                    oldAlbum = album;
                } else {
                    oldAlbum = album;
                }
            }
        }
        if (musicCursor != null)
            musicCursor.close();
        // The adapter is told the whole contents changed. The hint stays visible when no album was
        // found.
        this.localAlbumsAdapter.notifyDataSetChanged();
        if (albumsList.size() > 0)
            fragmentHint.setVisibility(View.GONE);

    }

    /**
     * Asks for storage read access only when it is not yet granted and the system says no
     * rationale should be shown; otherwise it does nothing. The answer arrives in
     * onRequestPermissionsResult.
     */
    public void getPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // A grant loads the albums. A denial, or an empty result array from an interrupted
            // request, shows the permission hint instead.
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadAlbumsList();
                } else {
                    fragmentHint.setText(getActivity().getResources().getString(R.string.perrmision_hint));
                    return;
                }

            }
        }
    }


}
