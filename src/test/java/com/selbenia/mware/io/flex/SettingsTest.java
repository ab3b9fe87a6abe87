/*
 * Checks the settings screen against an active account: the account summaries, a language change
 * that retitles the preferences and carries over to the main screen, and the auto-update switch,
 * which when off lets the splash screen skip a forced update.
 */
package com.selbenia.mware.io.flex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import utilities.NetworkManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTestBase {

    private static PreferenceFragment settings(SettingsActivity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings_fragment);
    }

    @Test
    public void settingsShowAccountAndLanguageChangeRetitlesThemAndTheMainScreenFollows() throws Exception {
        activate();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        // Choosing the settings item starts SettingsActivity with the five channels the server
        // sent.
        main.get().mainNavigation.setSelectedItemId(R.id.action_setting);
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(5, open.getParcelableArrayListExtra("list").size());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        PreferenceFragment fragment = settings(activity);

        assertEquals(NetworkManager.getMacAddress(), fragment.findPreference("mac").getSummary());
        // The summaries show the device's MAC and the tariff and expiry that activate() set.
        assertEquals("Subscription tariff: Premium\nExpiration date: 2027-12-31",
                fragment.findPreference("subscription").getSummary());
        ListPreference language = (ListPreference) fragment.findPreference("language");
        assertEquals("English", language.getSummary());
        // The listener is called as the preference would call it; true means the value is
        // accepted, and the titles turn French at once.
        assertTrue(language.getOnPreferenceChangeListener().onPreferenceChange(language, "fr"));
        assertEquals("Français", language.getSummary());
        assertEquals("Langue", language.getTitle());
        assertEquals("Adresse MAC", fragment.findPreference("mac").getTitle());
        assertEquals("Abonnement", fragment.findPreference("subscription").getTitle());
        assertEquals("Mise à jour automatique", fragment.findPreference("auto_update").getTitle());

        // The locale is reset to English so resuming the main screen must apply the saved choice,
        // fr, again.
        Locale.setDefault(Locale.ENGLISH);
        main.pause().resume();
        assertEquals("fr", Locale.getDefault().getLanguage());
    }

    @Test
    public void autoUpdateSwitchedOffSkipsTheUpdateCheck() throws Exception {
        activate();
        // option false is the forced update that, with the switch on, opens the store page, as
        // SignInTest shows.
        setData("update", new JSONObject("{\"version\":2,\"option\":false}"));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchPreference autoUpdate = (SwitchPreference) settings(activity).findPreference("auto_update");
        // The switch starts on; turning it off before the splash screen is built is what skips the
        // check.
        assertTrue(autoUpdate.isChecked());
        autoUpdate.setChecked(false);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
