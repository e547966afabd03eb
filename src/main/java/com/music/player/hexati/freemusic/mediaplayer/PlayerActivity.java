/*
 * Screen that controls the background PlayerService and shows its state. On launch it can hand the
 * service a stored playlist and start playback, and once bound it falls back to the service's own
 * playlist. Button handlers and the seek bar never drive the player directly but send requests
 * through PlayerService's static start methods, while updateGUI turns incoming intents into the
 * play/pause icon, title, times, cover art and colours. The seek bar's touch callbacks share the
 * blockGUIUpdate flag with updateGUI, so a drag in progress is not overwritten by time updates.
 * Times are shown in whole seconds while the service reports and accepts milliseconds.
 */
package com.music.player.hexati.freemusic.mediaplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.graphics.Palette;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.music.player.hexati.freemusic.R;
import com.music.player.hexati.freemusic.ServiceConnectedActivity;
import com.music.player.hexati.freemusic.realm.model.Playlist;
import com.music.player.hexati.freemusic.utils.SharedPreferencesUtils;
import com.music.player.hexati.freemusic.utils.Utils;
import com.music.player.hexati.freemusic.views.TextViewWithFont;
import com.socks.library.KLog;

import jp.wasabeef.glide.transformations.BlurTransformation;

import ru.whalemare.sheetmenu.SheetMenu;

public class PlayerActivity extends ServiceConnectedActivity implements View.OnClickListener {

