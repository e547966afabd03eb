/*
 * Runs the app's main screen under Robolectric against a loopback SoundCloud API server, clicking
 * each of four tabs in turn, draining the main looper after each click and printing the tab's
 * label, then every visible non-empty text beneath the content container.
 */
package com.music.player.hexati.freemusic;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import soundcloud.standin.SoundCloudServer;

/**
 * The app's start here (README): MainActivity under Robolectric, with the SoundCloud API stand-in
 * on loopback. Prints what each tab's screen shows. Only `mvn -B test -Dtest=Start` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        SoundCloudServer server = new SoundCloudServer();
        // Set before the activity is built so that setup sees the server's base URL; start()
        // returns it ending in a slash, as Retrofit's baseUrl requires.
        System.setProperty("soundcloud.api.url", server.start());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int tab : new int[]{R.id.tab_home, R.id.tab_search, R.id.tab_playlists, R.id.tab_local}) {
            activity.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + ((TextView) activity.findViewById(tab)).getText() + " ==");
            print(activity.findViewById(R.id.contentContainer));
        }
        server.stop();
    }

    private static void print(View view) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so its children print
        // nothing even if they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
