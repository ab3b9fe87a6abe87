/*
 * Runs both Firebase services under Robolectric, using helpers inherited from ServerTestBase
 * (channels, admin, waitFor, and the account JSON that admin returns). The first test checks that
 * a data push is broadcast locally as "mwareMsg" and posted as a notification on "mware_messages"
 * that opens SplashActivity. It also checks that a notification-style payload is broadcast the
 * same way, and that an "Account"/"blocked" push sends MainActivity back to the splash. The second
 * test checks that a token refresh stores the FCM token on the account, both for a new device and
 * for one that is already known.
 */
package com.selbenia.mware.io.flex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import cloud.MyFirebaseInstanceIdService;
import cloud.MyFirebaseMessagingService;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServicesTest extends ServerTestBase {

    /**
     * Builds the intent the messaging service receives, with data keys "head" and "body", and runs
     * it through create and one startCommand.
     */
    private static void push(String head, String body) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("head", head).putExtra("body", body);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void pushMessageNotifiesBroadcastsAndBlockedSendsMainScreenBackToSplash() {
        Context app = RuntimeEnvironment.getApplication();
        // The receiver appends in arrival order, so indexes 0 and 1 match the two pushes in order.
        final List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast carries the text under "msg", not "body".
                received.add(intent.getStringExtra("head") + ": " + intent.getStringExtra("msg"));
            }
        }, new IntentFilter("mwareMsg"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putParcelableArrayListExtra("list", channels())).setup();
        MainActivity main = controller.get();

        push("News", "Match tonight");
        assertEquals("News: Match tonight", received.get(0));
        // An ordinary message must not move the main screen anywhere.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);
        assertEquals("mware_messages", notification.getChannelId());
        assertEquals("News", shadowOf(notification).getContentTitle());
        assertEquals("Match tonight", shadowOf(notification).getContentText());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Uses the gcm.notification.* keys of a notification payload instead of head/body; the
        // broadcast still comes out as "title: body".
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "Alert").putExtra("gcm.notification.body", "Storm"))
                .create().startCommand(0, 1);
        assertEquals("Alert: Storm", received.get(1));

        controller.pause().resume();
        push("Account", "blocked");
        assertEquals(SplashActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // isFinishing shows MainActivity finished itself after starting the splash.
        assertTrue(main.isFinishing());
    }

    @Test
    public void tokenRefreshRegistersOrLogsInAndSendsTheFcmToken() throws Exception {
        // The token the service sends is expected to equal this value.
        final String token = FirebaseInstanceId.getInstance().getToken();
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        Robolectric.buildService(MyFirebaseInstanceIdService.class, refresh).create().startCommand(0, 1);
        // waitFor polls the account until its fcm_token equals the device token.
        waitFor(() -> token.equals(admin("GET", null).optString("fcm_token")));

        // known device: register says the mac is taken, so the service logs in
        admin("PUT", "{\"fcm_token\":null}");
        // fcm_token was cleared just above, so the next wait can pass only once this second
        // refresh sends the token again.
        Robolectric.buildService(MyFirebaseInstanceIdService.class, refresh).create().startCommand(0, 1);
        waitFor(() -> token.equals(admin("GET", null).optString("fcm_token")));
    }
}
