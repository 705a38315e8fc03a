/*
 * Pages five tabs, an overview and one per map, each an incomes fragment built for a map type.
 * Titles, map types and tab colors are parallel arrays indexed by tab position. getMapType and
 * getPositionForMapType convert between a position and its map type.
 */
package com.oblatec.gw2.wvw.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.oblatec.gw2.wvw.R;
import com.oblatec.gw2.wvw.api.model.MapType;
import com.oblatec.gw2.wvw.fragment.IncomesFragment;
import com.oblatec.gw2.wvw.view.SlidingTabLayout;

import java.util.Arrays;
import java.util.List;

public class OverviewPagerAdapter extends FragmentStatePagerAdapter implements SlidingTabLayout.TabColorizer {
    private static final String[] TAB_NAMES = new String[]{"Overview", "Red Borderlands", "Blue Borderlands", "Green Borderlands", "Eternal Battlegrounds"};
    /**
     * Must keep the same order and length as TAB_NAMES and TAB_COLORS, since all three are read
     * with the same index.
     */
    private static final MapType[] TAB_TYPES = {
            MapType.ALL,
            MapType.RED,
            MapType.BLUE,
            MapType.GREEN,
            MapType.CENTER};
    private static final int[] TAB_COLORS = {
            R.color.primary,
            R.color.wvw_world_red,
            R.color.wvw_world_blue,
            R.color.wvw_world_green,
            R.color.primary};
    private static final int NUM_TABS = TAB_NAMES.length;

    public OverviewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return IncomesFragment.newInstance(TAB_TYPES[position % TAB_NAMES.length]);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TAB_NAMES[position % TAB_NAMES.length];
    }

    @Override
    public int getCount() {
        return NUM_TABS;
    }

    /**
     * No modulo here, unlike getItem, so an index outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public MapType getMapType(int index) {
        return TAB_TYPES[index];
    }

    /**
     * Linear search over the five types, e.g. MapType.BLUE gives 2; a type not in the array gives
     * -1.
     */
    public int getPositionForMapType(MapType mapType) {
        List<MapType> tabTypes = Arrays.asList(TAB_TYPES);
        return tabTypes.indexOf(mapType);
    }

    @Override
    public int getColor(int position) {
        // Index 1 gives wvw_world_red, matching the Red Borderlands tab; the overview and Eternal
        // Battlegrounds tabs use the primary color.
        return TAB_COLORS[position];
    }

    @Override
    public boolean areColorsResources() {
        return true;
    }
}
