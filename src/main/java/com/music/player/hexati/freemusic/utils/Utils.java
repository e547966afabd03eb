/*
 * Static helpers used across screens: image downloads over HTTP, dialogs that choose or create a
 * playlist and write through RealmController, a connectivity check, error and progress dialogs,
 * and an in-place bitmap blur. The playlist chooser loads each playlist's first cover with
 * drawableFromUrl. Its "new playlist" entry hands off to showNewPlaylistDialog. progressDialog is
 * shared state: showProgressDialog sets it, and dismissProgessDialog closes and clears it.
 */
package com.music.player.hexati.freemusic.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.music.player.hexati.freemusic.PlaylistListener;
import com.music.player.hexati.freemusic.R;
import com.music.player.hexati.freemusic.mediaplayer.PlayerActivity;
import com.music.player.hexati.freemusic.realm.RealmController;
import com.music.player.hexati.freemusic.realm.model.Playlist;
import com.socks.library.KLog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {

    /**
     * Holds the dialog from the latest showProgressDialog call; a second call replaces the
     * reference without closing the first dialog.
     */
    public static MaterialDialog progressDialog;

    private static Realm realm;

    /**
     * Lifts the StrictMode thread policy so the blocking download may run on the calling thread,
     * then decodes the response body into a drawable. Unlike getBitmapFromURL, it passes an
     * IOException on to the caller.
     */
    public static Drawable drawableFromUrl(String url) throws IOException {

        // StrictMode exists only from API 9 on, hence the version check.
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        Bitmap bitmap;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.connect();

        try (InputStream input = connection.getInputStream()) {
            bitmap = BitmapFactory.decodeStream(input);
        } finally {
            connection.disconnect();
        }
        return new BitmapDrawable(bitmap);
    }



    /**
     * Lists every stored playlist except the temporary one, fetching each first cover over the
     * network while the list is built, and adds a final entry with id 777 for a new playlist.
     * Picking that entry opens showNewPlaylistDialog. Picking any other entry adds track to the
     * playlist titled by the item's text, then notifies listener when it is not null. The dialog
     * closes in both cases.
     */
    public static void showChoosePlaylistDialog(Context context, Object track,
                                                PlaylistListener listener) {


        final MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
            @Override
            public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {

                if (item.getId() == 777){

                    showNewPlaylistDialog(context, track);
                }else {

                    // The item's text is the playlist title, which is also the Realm lookup key.
                    String title = item.getContent().toString();
                    KLog.e(title);
                    RealmController.getInstance().addSongToPlaylist(context, track, title);

                    if (listener != null) listener.onSongAddedToPlaylist();
                }

                dialog.dismiss();
            }
        });

        RealmResults<Playlist> playlists = RealmController.getInstance().getPlaylistsList();

        for (Playlist playlist : playlists){

            Drawable drawable;
            String uri = RealmController.getInstance().getFirstCover(playlist.getTitle());

            try {
                if (!playlist.getTitle().equals(Constants.TEMP_PLAYLIST_NAME)) {
                    drawable = drawableFromUrl(uri);
                    adapter.add(new MaterialSimpleListItem.Builder(context)
                            .content(playlist.getTitle())
                            .backgroundColor(Color.WHITE)
                            .icon(drawable)
                            .build());
                }

            } catch (IOException e) {
                // When the cover cannot be loaded, the playlist is still listed, with the default
                // cover icon.
                e.printStackTrace();
                adapter.add(new MaterialSimpleListItem.Builder(context)
                        .content(playlist.getTitle())
                        .backgroundColor(Color.WHITE)
                        .icon(R.drawable.unknowncover)
                        .build());
            }

        }

        adapter.add(new MaterialSimpleListItem.Builder(context)
                .content(R.string.new_playlist)
                .icon(R.drawable.ic_add_circle)
                .iconPaddingDp(8)
                .id(777)
                .build());


        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.add_to_playlist)
                .adapter(adapter, null)
                .build();


        dialog.show();
    }

    /**
     * Creates a playlist from the entered name and adds track to it only when track is not null
     * and creation succeeded. A duplicate name gets the warning toast from addPlaylist, and the
     * track is not added. With a null track, the dialog only creates the playlist.
     */
    public static void showNewPlaylistDialog(final Context context, final Object track){
        new MaterialDialog.Builder(context)
                .title(R.string.new_playlist)
                .input(R.string.playlist_name, R.string.playlist_name, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull final MaterialDialog dialog, CharSequence input) {

                        String playlistTitle = input.toString();
                        KLog.e("ONINPUT");
                        boolean isAdded = RealmController.getInstance().addPlaylist(playlistTitle, context);
                        if (track != null && isAdded) {
                            RealmController.getInstance().addSongToPlaylist(context, track, playlistTitle);
                        }
                    }
                }).show();
    }


    /**
     * Returns false for a null context or when there is no connected active network.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        if (context != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            // if no network is available networkInfo will be null, otherwise check if we are connected
            if (networkInfo != null && networkInfo.isConnected()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }


    /**
     * Does nothing when context is null.
     */
    public static void showErrorDialog(Context context, String message) {


        if (context != null) {
            new MaterialDialog.Builder(context)
                    .title(R.string.ups)
                    .content(message)
                    .positiveText(R.string.ok)
                    .show();
        }
    }

    /**
     * Shows an indeterminate progress dialog and keeps it in progressDialog so
     * dismissProgessDialog can close it.
     */
    public static void showProgressDialog(Activity activity) {

        progressDialog = new MaterialDialog.Builder(activity)
                .title(R.string.progress_dialog)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

    }

    /**
     * Clears the field even when no dialog was shown, so repeated calls do nothing.
     */
    public static void dismissProgessDialog() {
        if (progressDialog != null) {

            progressDialog.dismiss();
        }

        progressDialog = null;
    }

    /**
     * Same download as drawableFromUrl, but it catches IOException and returns null; null also
     * comes back when the bytes do not decode as an image.
     */
    public static Bitmap getBitmapFromURL(String urlAdress) {

        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        Bitmap bitmap = null;

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urlAdress).openConnection();
            connection.setDoInput(true);
            connection.connect();

            try (InputStream input = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
            KLog.e("ok");
        } catch (IOException e) {
            KLog.e("null");
        }
        return bitmap;
    }

    /**
     * The bitmap must match U8_4, 8 bits for each of four channels as in ARGB_8888, and the
     * intrinsic blur accepts radii above 0 and up to 25.
     */
    public static void blurBitmap(PlayerActivity context, Bitmap bitmap, float radius){
        RenderScript rs =  RenderScript.create(context);

        //blurs the bitmap with the given radius and writes the result back into it
        final Allocation input = Allocation.createFromBitmap(rs, bitmap);
        // Writing to a separate allocation of the same type keeps the blur from reading pixels it
        // has already changed. copyTo then puts the result back into the caller's bitmap, and the
        // destroy calls free the native RenderScript resources.
        final Allocation output = Allocation.createTyped(rs, input.getType());
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(radius);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(bitmap);
        input.destroy();
        output.destroy();
        script.destroy();
        rs.destroy();
    }
}
