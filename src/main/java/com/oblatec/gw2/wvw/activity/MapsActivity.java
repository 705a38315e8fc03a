/*
 * Shows the maps layout on top of BaseDataActivity's world selection, refresh timer and sync
 * handling.
 */
package com.oblatec.gw2.wvw.activity;

import android.os.Bundle;

import com.oblatec.gw2.wvw.R;

public class MapsActivity extends BaseDataActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        super.setupViews();
    }
}
