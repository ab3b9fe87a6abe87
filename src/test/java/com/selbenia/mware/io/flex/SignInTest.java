package com.selbenia.mware.io.flex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import utilities.Channel;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServerTestBase {

    @Test
    public void activeAccountOpensMainScreenWithChannels() throws Exception {
        activate();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<Channel> list = next.getParcelableArrayListExtra("list");
        assertEquals(5, list.size());
        assertEquals("News", list.get(0).getCat());
        assertEquals("Europe", list.get(0).getmRegion());
    }
}
