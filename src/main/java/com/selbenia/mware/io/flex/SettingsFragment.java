/*
 * Shows the preferences from R.xml.settings, filling summaries for the chosen language, the device
 * MAC address and the subscription tariff with its expiry date. Changing the language switches the
 * process default locale and the resources configuration. The four preference titles are then
 * re-read so they show in the new language without restarting the screen.
 */
package com.selbenia.mware.io.flex;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDelegate;

import java.util.Locale;

import utilities.NetworkManager;

public class SettingsFragment extends PreferenceFragment implements Preference
        .OnPreferenceChangeListener
{

    private SwitchPreference autoUpdate;
    private ListPreference language;
    private Preference subscription, mac;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        addPreferencesFromResource(R.xml.settings);
        language = (ListPreference) findPreference(getResources().getString(R
                .string.lang_key));

        // The summary shows the display entry of the stored value, not the raw value.
        language.setSummary(language.getEntry());
        // Only the language preference registers this fragment as its listener, which
        // onPreferenceChange relies on when it casts to ListPreference.
        language.setOnPreferenceChangeListener(this);
        mac = findPreference(getResources().getString(R.string.mac_key));
        mac.setSummary(NetworkManager.getMacAddress());
        subscription = findPreference(getResources().getString(R.string.sub_k));
        // Tariff and expiration date go on two lines of one summary.
        subscription.setSummary(NetworkManager.getApiUserTariff() + "\n" +
                NetworkManager.getApiUserExpirationDate());
        autoUpdate = (SwitchPreference) findPreference(getResources()
                .getString(R.string.update_key));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        ListPreference mLang = (ListPreference) preference;
        // The value is set before the summary is refreshed so getEntry returns the new entry;
        // returning true accepts the change.
        mLang.setValue((String) newValue);
        mLang.setSummary(mLang.getEntry());

        // The stored value is used as the language code of the new Locale.
        Locale mLocale = new Locale((String) newValue);
        Locale.setDefault(mLocale);

        Configuration mConfiguration = getResources().getConfiguration();
        mConfiguration.locale = mLocale;
        getResources().updateConfiguration(mConfiguration, getResources()
                .getDisplayMetrics());

        // Titles set when the screen was built keep the old language, so each one is loaded again
        // from the updated resources.
        language.setTitle(getResources().getString(R.string.select_lang));
        mac.setTitle(getResources().getString(R.string.mac));
        subscription.setTitle(getResources().getString(R.string.subscription));
        autoUpdate.setTitle(getResources().getString(R.string
                .automatic_update));


        return true;
    }
}