    /**
     * Intent extra keys: startPlaylistInPlayer writes both, and onCreate reads them to pick the
     * playlist and the starting song.
     */
    public static final String SONG_NUMBER_KEY = "SONG_NUMBER_KEY";
    public static final String PLAYLIST_NAME_KEY = "PLAYLIST_NAME_KEY";
    private static final String CRASH_KEY = "CRASH_KEY";
    private ImageView btBack, btMore;
    View playerTint, playerTintSecondary;
    private ImageView btPlayPause;
    private ImageView ivCover;
    private TextViewWithFont tvTitle;
    private TextView tvTime, tvDuration;
    private SeekBar sbProgress;
    private ImageView playerBackground;
    /**
     * Created with the activity, so it is bound to the main thread's looper and the delayed
     * unblock Runnable runs there alongside the view code.
     */
    private Handler handler = new Handler();
    /**
     * True while the user drags the seek bar and for a short delay after release; updateGUI
     * returns early while it is set.
     */
    private boolean blockGUIUpdate;
    /**
     * Self reference set in onResume; updateGUI reaches every view and the service through this
     * field instead of through this.
     */
    private PlayerActivity playerActivity;
    /**
     * Comes from the launch intent, or from the service in onServiceConnected when the intent
     * named none.
     */
    private Playlist playlist;
    /**
     * Index of the song to start within the playlist; onServiceConnected resets it to 0 when the
     * service has no current song.
     */
    private int songNum;
    /**
     * Both ad objects are rebuilt on every show, so only the latest request is kept here.
     */
    private InterstitialAd fbInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity);
        KLog.d(getIntent());
        Crashlytics.log(getIntent().toString());
        Crashlytics.log("PlayerActivity - onCreate");
        // Only a launch carrying the name of a stored playlist changes what the service plays. A
        // launch without one just shows the current state. The song index defaults to 0.
        if (getIntent().hasExtra(PLAYLIST_NAME_KEY)) {
            Crashlytics.log("new playlist in intent");
            Crashlytics.log("PLAYLIST_NAME_EXTRA = " + getIntent().getStringExtra(PLAYLIST_NAME_KEY));
            // PlaylistHandler returns a detached copy of the stored playlist, or null when no
            // playlist has that name, in which case nothing is sent to the service.
            playlist = PlaylistHandler.getPlaylist(this, getIntent().getStringExtra(PLAYLIST_NAME_KEY));
            songNum = getIntent().getIntExtra(SONG_NUMBER_KEY, 0);
            if (playlist != null) {
                Crashlytics.log("playlist name = " + playlist.getTitle());
                Crashlytics.log("playlist size = " + playlist.getSongs().size());
                // Only the playlist title and the index go to the service; the set-playlist
                // request is issued before the play request.
                PlayerService.startActionSetPlaylist(this, playlist.getTitle(), songNum);
                PlayerService.startActionPlay(this);
            }
            Crashlytics.log("playlist = null");
        } else {
            Crashlytics.log("NO new playlist in intent");
        }
        // Must run after setContentView, since every findViewById lookup needs the inflated
        // layout.
        initilizeViews();
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Crashlytics.log("PlayerActibity - onResume");
        // Assigned on every resume, so updateGUI can use the views from then on.
        playerActivity = this;
    }

    //changes GUI views
    private void initilizeViews() {
        btMore = (ImageView) findViewById(R.id.more);
        btBack = (ImageView) findViewById(R.id.back);
        btMore.setOnClickListener(this);
        btBack.setOnClickListener(this);
        playerTint = findViewById(R.id.player_tint);
        playerTintSecondary = findViewById(R.id.player_tint2);
        btPlayPause = (ImageView) findViewById(R.id.button_play_pause);
        ivCover = (ImageView) findViewById(R.id.ivCover);
        tvTitle = (TextViewWithFont) findViewById(R.id.song_title);
        playerBackground = (ImageView) findViewById(R.id.playerBackground);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvDuration = (TextView) findViewById(R.id.tvDuration);
        // Shows "00:00" until the first update supplies the real duration.
        tvDuration.setText(getTimeString(0));
        sbProgress = (SeekBar) findViewById(R.id.seekBar);
        // From Lollipop on the progress bar is tinted directly; older versions instead colour the
        // thumb and the progress drawable with an SRC_IN filter, which keeps each drawable's alpha
        // but replaces its colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sbProgress.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        } else {
            sbProgress.getThumb().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            sbProgress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        }
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keeps the last reported position so onStopTrackingTouch can seek to where the drag
            // ended.
            int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
                sbProgress.setProgress(this.progress);
                // Only user drags rewrite the elapsed-time label here; programmatic moves come
                // from updateGUI, which sets the label itself.
                if (fromUser) {
                    tvTime.setText(getTimeString(this.progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops updateGUI from moving the thumb under the user's finger while the drag is
                // in progress.
                blockGUIUpdate = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The unblock is delayed while the seek is sent at once, so time updates arriving
                // in that window still report the old position and are ignored.
                unblockGUIUpdate();
                setTime(progress);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one; onCreate does
        // not run again, so extras in this intent do not start a new playlist.
        setIntent(intent);
        KLog.d("onNewIntent");
    }

    //sets time to player
    private void setTime(int progres) {
        // The seek bar counts seconds and the service takes milliseconds, so a drag ending at 90
        // seeks to 90000.
        PlayerService.startActionSeekTo(this, progres * 1000);
    }

    //start GUI updations
    private void unblockGUIUpdate() {
        // The flag stays set for 150 ms after the finger lifts, so time updates in that window
        // cannot snap the thumb back before the seek takes effect.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                blockGUIUpdate = false;
            }
        }, 150);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        // A launch without a playlist extra leaves playlist null, so the service's current
        // playlist is adopted here.
        if (playlist == null && playerService.getPlaylist() != null) {
            playlist = playerService.getPlaylist();
        }
        KLog.e("service connected 2 ");
        // With no current song in the service, a known playlist is restarted from its first song
        // whatever index the intent gave; with no playlist at all, a non-fatal exception is only
        // recorded to Crashlytics.
        if (playerService.getSong() == null) {
            KLog.e("getSong null");
            if (playlist == null) {
                KLog.e("service connected playlist null");
                Crashlytics.log("playlist == null");
                Crashlytics.logException(new NullPointerException("playlist == null"));
            } else {
                songNum = 0;
                PlayerService.startActionSetPlaylist(this, playlist.getTitle(), songNum);
                KLog.e("service connected playlist not null");
            }
        }
    }

    //shows error dialog
    @Override
    public void showError(String message) {
        Utils.showErrorDialog(this, message);
    }

    @Override
    public void updateGUI(Intent intent) {
        // GUI update intents refresh the play/pause icon, the title and the duration. Current time
        // and cover are refreshed only when their extras are present. A delete intent closes
        // the screen.
        if (intent.getAction().equals(PlayerService.GUI_UPDATE_ACTION)) {
            // The play/pause icon follows the player's real state and is changed only while the
            // activity is bound.
            if (playerActivity.bound) {
                if (playerActivity.playerService != null) {
                    if (playerActivity.playerService.getPlayer().isPlaying()) {
                        playerActivity.btPlayPause.setImageResource(R.drawable.player_pause_button);
                    } else {
                        playerActivity.btPlayPause.setImageResource(R.drawable.player_play_button);
                    }
                }
            }
            if (playerActivity.playerService != null) {
                //update title
                String title = playerActivity.playerService.getTitle();
                if (playerActivity.tvTitle != null) {
                    playerActivity.tvTitle.setText(title);
                }
                // Duration arrives in milliseconds and is truncated to whole seconds, which also
                // sets the seek bar's maximum; for example 215400 ms gives 215 and the label
                // "03:35".
                int durationTime = playerActivity.playerService.getDuration() / 1000;
                if (playerActivity.sbProgress != null) {
                    playerActivity.sbProgress.setMax(durationTime);
                }
                String duration_time_string = getTimeString(durationTime);
                if (playerActivity.tvDuration != null) {
                    playerActivity.tvDuration.setText(duration_time_string);
                }

                //update time
                if (intent.hasExtra(PlayerService.ACTUAL_TIME_VALUE_EXTRA)) {
                    // This return leaves the whole method, so while a drag is active, cover
                    // handling and the delete-action check below are skipped for this intent too.
                    if (playerActivity.blockGUIUpdate) return;
                    int currentTime = playerActivity.playerService.getCurrentTime() / 1000;
                    final String tvTimemText = getTimeString(currentTime);
                    if (playerActivity.sbProgress != null) {
                        playerActivity.sbProgress.setProgress(currentTime);
                    }
                    if (playerActivity.tvTime != null) {
                        playerActivity.tvTime.setText(tvTimemText);
                    }
                }

                if (intent.hasExtra(PlayerService.COVER_URL_EXTRA)) {
                    String coverURL = playerActivity.playerService.getCoverURL();
                    Palette palette;
                    Bitmap editedBitmap = null;
                    // No cover known: the placeholder is shown sharp in the cover view and,
                    // through Glide, blurred with radius 20 and centre-cropped as the background.
                    if (coverURL == null) {
                        playerActivity.ivCover.setImageResource(R.drawable.unknowncover);
                        Glide.with(playerActivity).load(R.drawable.unknowncover).bitmapTransform(new BlurTransformation(playerActivity, 20), new CenterCrop(playerActivity)).into(playerActivity.playerBackground);
                    } else {
                        // The value "local" means the art has to be read out of the audio file at
                        // the stream URL instead of being downloaded.
                        if (coverURL.equals("local")) {
                            Bitmap bitmap = null;
                            try {
                                MediaMetadataRetriever mData = new MediaMetadataRetriever();
                                mData.setDataSource(playerActivity.playerService.getStremURL());
                                byte[] art = mData.getEmbeddedPicture();
                                // The retriever is released right after the picture bytes are
                                // read; decoding only needs the byte array.
                                mData.release();
                                if (art != null)
                                    bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
                            } catch (Exception e) {
                                // Any failure leaves bitmap null, so the code falls through to the
                                // Glide branch with "local" as the URL.
                                e.printStackTrace();
                            }
                            if (bitmap != null) {
                                playerActivity.ivCover.setImageBitmap(bitmap);
                                // copy with true gives a mutable bitmap; blurring this separate
                                // copy leaves the bitmap shown in the cover view untouched.
                                editedBitmap = bitmap.copy(bitmap.getConfig(), true);
                                Utils.blurBitmap(playerActivity, editedBitmap, 11);
                                playerActivity.playerBackground.setImageBitmap(editedBitmap);
                                // Palette is built synchronously on the main thread from the
                                // unblurred cover.
                                palette = createPaletteSync(bitmap);
                                Palette.Swatch vibrant = checkVibrantSwatch(palette);
                                if (vibrant != null) {
                                    // The primary tint and the title take the swatch's title-text
                                    // colour, and the secondary tint takes the swatch's own
                                    // colour.
                                    playerActivity.playerTint.setBackgroundColor(vibrant.getTitleTextColor());
                                    playerActivity.playerTintSecondary.setBackgroundColor(vibrant.getRgb());
                                    playerActivity.tvTitle.setTextColor(vibrant.getTitleTextColor());
                                } else {
                                    KLog.e("kolor null");
                                }
                            } else {
                                // Glide loads asynchronously at 400 by 400, so this callback runs
                                // after updateGUI has returned and repeats the blur and palette
                                // steps used for embedded art.
                                Glide.with(playerActivity).load(coverURL).asBitmap().into(new SimpleTarget<Bitmap>(400, 400) {
                                    @Override
                                    public void onResourceReady(final Bitmap bitmap, GlideAnimation glideAnimation) {
                                        playerActivity.ivCover.setImageBitmap(bitmap);
                                        Bitmap bitmap2 = bitmap.copy(bitmap.getConfig(), true);
                                        Utils.blurBitmap(playerActivity, bitmap2, 11);
                                        playerActivity.playerBackground.setImageBitmap(bitmap2);
                                        if (bitmap == null)
                                            KLog.e("bitmap null");
                                        Palette palette = createPaletteSync(bitmap);
                                        Palette.Swatch vibrant = checkVibrantSwatch(palette);
                                        if (vibrant != null) {
                                            playerActivity.playerTint.setBackgroundColor(vibrant.getTitleTextColor());
                                            playerActivity.playerTintSecondary.setBackgroundColor(vibrant.getRgb());
                                            playerActivity.tvTitle.setTextColor(vibrant.getTitleTextColor());
                                        } else {
                                            KLog.e("kolor null");
                                        }
                                    }
                                });
                            }
                        } else {
                            KLog.e();
                            // Remote cover URLs take the same asynchronous path as the fallback
                            // for local files.
                            Glide.with(playerActivity).load(coverURL).asBitmap().into(new SimpleTarget<Bitmap>(400, 400) {
                                @Override
                                public void onResourceReady(final Bitmap bitmap, GlideAnimation glideAnimation) {
                                    playerActivity.ivCover.setImageBitmap(bitmap);
                                    Bitmap bitmap2 = bitmap.copy(bitmap.getConfig(), true);
                                    Utils.blurBitmap(playerActivity, bitmap2, 11);
                                    playerActivity.playerBackground.setImageBitmap(bitmap2);
                                    if (bitmap == null)
                                        KLog.e("bitmap null");
                                    Palette palette = createPaletteSync(bitmap);
                                    Palette.Swatch vibrant = checkVibrantSwatch(palette);
                                    if (vibrant != null) {
                                        playerActivity.playerTint.setBackgroundColor(vibrant.getTitleTextColor());
                                        playerActivity.playerTintSecondary.setBackgroundColor(vibrant.getRgb());
                                        playerActivity.tvTitle.setTextColor(vibrant.getTitleTextColor());
                                    } else {
                                        KLog.e("kolor null");
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
        // The delete action is handled outside the update branch and closes the screen when the
        // activity reference is set.
        if (intent.getAction().equals("mediaplayer.demo.mediaplayerdemo.DELETE_ACTION")) {
            if (playerActivity != null)
                playerActivity.finish();
            else PlayerService.startActionSendInfoBroadcast(playerActivity);

        }
    }

    /**
     * Picks the vibrant swatch and falls back to the dominant swatch when the palette found no
     * vibrant colour; the result can still be null.
     */
    private Palette.Swatch checkVibrantSwatch(Palette palette) {
        Palette.Swatch vibrant = palette.getVibrantSwatch(); // Getting the vibrant color
        if (palette == null) {
            KLog.e("paleta null");
        }
        if (vibrant == null) {
            vibrant = palette.getDominantSwatch();
            if (palette == null) {
                KLog.e("paleta null");
            }
        }
        return vibrant;
    }

    /**
     * generate() does all the colour analysis on the calling thread before returning.
     */
    private Palette createPaletteSync(Bitmap bitmap) {
        return Palette.from(bitmap).generate();
    }

    //button_play_pause
    public void play(View v) {
        // The persistent counter is incremented first, then checked; an ad shows when the count
        // modulo 8 is 4, so at counts 4, 12, 20 and so on.
        SharedPreferencesUtils.incresePlayerCounter(this);
        if (SharedPreferencesUtils.getPlayerCounter(this) % 8 == 4) {
            showFBInterstitialAd();

        }
        // The request is chosen from the player's current state, which makes the same button pause
        // or resume.
        if (playerService.getPlayer().isPlaying()) {
            PlayerService.startActionPause(this);
        } else {
            PlayerService.startActionPlay(this);
        }
    }

    //seek_forwards
    public void next(View v) {
        // Unlike play, the skip request is sent before the counter is incremented and checked.
        PlayerService.startActionNextSong(this);
        SharedPreferencesUtils.incresePlayerCounter(this);
        if (SharedPreferencesUtils.getPlayerCounter(this) % 8 == 4) {
            showFBInterstitialAd();
        }
    }

    private void showFBInterstitialAd() {
        // A fresh ad object is made on each call; it is shown as soon as it loads, and a load
        // error falls back to the second ad network.
        fbInterstitialAd = new InterstitialAd(PlayerActivity.this, "YOUR_FACEBOOK_PLACEMENT_ID");

        // Set listeners for the Interstitial Ad
        fbInterstitialAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onError(Ad ad, AdError e) {
                super.onError(ad, e);
                showAdmobInterstitialAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                super.onAdLoaded(ad);
                fbInterstitialAd.show();
            }
        });

        // Load a new interstitial ad
        fbInterstitialAd.loadAd();
    }

    private void showAdmobInterstitialAd() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        // The fallback ad is also shown on load; a failure only logs its error code and nothing
        // more is tried.
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                KLog.e(i);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }


    //seek_backwards
    public void previous(View v) {
        // Same counting rule as next: the request goes out first, then one press in eight can
        // trigger an ad.
        PlayerService.startActionPreviousSong(this);
        SharedPreferencesUtils.incresePlayerCounter(this);
        if (SharedPreferencesUtils.getPlayerCounter(this) % 8 == 4) {
            showFBInterstitialAd();
        }
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds and drops the hour field when it
     * is zero; 75 gives "01:15" and 3725 gives "01:02:05". Hours are not wrapped, so 360000
     * seconds print as "100:00:00".
     */
    public static String getTimeString(int time) {
        String actual_time_string;
        long hours, minutes, seconds;
        seconds = time % 60;
        minutes = (time / 60) % 60;
        hours = time / 3600;
        if (hours != 0)
            actual_time_string = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        else
            actual_time_string = String.format("%02d:%02d", minutes, seconds);
        return actual_time_string;
    }

    //starts player activity
    public static void startPlaylistInPlayer(Context context, String playlistTitle, int songNum) {
        // Builds the only kind of intent that makes onCreate hand a playlist to the service; the
        // index travels alongside the title.
        Intent playerIntent = new Intent(context, PlayerActivity.class);
        playerIntent.putExtra(PLAYLIST_NAME_KEY, playlistTitle);
        playerIntent.putExtra(SONG_NUMBER_KEY, songNum);
        Crashlytics.log("startPlaylistInPlayer - playlistName = " + playlistTitle);
        context.startActivity(playerIntent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.more:
                // The bottom sheet closes itself after a pick; adding to a playlist uses the song
                // the service is currently holding, and the listener returns false.
                SheetMenu.with(this).setMenu(R.menu.menu_songs).setAutoCancel(true).setClick(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.add_to_playlist:
                                Utils.showChoosePlaylistDialog(PlayerActivity.this, playerActivity.playerService.getSong(), null);
                                break;
                        }
                        return false;
                    }
                }).show();
                break;
            case R.id.back:
                // The back icon behaves like the system back button.
                onBackPressed();
                break;
        }
    }
}
