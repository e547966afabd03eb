/*
 * Gives subclasses the running PlayerService and its broadcasts while the activity is visible.
 * onStart binds the service and registers one local receiver, and onStop undoes both. The receiver
 * sends error broadcasts to showError and every other one to updateGUI. Once bound, the activity
 * asks the service for a full update, so a fresh screen is filled without waiting for the next
 * tick.
 */
package com.music.player.hexati.freemusic;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.music.player.hexati.freemusic.mediaplayer.PlayerService;

/**
 * Binds PlayerService while started and hands its broadcasts to updateGUI and showError.
 */
public abstract class ServiceConnectedActivity extends AppCompatActivity implements ServiceConnection {
    /**
     * True only between onServiceConnected and onStop or a lost connection; check it before using
     * playerService.
     */
    public boolean bound;
    public PlayerService playerService;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter lets in only these two actions, so anything that is not an error is a GUI
            // update.
            if (PlayerService.ERROR_ACTION.equals(intent.getAction())) {
                showError(intent.getStringExtra(PlayerService.MESSAGE_EXTRA));
            } else {
                updateGUI(intent);
            }
        }
    };

    public abstract void updateGUI(Intent intent);

    public abstract void showError(String message);

    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, PlayerService.class), this, BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter(PlayerService.GUI_UPDATE_ACTION);
        filter.addAction(PlayerService.ERROR_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        unbindService(this);
        // Unbinding does not call onServiceDisconnected, so the flag is cleared here.
        bound = false;
        super.onStop();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        playerService = ((PlayerService.LocalBinder) service).getService();
        bound = true;
        PlayerService.startActionSendInfoBroadcast(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        bound = false;
    }
}
