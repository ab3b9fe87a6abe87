/*
 * Base for the app's Robolectric tests against the test server: around each test it saves and
 * restores the server's data file and deletes this device's account, so each test starts as an
 * unregistered device. Tests change the account through admin(), keyed by the device's MAC
 * address, and the data file through setData(). Helpers also build the channel list the app
 * receives, send touch gestures, and pump the main looper while background requests complete.
 */
package com.selbenia.mware.io.flex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import utilities.Channel;
import utilities.NetworkManager;

/** Talks to the server of stubs/ as its operator does, and waits for the app's requests. */
public abstract class ServerTestBase {

    /**
     * Relative to the working directory; keys set here, such as block_message and update, change
     * what the server answers.
     */
    static final Path DATA = Paths.get("stubs", "catalogue.json");
    static String mac;
    private byte[] savedData;

    @Before
    public void resetAccount() throws Exception {
        // Saved before any change and written back byte for byte in @After, so setData edits never
        // reach the next test.
        savedData = Files.readAllBytes(DATA);
        mac = NetworkManager.getMacAddress();
        // With the account gone the app sees a new device until the test calls activate() or admin
        // PUT.
        admin("DELETE", null);
    }

    @After
    public void restoreData() throws Exception {
        Files.write(DATA, savedData);
        admin("DELETE", null);
    }

    /** Sets fields of this device's account through the operator's interface. */
    static JSONObject admin(String method, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection)
                new URL("http://api.server.example/admin/users/" + mac).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Codes of 400 and above are read from the error stream, since getInputStream throws for
        // them; either body must be JSON.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static void activate() throws Exception {
        // Status 1 with a tariff is the account state that lets the splash screen open the main
        // screen.
        admin("PUT", "{\"status\":1,\"tariff\":\"Premium\",\"expiration_date\":\"2027-12-31\"}");
    }

    /** Changes one entry of the server's data file for this test. */
    static void setData(String key, Object value) throws Exception {
        // Only one top-level key is replaced; the rest is written back as parsed.
        JSONObject d = new JSONObject(new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8));
        d.put(key, value);
        Files.write(DATA, d.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The catalogue's channels as NetworkManager hands them to MainActivity; the second is a favourite. */
    static ArrayList<Channel> channels() {
        String[][] rows = {
                {"World News", "0", "24", "1", "worldnews/index.m3u8", "News", "Europe"},
                {"City News", "1", "0", "2", "citynews/mpegts", "News", "Africa"},
                {"Sport One", "0", "24", "3", "sportone/mpegts", "Sports", "Europe"},
                {"Goal TV", "0", "0", "4", "goaltv/index.m3u8", "Sports", null},
                {"Cartoon Time", "0", "0", "5", "cartoons/index.m3u8", "Kids", "Africa"}};
        ArrayList<Channel> list = new ArrayList<>();
        for (String[] r : rows) {
            Channel c = new Channel(r[0], Integer.parseInt(r[1]), Integer.parseInt(r[2]),
                    Integer.parseInt(r[3]), "http://cdn.example/" + r[4], 0);
            // IDs are 10 plus the channel number, so World News is 11, as the favourites test
            // expects.
            c.setmChannelID(10 + c.getmChannelNum());
            c.setCat(r[5]);
            c.setmRegion(r[6]);
            list.add(c);
        }
        return list;
    }

    /** A finger moving across the view from fromX to toX, fast enough to fling. */
    static void swipe(View view, float fromX, float toX) {
        // Three events 20 ms apart cover the distance; idling afterwards runs posted callbacks
        // before the test asserts.
        touch(view, MotionEvent.ACTION_DOWN, 0, fromX);
        touch(view, MotionEvent.ACTION_MOVE, 20, (fromX + toX) / 2);
        touch(view, MotionEvent.ACTION_UP, 40, toX);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 0, 10);
        touch(view, MotionEvent.ACTION_UP, 50, 10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, long time, float x) {
        // Down time stays 1000 for the whole gesture and y stays 10; only x and event time vary.
        MotionEvent event = MotionEvent.obtain(1000, 1000 + time, action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Runs the main looper until the condition holds; requests answer on background threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds of wall time; idling the main looper each round runs results
        // posted from background threads.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
