/*
 * Init_Player shuts down any earlier player, then builds a LibVLC instance and a MediaPlayer,
 * attaches the VideoView as output, sets the media and starts playback. Player events are mapped
 * onto the buffering bar, the disconnect sign and the state text, each of which may be left unset.
 * Set those views before Init_Player so the first events reach them. The time and seek methods use
 * the static player, so they need Init_Player to have run first.
 */
package utilities;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.Locale;

/**
 * Plays a stream through libvlc on the given VideoView and shows the player's state on the views
 * handed in. The player is static so that the controls of PlayerFragment can drive it directly.
 */
public class VLCSettings {

    /**
     * Holds the player from the most recent Init_Player call on any instance.
     */
    public static MediaPlayer mMediaPlayer;

    /**
     * One seek step is 10,000 ms, which is 10 seconds.
     */
    private static final int SEEK_STEP = 10000;

    private final Activity mActivity;
    private final VideoView mVideoView;
    private final String mTag;
    private LibVLC mLibVLC;
    private ProgressBar mBufferingBar;
    private ImageView mDisconnectSign;
    private TextView mState;

    public VLCSettings(Activity activity, VideoView videoView, String tag) {
        mActivity = activity;
        mVideoView = videoView;
        mTag = tag;
    }

    public void setBufferingBar(ProgressBar bufferingBar) {
        mBufferingBar = bufferingBar;
    }

    public void setDisconnectSign(ImageView disconnectSign) {
        mDisconnectSign = disconnectSign;
    }

    public void setState(TextView state) {
        mState = state;
    }

    public void Init_Player(Uri uri) {
        // Uri.EMPTY's string form is empty, so no subtitle is added.
        Init_Player(uri, Uri.EMPTY);
    }

    /** Plays uri, with the subtitle when its link is not empty. */
    public void Init_Player(Uri uri, Uri subtitle) {
        // Releasing first means a second call stops the old player and frees its LibVLC before new
        // ones are made.
        Release();
        Log.i(mTag, "play " + uri);
        mLibVLC = new LibVLC(mActivity);
        mMediaPlayer = new MediaPlayer(mLibVLC);
        mMediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                showEvent(event);
            }
        });
        IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.setVideoView(mVideoView);
        vout.attachViews();
        Media media = new Media(mLibVLC, uri);
        mMediaPlayer.setMedia(media);
        media.release();
        if (!subtitle.toString().isEmpty()) {
            // The last argument, true, selects the subtitle track as soon as it is added.
            mMediaPlayer.addSlave(Media.Slave.Type.Subtitle, subtitle, true);
        }
        mMediaPlayer.play();
    }

    /**
     * Event types not listed here are ignored.
     */
    private void showEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.Opening:
                show(mBufferingBar, true);
                show(mDisconnectSign, false);
                setStateText("Opening...");
                break;
            case MediaPlayer.Event.Buffering:
                // Buffering is a percentage: at 42.5 the bar stays up, and at 100 it hides.
                show(mBufferingBar, event.getBuffering() < 100f);
                break;
            case MediaPlayer.Event.Playing:
                show(mBufferingBar, false);
                setStateText("");
                break;
            case MediaPlayer.Event.Paused:
                setStateText("Paused");
                break;
            case MediaPlayer.Event.EncounteredError:
                show(mBufferingBar, false);
                show(mDisconnectSign, true);
                setStateText("Can't play this stream");
                break;
        }
    }

    /**
     * A view may be null because its setter was never called.
     */
    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setStateText(String text) {
        if (mState != null) {
            mState.setText(text);
        }
    }

    public void setTime(SeekBar seekBar) {
        // Length and time are in milliseconds and are cast to int to fit the SeekBar.
        seekBar.setMax((int) mMediaPlayer.getLength());
        seekBar.setProgress((int) mMediaPlayer.getTime());
    }

    public String formatCurrentPosition() {
        return format(mMediaPlayer.getTime());
    }

    public String formatDuration() {
        return format(mMediaPlayer.getLength());
    }

    /**
     * Example: 3,725,000 ms gives s = 3725, which formats as 01:02:05. Locale.US keeps the digits
     * ASCII.
     */
    private static String format(long milliseconds) {
        long s = milliseconds / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    public void seekUp() {
        // The target is not clamped. From 4 s, seekDown passes -6000 to setTime.
        seek((int) mMediaPlayer.getTime() + SEEK_STEP);
    }

    public void seekDown() {
        seek((int) mMediaPlayer.getTime() - SEEK_STEP);
    }

    public void seek(int milliseconds) {
        mMediaPlayer.setTime(milliseconds);
    }

    public void Release() {
        // A null mLibVLC means nothing was started or it was already released, so calling Release
        // again does nothing.
        if (mLibVLC == null) {
            return;
        }
        // Teardown runs in order: stop, detach the video output, release the player, then release
        // the LibVLC it was built from.
        mMediaPlayer.stop();
        mMediaPlayer.getVLCVout().detachViews();
        mMediaPlayer.release();
        mLibVLC.release();
        mLibVLC = null;
    }
}
