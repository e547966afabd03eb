package hybridmediaplayer;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Stand-in for the HybridMediaPlayer library: a thin wrapper over android.media.MediaPlayer.
 * prepare() is synchronous.
 */
public class HybridMediaPlayer {
    private final MediaPlayer mp = new MediaPlayer();

    public static HybridMediaPlayer getInstance(Context context) {
        return new HybridMediaPlayer();
    }

    public void setDataSource(String path) throws IOException {
        mp.setDataSource(path);
    }

    public void prepare() throws IOException {
        mp.prepare();
    }

    public void play() {
        mp.start();
    }

    public void pause() {
        mp.pause();
    }

    public void seekTo(int ms) {
        mp.seekTo(ms);
    }

    public int getDuration() {
        return mp.getDuration();
    }

    public int getCurrentPosition() {
        return mp.getCurrentPosition();
    }

    public boolean isPlaying() {
        return mp.isPlaying();
    }

    public void release() {
        mp.release();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mp.setOnCompletionListener(l);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mp.setOnErrorListener(l);
    }
}
