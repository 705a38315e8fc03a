/*
 * Shows matchups in a ViewPager with a sliding tab strip, and turns refreshing off for this
 * screen. The refresh menu item is not consumed and refreshData does nothing, so timer ticks,
 * onStart staleness checks and world changes start no sync here, though a new world is still
 * saved.
 */
package com.oblatec.gw2.wvw.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.oblatec.gw2.wvw.R;
import com.oblatec.gw2.wvw.adapter.MatchupsFragmentAdapter;
import com.oblatec.gw2.wvw.view.SlidingTabLayout;

public class MatchupsActivity extends BaseDataActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matchups);

        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.tab_strip);
        ViewPager pagerContent = (ViewPager)findViewById(R.id.content_pager);
        MatchupsFragmentAdapter adapter = new MatchupsFragmentAdapter(getSupportFragmentManager());
        pagerContent.setAdapter(adapter);

        tabs.setDistributeEvenly(true);
        tabs.setViewPager(pagerContent);
        // The adapter also supplies the tab colours.
        tabs.setCustomTabColorizer(adapter);

        // Runs after setContentView because it looks up the toolbar, drawer and progress view in
        // this layout.
        super.setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_refresh:
                // refreshing is disabled on this screen
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void refreshData(){
        // refreshing is disabled on this screen
    }
}
