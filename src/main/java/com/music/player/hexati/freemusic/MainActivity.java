/*
 * Switches the screen in contentContainer when one of four tabs is tapped. onCreate wires each tab
 * to onClick, which builds a new fragment for that tab and hands it to showScreen. showScreen
 * first empties the back stack, then swaps the fragment in without adding the swap to the back
 * stack.
 */
package com.music.player.hexati.freemusic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.music.player.hexati.freemusic.fragments.LocalAlbumsFragment;
import com.music.player.hexati.freemusic.fragments.PlaylistsFragment;
import com.music.player.hexati.freemusic.fragments.SearchFragment;
import com.music.player.hexati.freemusic.model.HomeFragment;

/**
 * The launcher: holds contentContainer, where the screens open, and a row of tabs below it.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.tab_home).setOnClickListener(this);
        findViewById(R.id.tab_search).setOnClickListener(this);
        findViewById(R.id.tab_playlists).setOnClickListener(this);
        findViewById(R.id.tab_local).setOnClickListener(this);
        // On recreation the fragment manager restores the last screen itself, so a HomeFragment is
        // added only on a first start; adding one here too would replace the restored screen.
        if (savedInstanceState == null) {
            showScreen(new HomeFragment());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_home:
                showScreen(new HomeFragment());
                break;
            case R.id.tab_search:
                showScreen(new SearchFragment());
                break;
            case R.id.tab_playlists:
                showScreen(new PlaylistsFragment());
                break;
            case R.id.tab_local:
                showScreen(new LocalAlbumsFragment());
                break;
        }
    }

    private void showScreen(Fragment fragment) {
        // Pops every back-stack entry, so a screen pushed on top of a tab, such as a genre list,
        // is gone before the new tab appears.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment).commit();
    }
}
