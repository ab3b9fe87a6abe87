/*
 * start polls the splash's state label while running main-looper work, printing each new text. It
 * stops when the splash has started an activity, or when the text has stayed the same for 5
 * seconds. Each screen then goes through show, which runs pending work, prints the visible text
 * depth-first and renders the window to a PNG. Only an intent naming MainActivity is followed; any
 * other is just printed. push runs only when the push property is set.
 */
package com.selbenia.mware.io.flex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cloud.MyFirebaseInstanceIdService;
import cloud.MyFirebaseMessagingService;

/**
 * The app's start (README): does the host's part only. It starts SplashActivity, lets it sign in
 * against the server of stubs/, follows its intent into MainActivity, and prints and draws
 * (target/*.png) each screen. It does Firebase's part too: the fresh install's token refresh, and
 * the push message given as -Dpush=body (-Dpush.head=title).
 * Not part of the test run: its name ends in no "Test".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // setup takes the activity through create, start and resume, so sign-in begins here.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The refresh runs right away, as on a fresh install; the loop does not wait for it.
        Robolectric.buildService(MyFirebaseInstanceIdService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        TextView state = splash.findViewById(R.id.state);
        // last starts empty, so the first non-empty state is printed.
        String last = "";
        long quietSince = System.currentTimeMillis();
        // sign-in ends in the next screen, or in a state that stays put (block message, offline)
        while (shadowOf(splash).peekNextStartedActivity() == null
                && System.currentTimeMillis() - quietSince < 5000) {
            // contentEquals compares with the CharSequence directly, without turning it into a
            // String first.
            if (!last.contentEquals(state.getText())) {
                last = state.getText().toString();
                System.out.println("splash: " + last);
                quietSince = System.currentTimeMillis();
            }
            // idle runs work posted to the main thread, such as callbacks; the 20 ms sleep gives
            // background threads time to move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        show(splash, "splash");
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The intent may have no component or may name another screen; only MainActivity is built.
        if (next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            show(main, "main");
            // push checks the main screen afterwards to see whether the message made it start
            // anything.
            push(main);
        } else if (next != null) {
            System.out.println("splash opened " + next);
        }
    }

    private static void push(Activity screen) {
        // Without -Dpush this step does nothing.
        if (System.getProperty("push") == null) {
            return;
        }
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("head", System.getProperty("push.head", "Message"))
                .putExtra("body", System.getProperty("push"));
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        Context app = RuntimeEnvironment.getApplication();
        // Prints every notification posted so far, not just this one.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("notification: " + shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText());
        }
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            // In the tests, for example, an "Account"/"blocked" push opens SplashActivity.
            System.out.println("main screen opened " + next.getComponent().getShortClassName());
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        // Running pending main-thread work first makes the printout and image show the latest
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + name + " screen ==");
        print(decor);
        // Bitmap.createBitmap throws on a zero width or height, so the decor view must already be
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // directory does not exist.
        File out = new File("target", name + ".png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("(drawn to " + out + ")");
    }

    private static void print(View view) {
        // A view that is not shown, or lies entirely off screen, is skipped along with its
        // children, so pages off screen print nothing.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Text views with empty text are left out; the others print in layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
