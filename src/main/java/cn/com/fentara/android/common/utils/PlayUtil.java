/*
 * The constructor registers this object as the surface's callback and the player's prepared and
 * error listener, then starts an asynchronous prepare. onPrepared starts playback and a progress
 * loop that reposts itself each second on the main thread, and surfaceCreated attaches the
 * display. stop releases the player and sets mediaPlayer to null; play, pause, stop,
 * surfaceCreated and the progress loop test for null, so they do nothing after release.
 */
package cn.com.fentara.android.common.utils;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Plays a video address on a SurfaceView: prepares it at once, starts it when it is ready (the
 * loading text then hides), moves the seek bar along while it plays, says when it can't play, and
 * stops and releases the player when its surface goes with the screen; when the surface goes while
 * the screen stays (Home, screen off), it only pauses.
 */
public class PlayUtil implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, SurfaceHolder.Callback {

    /**
     * Public and nulled by stop, so code outside must test it for null before use.
     */
    public MediaPlayer mediaPlayer;

    private final SurfaceView surfaceView;
    private final SeekBar seekBar;
    private final TextView loading;
    /**
     * Bound to the main looper, so progress updates reach the seek bar on the UI thread whichever
     * thread built this object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progress = new Runnable() {
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying() && mediaPlayer.getDuration() > 0) {
                // Widened to long before multiplying: max 1000 times position 3,000,000 ms is 3e9,
                // past int range; divided by a duration of 6,000,000 it gives 500.
                seekBar.setProgress((int) ((long) seekBar.getMax() * mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration()));
            }
            // Reposts while a player exists, even when paused, so the bar moves again after play
            // without a new post.
            if (mediaPlayer != null) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public PlayUtil(SurfaceView surfaceView, SeekBar seekBar, TextView loading, String url) {
        this.surfaceView = surfaceView;
        this.seekBar = seekBar;
        this.loading = loading;
        surfaceView.getHolder().addCallback(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(url);
            // Returns at once; onPrepared or onError follows later.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            loading.setText("视频无法播放");
        }
    }

    public void onPrepared(MediaPlayer player) {
        loading.setVisibility(View.GONE);
        player.start();
        handler.post(progress);
    }

    public boolean onError(MediaPlayer player, int what, int extra) {
        loading.setText("视频无法播放");
        loading.setVisibility(View.VISIBLE);
        // Returning true marks the error handled, so MediaPlayer does not go on to call an
        // on-completion listener.
        return true;
    }

    public void play() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            // The loop is removed first so it cannot run against the released player.
            handler.removeCallbacks(progress);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (((Activity) surfaceView.getContext()).isFinishing()) {
            stop();
        } else {
            pause();
        }
    }
}
