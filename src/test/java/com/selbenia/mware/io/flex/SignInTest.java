/*
 * Runs the splash screen's sign-in against the test server for each account state: active, new,
 * known, blocked, without tariff, outdated, unreachable and offline. Each test sets the account
 * through admin() or the data file through setData(), builds SplashActivity, and waits for a state
 * text or the next started activity. Failure is simulated by sending HTTPS through a closed local
 * port; admin() uses plain HTTP, so the operator's calls still reach the server.
 */
package com.selbenia.mware.io.flex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

import utilities.Channel;
import utilities.NetworkManager;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServerTestBase {

    /**
     * Runs after every test, and is also called mid-test so the app reaches the server again.
     */
    @After
    public void reachServer() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** Sends the API's requests to a closed port, as if the server could not be reached. */
    private static void cutServerOff() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
    }

    private static Intent awaitNextActivity(final SplashActivity splash) throws Exception {
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The intent is removed from the queue, so a second call needs a newly started activity.
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void assertOpensMain(SplashActivity splash) throws Exception {
        assertEquals(MainActivity.class.getName(), awaitNextActivity(splash).getComponent().getClassName());
    }

    private static String state(SplashActivity splash) {
        return ((TextView) splash.findViewById(R.id.state)).getText().toString();
    }

    @Test
    public void activeAccountOpensMainScreenWithChannelsGenresAndRegions() throws Exception {
        activate();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = awaitNextActivity(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The state text keeps the label of the last step, fetching regions.
        assertEquals("Get Regions", state(splash));
        ArrayList<Channel> list = next.getParcelableArrayListExtra("list");
        assertEquals(5, list.size());
        assertEquals("News", list.get(0).getCat());
        assertEquals("Europe", list.get(0).getmRegion());
        assertEquals("Africa", list.get(1).getmRegion());
        // A channel without region keeps null after the trip through the intent.
        assertEquals(null, list.get(3).getmRegion());
        // The about message is fetched in the background after the main screen starts.
        waitFor(() -> NetworkManager.getAboutMessage() != null);
    }

    @Test
    public void newDeviceRegistersSendsFcmTokenAndShowsBlockMessage() throws Exception {
        setData("block_message", "Not activated yet");
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The account was deleted in @Before, so the app registers a new, inactive device and
        // shows the block message.
        waitFor(() -> state(splash).equals("Not activated yet"));
        waitFor(() -> !admin("GET", null).isNull("fcm_token"));
        JSONObject account = admin("GET", null);
        // The app sends the token FirebaseInstanceId hands out for this install.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), account.getString("fcm_token"));
        assertEquals(0, account.getInt("status"));
    }

    @Test
    public void registeringAKnownDeviceLogsIn() throws Exception {
        activate();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertOpensMain(splash);
        // register() for a device the server already knows logs in and opens the main screen
        // again.
        new NetworkManager(splash, true).register();
        assertOpensMain(splash);
    }

    @Test
    public void blockedAccountShowsBlockMessage() throws Exception {
        admin("PUT", "{\"status\":0,\"tariff\":\"Premium\"}");
        setData("block_message", "Account blocked");
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> state(splash).equals("Account blocked"));
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());

        setData("block_message", "Still blocked");
        // A second login fetches the block message anew, so the changed text shows.
        new NetworkManager((Context) splash, true).login();
        waitFor(() -> state(splash).equals("Still blocked"));
    }

    @Test
    public void accountWithoutTariffAsksForChannelsAgainAfterTwentySeconds() throws Exception {
        admin("PUT", "{\"status\":1}");
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> state(splash).equals("No Tariff assigned to this user"));
        activate();
        final long twoSeconds = System.currentTimeMillis() + 2000;
        // Two seconds of real time pass with nothing started: activating alone does not open the
        // main screen, because the next request waits on the main looper.
        waitFor(() -> System.currentTimeMillis() > twoSeconds);
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        // Advancing looper time by 20 seconds runs the waiting request, which now finds a tariff.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertOpensMain(splash);
    }

    @Test
    public void newerVersionAsksFirstAndCancelGoesOnToChannels() throws Exception {
        activate();
        // option true offers the update in a dialog; its negative button goes on to load channels.
        setData("update", new JSONObject("{\"version\":2,\"option\":true}"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Updating...", state(splash));
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertOpensMain(splash);
    }

    @Test
    public void forcedUpdateOpensStorePage() throws Exception {
        activate();
        // option false skips the dialog and opens the app's store page at once.
        setData("update", new JSONObject("{\"version\":2,\"option\":false}"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent store = awaitNextActivity(splash);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.selbenia.mware.io.flex", store.getDataString());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loginErrorCountsDownAndLogsInAgain() throws Exception {
        activate();
        cutServerOff();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String prefix = "Login Error Retry in..";
        waitFor(() -> state(splash).startsWith(prefix));
        // The number after the prefix is the seconds left; five seconds of looper time lower it by
        // 5, so 12 would become 7.
        int left = Integer.parseInt(state(splash).substring(prefix.length()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(prefix + (left - 5), state(splash));
        reachServer();
        // These 16 seconds must outlast the rest of the count for the retry to run, and the
        // reachable server then opens the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertOpensMain(splash);
    }

    @Test
    public void offlineAsksToCheckConnectionAndRetries() throws Exception {
        activate();
        cutServerOff();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the connection can be restored before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app asks for a connection check instead of logging in.
        shadowOf(cm).setActiveNetworkInfo(null);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final View retry = splash.findViewById(R.id.retry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("Check Internet Connection and try again", state(splash));
        reachServer();
        shadowOf(cm).setActiveNetworkInfo(online);
        retry.performClick();
        assertOpensMain(splash);
    }
}
