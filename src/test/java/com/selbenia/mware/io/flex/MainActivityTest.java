/*
 * mainWith starts MainActivity from the channels() fixture. The helpers read the pager's tab
 * titles, switch to a page and return its list or grid, read row labels through toString, and type
 * into the toolbar search. The tests cover the TV tab layout, search filtering, the mini-player's
 * tap and swipe, and the VOD tab recovering after an expired token. They use MainActivity's
 * package-visible mViewPager and mainNavigation fields.
 */
package com.selbenia.mware.io.flex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import utilities.Channel;
import utilities.Movie;
import utilities.NetworkManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestBase {

    /**
     * setup takes the activity through create, start, resume and visible. The "list" key matches
     * the one SplashActivity sends.
     */
    static MainActivity mainWith(ArrayList<Channel> list) {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent().putParcelableArrayListExtra("list", list)).setup().get();
    }

    static List<String> tabs(MainActivity main) {
        PagerAdapter adapter = main.mViewPager.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getPageTitle(i).toString());
        }
        return titles;
    }

    /** The list or grid of the tab shown, after the tab at position was picked. */
    static AbsListView page(MainActivity main, int position) {
        ViewPager pager = main.mViewPager;
        // Passing false skips smooth scrolling, so the page changes at once; idle then lets its
        // fragment get created and laid out.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.Fragment fragment =
                (android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, position);
        View view = fragment.getView();
        View list = view.findViewById(R.id.channel_list);
        // Channel pages hold channel_list and movie pages hold movie_grid, so whichever is present
        // is returned.
        return (AbsListView) (list != null ? list : view.findViewById(R.id.movie_grid));
    }

    static List<String> rows(AbsListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // toString gives the channel name or the movie title.
            names.add(list.getAdapter().getItem(i).toString());
        }
        return names;
    }

    static void search(MainActivity main, String text) {
        Toolbar toolbar = main.findViewById(R.id.app_bar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(text, false);
    }

    @Test
    public void tabsForAllFavoritesEachGenreAndRegionWithTheirRows() throws Exception {
        MainActivity main = mainWith(channels());
        // The tabs are All Channels and Favorites, then the fixture's three genres, then its two
        // regions.
        assertEquals(Arrays.asList("All Channels", "Favorites", "News", "Sports", "Kids", "Europe", "Africa"),
                tabs(main));
        // All five fixture channels are on the first tab.
        assertEquals(5, page(main, 0).getCount());
        // Page 1, Favorites, holds only City News.
        assertEquals(Arrays.asList("City News"), rows(page(main, 1)));
        // Page 3, Sports, holds two channels.
        assertEquals(Arrays.asList("Sport One", "Goal TV"), rows(page(main, 3)));
        // Page 6, Africa, is the last region tab.
        assertEquals(Arrays.asList("City News", "Cartoon Time"), rows(page(main, 6)));
    }

    @Test
    public void searchNarrowsTheShownChannels() throws Exception {
        MainActivity main = mainWith(channels());
        final AbsListView list = page(main, 0);
        search(main, "news");
        // ArrayAdapter filters on another thread, so waitFor polls. "news" matches, ignoring case,
        // the start of a word in World News and City News.
        waitFor(() -> list.getCount() == 2);
        assertEquals(Arrays.asList("World News", "City News"), rows(list));
        // An empty query brings back all five rows.
        search(main, "");
        waitFor(() -> list.getCount() == 5);
    }

    @Test
    public void miniPlayerTapOpensPlayerAndSwipeLeftSlidesItAway() throws Exception {
        MainActivity main = mainWith(channels());
        View frame = main.findViewById(R.id.subplayer);
        tap(frame);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
        // The title combines the first channel's number and name: "1-World News".
        assertEquals("1-World News", activity.getSupportActionBar().getTitle());

        swipe(frame, 300, 0);
        // Advancing the main looper 500 ms lets the slide finish before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, frame.getVisibility());
        // A swipe must not also count as a tap.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void vodTabFetchesMoviesAgainAfterTokenExpiredAndShowsPosterGrid() throws Exception {
        activate();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits until the splash finishes sign-in and starts the next screen.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        admin("PUT", "{\"expire_tokens\":true}");
        setData("token_ttl", "unset");
        page(main, 6);

        main.mainNavigation.setSelectedItemId(R.id.action_vod);
        // The progress bar shows right after switching, before any movie reply.
        assertEquals(View.VISIBLE, main.findViewById(R.id.movie_progress).getVisibility());
        // the new login fails: the server names a token that it could not store
        waitFor(() -> {
            // Passes once the account's current token is missing from its stored tokens.
            JSONObject account = admin("GET", null);
            return !account.getJSONObject("tokens").has(account.getString("token"));
        });
        // With a TTL set again, the next login can succeed. idleFor moves the main looper's clock
        // forward 20 seconds, so work posted with a delay up to then runs.
        setData("token_ttl", 3600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // The VOD tabs are All plus the two categories.
        waitFor(() -> tabs(main).size() == 3);
        assertEquals(Arrays.asList("All", "Action", "Comedy"), tabs(main));
        assertEquals(View.GONE, main.findViewById(R.id.movie_progress).getVisibility());
        // Page 1, Action, holds two movies.
        assertEquals(Arrays.asList("Night Chase", "Desert Storm"), rows(page(main, 1)));
        final AbsListView grid = page(main, 0);
        assertEquals(Arrays.asList("Night Chase", "Desert Storm", "Laugh Out"), rows(grid));
        final ImageView poster = grid.getChildAt(0).findViewById(R.id.poster);
        // PosterTask decodes the poster off the main thread, so the test polls until a drawable
        // appears.
        waitFor(() -> poster.getDrawable() != null);

        search(main, "laugh");
        waitFor(() -> grid.getCount() == 1);
        // After filtering, the only cell, at index 0, is Laugh Out.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent player = shadowOf(main).getNextStartedActivity();
        // The player intent carries vodFlag and the parcelled movie under "movie".
        assertTrue(player.getBooleanExtra("vodFlag", false));
        assertEquals("Laugh Out", ((Movie) player.getParcelableExtra("movie")).getmTitle());

        main.mainNavigation.setSelectedItemId(R.id.action_tv);
        assertEquals("All Channels", tabs(main).get(0));
        // Back on TV, the first page holds a channel list again.
        assertNotNull(page(main, 0).findViewById(R.id.channel_list));

        // A separate NetworkManager built with the Context constructor fetches movies, and the
        // wait checks that the main screen's first tab turns back to "All".
        new NetworkManager((Context) main).getMovies();
        waitFor(() -> tabs(main).get(0).equals("All"));
    }
}
