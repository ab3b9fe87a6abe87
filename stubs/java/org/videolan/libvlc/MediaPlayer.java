/*
 * Stand-in for libvlc's MediaPlayer (org.videolan.libvlc). It decodes nothing: it opens the media's
 * URL to learn whether the stream is there, reads an HLS playlist's length when it has an end,
 * keeps the player's state (media, playing or paused, time, length) and reports its events on the
 * main thread as libvlc does. A subtitle is accepted and not read.
 */
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Decodes nothing: play() fetches the media URL on a worker thread, then on the main thread either
 * reports an error or marks the media opened and starts a wall clock. getTime derives the position
 * from that clock, and pause, stop and setTime fold it into mTime.
 */
public class MediaPlayer {

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EncounteredError = 0x10a;

        public final int type;
        private final float mBuffering;

        Event(int type, float buffering) {
            this.type = type;
            mBuffering = buffering;
        }

        public float getBuffering() {
            return mBuffering;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final IVLCVout mVout = new IVLCVout();
    private EventListener mListener;
    private Media mMedia;
    private boolean mOpened, mPlaying, mReleased;
    private long mLength, mTime, mPlayingSince;

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public void setMedia(Media media) {
        mMedia = media;
        mOpened = false;
        mPlaying = false;
        mLength = 0;
        mTime = 0;
    }

    public boolean addSlave(int type, Uri uri, boolean select) {
        // Ignores its arguments and always reports success, unlike libvlc, where addSlave attaches
        // the subtitle to the media player.
        return true;
    }

    public Media getMedia() {
        return mMedia;
    }

    public void play() {
        if (mMedia == null || mReleased || mPlaying) {
            return;
        }
        if (mOpened) {
            startClock();
            return;
        }
        post(Event.Opening, 0f);
        final Media media = mMedia;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long length = open(media.getUri());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mReleased || media != mMedia) {
                            return;
                        }
                        if (length < 0) {
                            post(Event.EncounteredError, 0f);
                            return;
                        }
                        mOpened = true;
                        mLength = length;
                        post(Event.Buffering, 100f);
                        startClock();
                    }
                });
            }
        }).start();
    }

    private void startClock() {
        mPlaying = true;
        mPlayingSince = SystemClock.elapsedRealtime();
        post(Event.Playing, 0f);
    }

    public void pause() {
        if (mPlaying) {
            mTime = getTime();
            mPlaying = false;
            post(Event.Paused, 0f);
        }
    }

    public void stop() {
        if (mMedia != null) {
            mTime = 0;
            mPlaying = false;
            mOpened = false;
            post(Event.Stopped, 0f);
        }
    }

    public void release() {
        mReleased = true;
        mPlaying = false;
        mListener = null;
    }

    public boolean isReleased() {
        return mReleased;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public long getLength() {
        return mLength;
    }

    public long getTime() {
        // The position is real time elapsed since the clock started, not decoded time as in
        // libvlc. For example, mTime 5000 with 2000 ms since startClock gives 7000, capped at
        // mLength when the length is known.
        long time = mPlaying ? mTime + SystemClock.elapsedRealtime() - mPlayingSince : mTime;
        return mLength > 0 ? Math.min(time, mLength) : time;
    }

    public void setTime(long time) {
        mTime = Math.max(0, mLength > 0 ? Math.min(time, mLength) : time);
        mPlayingSince = SystemClock.elapsedRealtime();
    }

    private void post(final int type, final float buffering) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onEvent(new Event(type, buffering));
                }
            }
        });
    }

    /** Opens the stream: -1 when it can't be had, else the playlist's length in ms (0 for live). */
    private static long open(Uri uri) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            if (connection.getResponseCode() >= 400) {
                return -1;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            double seconds = 0;
            boolean ended = false;
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    ended = true;
                }
            }
            connection.disconnect();
            return ended ? (long) (seconds * 1000) : 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
