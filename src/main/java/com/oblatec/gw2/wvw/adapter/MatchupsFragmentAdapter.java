/*
 * Pages two tabs, NA and EU, each a matchups fragment built for its region. It also acts as the
 * tab colorizer and gives every tab the primary color as a resource id.
 */
package com.oblatec.gw2.wvw.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.oblatec.gw2.wvw.R;
import com.oblatec.gw2.wvw.fragment.MatchupsFragment;
import com.oblatec.gw2.wvw.view.SlidingTabLayout;

public class MatchupsFragmentAdapter extends FragmentStatePagerAdapter implements SlidingTabLayout.TabColorizer {
    private static final String[] TAB_NAMES = new String[]{"NA", "EU"};
    private static final int[] TAB_TYPES = new int[]{MatchupsFragment.REGION_NA, MatchupsFragment.REGION_EU};

    public MatchupsFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The modulo keeps any position inside the two entries, e.g. position 3 gives 3 % 2 = 1,
        // the EU region.
        return MatchupsFragment.newInstance(TAB_TYPES[position % TAB_NAMES.length]);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TAB_NAMES[position % TAB_NAMES.length];
    }

    @Override
    public int getCount() {
        return TAB_NAMES.length;
    }

    @Override
    public int getColor(int position) {
        // Every tab gets the same color, returned as a resource id rather than a resolved color
        // value.
        return R.color.primary;
    }

    @Override
    public boolean areColorsResources() {
        return true;
    }
}
