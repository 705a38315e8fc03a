/*
 * Shows the settings screen by placing a SettingsFragment in the activity's content view through
 * the framework fragment manager.
 */
package com.oblatec.gw2.wvw.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.oblatec.gw2.wvw.fragment.SettingsFragment;

/**
 * Hosts the framework SettingsFragment.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start, because after recreation the fragment manager restores the
        // fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
