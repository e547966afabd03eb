/*
 * Checks SharedPreferencesUtils and Utils under Robolectric: saved values and counters, loading an
 * image over HTTP, the network check, the error and progress dialogs, and PlayerActivity's time
 * format. The image test serves a PNG from a local HTTP server and tests both loaders while it
 * runs and after it stops.
 */
package com.music.player.hexati.freemusic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.hexati.freemusic.mediaplayer.PlayerActivity;
import com.music.player.hexati.freemusic.utils.SharedPreferencesUtils;
import com.music.player.hexati.freemusic.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** SharedPreferencesUtils and Utils. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * JUnit builds a new instance per test and Robolectric resets the application, so each test
     * starts with empty preferences.
     */
    final Context ctx = RuntimeEnvironment.getApplication();

    @Test public void preferences() {
        assertEquals("", SharedPreferencesUtils.getUserName(ctx));
        SharedPreferencesUtils.saveUserName(ctx, "ann");
        assertEquals("ann", SharedPreferencesUtils.getUserName(ctx));
        assertFalse(SharedPreferencesUtils.isAppRated(ctx));
        SharedPreferencesUtils.saveAppRated(ctx, true);
        assertTrue(SharedPreferencesUtils.isAppRated(ctx));
        // Counters start at 0 and each increase adds 1 to its own key, so the player counter
        // reaches 2 and the others 1.
        SharedPreferencesUtils.increseResumeCounter(ctx);
        SharedPreferencesUtils.increseBottomBarCounter(ctx);
        SharedPreferencesUtils.incresePlayerCounter(ctx);
        SharedPreferencesUtils.incresePlayerCounter(ctx);
        assertEquals(1, SharedPreferencesUtils.getResumeCounter(ctx));
        assertEquals(1, SharedPreferencesUtils.getBottomBarCounter(ctx));
        assertEquals(2, SharedPreferencesUtils.getPlayerCounter(ctx));
    }

    @Test public void imageFromUrl() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3x2 PNG, so width and height can each be checked on the decoded image.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/c.png", ex -> {
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/c.png";
        try {
            assertEquals(3, ((BitmapDrawable) Utils.drawableFromUrl(url)).getBitmap().getWidth());
            assertEquals(2, Utils.getBitmapFromURL(url).getHeight());
        } finally {
            server.stop(0);
        }
        // With the server stopped, the two loaders fail differently: getBitmapFromURL returns
        // null, while drawableFromUrl throws IOException.
        assertNull(Utils.getBitmapFromURL(url));
        try {
            Utils.drawableFromUrl(url);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test public void networkCheck() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network counts as available; a disconnected one or none at all does not.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Utils.isNetworkAvailable(ctx));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(Utils.isNetworkAvailable(ctx));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Utils.isNetworkAvailable(ctx));
    }

    @Test public void dialogs() {
        // The dialogs need a running activity window.
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Utils.showErrorDialog(a, "It broke");
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("It broke", ((TextView) error.getContentView()).getText().toString());
        Utils.showProgressDialog(a);
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Utils.dismissProgessDialog();
        assertFalse(progress.isShowing());
        // Dismissing also clears the static progressDialog field.
        assertNull(Utils.progressDialog);
    }

    @Test public void timeString() {
        assertEquals("01:05", PlayerActivity.getTimeString(65));
        // 3725 s is 1 h 2 min 5 s, so the format gains an hour field; 65 s gives only minutes and
        // seconds.
        assertEquals("01:02:05", PlayerActivity.getTimeString(3725));
    }
}
