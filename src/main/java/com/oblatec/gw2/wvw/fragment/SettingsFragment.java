/*
 * Preference screen that loads its entries from the settings XML resource and listens to the
 * default shared preferences while it exists. Each change is logged to Firebase Analytics as an
 * event named after the changed key. A refresh-interval change also shows a warning dialog when
 * the new interval is under fifteen minutes. Whether that warning has been shown is stored as a
 * preference, so later sessions skip it. The listener is registered in onCreate and unregistered
 * in onDestroy, which also dismisses an open interval dialog.
 */
package com.oblatec.gw2.wvw.fragment;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.oblatec.gw2.wvw.R;
import com.oblatec.gw2.wvw.WvwApplication;
import com.oblatec.gw2.wvw.preference.DurationPreference;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences
        .OnSharedPreferenceChangeListener {

    public static final String PREF_KEY_AUTO_REFRESH = "pref_key_auto_refresh";
    public static final String PREF_KEY_SYNC_WIFI_ONLY = "pref_key_sync_wifi_only";
    public static final String PREF_KEY_REFRESH_INTERVAL = "pref_key_refresh_interval";

    public static final long MIN_SUGGESTED_INTERVAL = 15 * 60 * 1000; // 15 minutes = 900,000 ms

    private static final String PREF_KEY_WARNING_SHOWN = "pref_key_warning_shown";

    /**
     * In-memory copy of the stored warning flag. It is read once in onCreate and set when the
     * dialog appears, so the listener's check needs no preference read.
     */
    private boolean mWarningShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.registerOnSharedPreferenceChangeListener(this);

        mWarningShown = prefs.getBoolean(PREF_KEY_WARNING_SHOWN, false);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getContext());
        if (key.equals(PREF_KEY_REFRESH_INTERVAL)) {
            // The default equals the threshold, so a missing value never passes the
            // below-threshold test.
            long value = prefs.getLong(PREF_KEY_REFRESH_INTERVAL, MIN_SUGGESTED_INTERVAL);
            Bundle bundle = new Bundle();
            bundle.putLong("interval", value);
            analytics.logEvent("pref_change_" + key, bundle);

            // The event is already logged by this point, so it is recorded even when there is no
            // live activity to host the dialog.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (!mWarningShown && value < MIN_SUGGESTED_INTERVAL) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.dialog_interval_warn_title)
                        .setMessage(R.string.dialog_interval_warn_msg)
                        .setPositiveButton(R.string.dialog_interval_warn_pos, null);
                AlertDialog warnDialog = builder.create();
                warnDialog.show();
                mWarningShown = true;
                // This write also fires this listener with the warning key, which takes the else
                // branch and logs an event for that key. onCreate reloads mWarningShown from this
                // value after the fragment is recreated.
                prefs.edit().putBoolean(PREF_KEY_WARNING_SHOWN, true).apply();
            }
        } else {
            // The Wi-Fi-only key logs its own value; every other key logs the current auto-refresh
            // value, which defaults to true.
            boolean enabled = prefs.getBoolean(key.equals(PREF_KEY_SYNC_WIFI_ONLY)
                    ? PREF_KEY_SYNC_WIFI_ONLY : PREF_KEY_AUTO_REFRESH, true);
            Bundle bundle = new Bundle();
            bundle.putBoolean("enabled", enabled);
            analytics.logEvent("pref_change_" + key, bundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to the application's leak watcher.
        WvwApplication.getRefWatcher(getActivity()).watch(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.unregisterOnSharedPreferenceChangeListener(this);

        Preference intervalPreference = getPreferenceManager().findPreference
                (PREF_KEY_REFRESH_INTERVAL);
        // The cast requires the interval entry in the XML to be a DurationPreference. Dismissing
        // its open dialog here keeps the dialog from outliving the fragment.
        Dialog dialog = ((DurationPreference) intervalPreference).getDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
