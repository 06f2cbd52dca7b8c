/*
 * Shows the preference screen and listens for changes only while it is in the foreground: the
 * listener is registered in onResume and unregistered in onPause.
 */
package com.welvanex.ikeyholder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings over res/xml/preferences.xml. A change of pref_key_reset_menu_on updates
 * GContext.reset_menu_on and tells the main screen to rebuild its menu.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        // Each registration made in onResume is matched here, so the listener is never added
        // twice.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("pref_key_reset_menu_on".equals(key)) {
            // The value is read back from prefs and defaults to false. The broadcast makes the
            // main screen call invalidateOptionsMenu, which re-runs its onPrepareOptionsMenu.
            GContext.reset_menu_on = prefs.getBoolean(key, false);
            Intent intent = new Intent();
            intent.setAction(GContext.iKeyHolderActionResetMenuChanged);
            sendBroadcast(intent);
        }
    }
}
