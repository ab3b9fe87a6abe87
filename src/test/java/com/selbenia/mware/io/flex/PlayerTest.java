/*
 * Drives the player screen under Robolectric for live channels, a stream that fails, the favourite
 * star and a movie. Each test builds PlayerActivity from an intent, either one carrying a channel
 * list or the one MainActivity starts when a row is clicked, then finds PlayerFragment in the
 * content frame. What is playing is read from the static player in VLCSettings, so each check sees
 * the media the last step started.
 */
package com.selbenia.mware.io.flex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import utilities.Channel;
import utilities.Movie;
import utilities.VLCSettings;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends ServerTestBase {

    /**
     * setup() takes the activity through create, start and resume, so the fragment and playback
     * have begun before the test looks.
     */
    private static PlayerActivity start(Intent intent) {
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    private static PlayerFragment fragment(PlayerActivity activity) {
        return (PlayerFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * The URI changes each time a swipe or time shift restarts playback on the shared player.
     */
    private static String playing() {
        return VLCSettings.mMediaPlayer.getMedia().getUri().toString();
    }

    private static String title(PlayerActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /** Opens the player from a row of the main screen's tab, as the list does. */
    private static PlayerActivity playRow(MainActivity main, int tab, int row) {
        AbsListView list = MainActivityTest.page(main, tab);
        // The row index serves as both position and id, so it must be a row that is laid out.
        list.performItemClick(list.getChildAt(row), row, row);
        // getNextStartedActivity removes the intent from the queue, so a later peek in the same
        // test sees only newer ones.
        return start(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void channelRowPlaysAndSwipesStepThroughTheWholeListWrapping() throws Exception {
        // Tab 3, row 0 is Sport One, number 3, so the title joins number and name with a dash.
        PlayerActivity player = playRow(MainActivityTest.mainWith(channels()), 3, 0);
        assertEquals("3-Sport One", title(player));
        assertEquals("http://cdn.example/sportone/mpegts", playing());
        PlayerFragment fragment = fragment(player);
        View frame = player.findViewById(R.id.subplayer);
        // A swipe from right to left moves to the next channel: Sport One (3), Goal TV (4),
        // Cartoon Time (5), then it wraps to World News (1).
        swipe(frame, 300, 0);
        assertEquals("Goal TV", fragment.channel.getmChannelName());
        swipe(frame, 300, 0);
        swipe(frame, 300, 0);
        assertEquals("World News", fragment.channel.getmChannelName());
        // A swipe from left to right goes back one, wrapping from World News to Cartoon Time, and
        // restarts playback on that channel's URI.
        swipe(frame, 0, 300);
        assertEquals("Cartoon Time", fragment.channel.getmChannelName());
        assertEquals("http://cdn.example/cartoons/index.m3u8", playing());
        // Three seconds of looper time let the controls hide, so the click shows them again with a
        // title for the current channel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        frame.performClick();
        assertEquals("5-Cartoon Time", title(player));
    }

    @Test
    public void streamThatCannotBeHadShowsTheDisconnectSign() throws Exception {
        ArrayList<Channel> list = new ArrayList<>();
        list.add(new Channel("Gone", 0, 0, 9, "http://cdn.example/gone/index.m3u8", 1));
        final PlayerActivity player = start(new Intent().putExtra("list", list));
        waitFor(() -> player.findViewById(R.id.disconnect).getVisibility() == View.VISIBLE);
        // Once the disconnect sign shows, the buffering indicator must be gone rather than shown
        // alongside it.
        assertEquals(View.GONE, player.findViewById(R.id.buffering).getVisibility());
    }

    @Test
    public void favouriteStarTogglesOnServerAndFavoritesTabShowsIt() throws Exception {
        activate();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // Row 0 of tab 0 is World News, whose ID is 11 (10 plus number 1); the player is started
        // for a result.
        PlayerActivity player = playRow(main, 0, 0);
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;

        // The tag changes at once, while the server's favorites list changes only when the request
        // completes, hence waitFor.
        shadowOf(player).clickMenuItem(R.id.action_add_fa);
        assertEquals("Favorite", fragment(player).channel.getmChannelTag());
        waitFor(() -> admin("GET", null).getJSONArray("favorites").length() == 1);
        assertEquals(11, admin("GET", null).getJSONArray("favorites").getInt(0));
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // Handing the player's result to the main screen is what makes tab 1 list World News.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(player).getResultIntent());
        assertEquals(Arrays.asList("World News"), MainActivityTest.rows(MainActivityTest.page(main, 1)));

        shadowOf(player).clickMenuItem(R.id.action_add_fa);
        assertEquals("All Channel", fragment(player).channel.getmChannelTag());
        waitFor(() -> admin("GET", null).getJSONArray("favorites").length() == 0);
    }

    @Test
    public void timeShiftShowsForDvrChannelsAndRestartsOnTheShiftedUrl() throws Exception {
        // With no clicked row the player starts on World News, which has 24 as its third value and
        // offers time shift.
        PlayerActivity player = start(new Intent().putExtra("list", channels()));
        PlayerFragment fragment = fragment(player);
        View frame = player.findViewById(R.id.subplayer);
        View button = player.findViewById(R.id.use_time_shift);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(!player.getSupportActionBar().isShowing());
        frame.performClick();
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        SeekBar bar = player.findViewById(R.id.time_shift);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Moving the bar restarts this HLS channel on a URL carrying the offset as
        // timeshift_rel-30.m3u8.
        bar.setProgress(30);
        assertEquals("http://cdn.example/worldnews/timeshift_rel-30.m3u8?ignore_gaps=true", playing());
        waitFor(() -> VLCSettings.mMediaPlayer.isPlaying());
        fragment.shift(3);
        assertEquals("http://cdn.example/worldnews/timeshift_rel-10.m3u8?ignore_gaps=true", playing());

        // Swiping to City News hides the bar; its mpegts URL takes the offset as a path segment
        // instead.
        swipe(frame, 300, 0);
        assertEquals(View.GONE, bar.getVisibility());
        fragment.shift(30);
        assertEquals("http://cdn.example/citynews/timeshift_rel/30?ignore_gaps=true", playing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        frame.performClick();
        // City News has 0 as its third value, so the button stays gone when the controls return.
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void moviePlaysWithControlsAndPositionOverDuration() throws Exception {
        Bundle extras = new Bundle();
        extras.putBoolean("vodFlag", true);
        extras.putParcelable("movie", new Movie("http://cdn.example/posters/21.png", "Night Chase", "",
                "Action", 10.8, 21, 8, "http://cdn.example/vod-nightchase/index.m3u8"));
        ActivityController<PlayerActivity> controller =
                Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtras(extras)).setup();
        PlayerActivity player = controller.get();
        assertEquals("Night Chase", title(player));
        waitFor(() -> VLCSettings.mMediaPlayer.isPlaying());

        ImageButton play = player.findViewById(R.id.play);
        // Pressing play while playing pauses and shows the play icon; the paused time is the base
        // for the seek checks.
        play.performClick();
        assertEquals(R.drawable.play_ic, shadowOf(play.getDrawable()).getCreatedFromResId());
        long paused = VLCSettings.mMediaPlayer.getTime();

        TextView time = player.findViewById(R.id.duration);
        SeekBar track = player.findViewById(R.id.track_level);
        player.findViewById(R.id.forward).performClick();
        player.findViewById(R.id.forward).performClick();
        assertEquals("00:00:10/01:30:00", time.getText().toString());
        // 5400000 ms is 90 minutes, the 01:30:00 total shown after the slash.
        assertEquals(5400000, track.getMax());
        player.findViewById(R.id.backward).performClick();
        // Two forward steps and one backward net one step, and progress lands 10000 ms past the
        // paused time, so a step is 10 s.
        assertEquals(paused + 10000, track.getProgress());
        assertEquals(paused + 10000, VLCSettings.mMediaPlayer.getTime());

        play.performClick();
        assertEquals(R.drawable.pause_ic, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertTrue(VLCSettings.mMediaPlayer.isPlaying());

        // Playback must resume after the activity goes to the background and back.
        controller.pause().stop().start().resume();
        waitFor(() -> VLCSettings.mMediaPlayer.isPlaying());
    }
}
