/*
 * Builds one bold, centred TextView per pager page inside a horizontally scrolling LinearLayout.
 * setViewPager fills the strip, wires each tab's click to its page and listens for page changes.
 * updateSelectedTab is the single place that recolours tabs: white text on the colorizer's colour
 * for the selected tab, grey text on transparent for the rest. It also scrolls the selected tab
 * into view. setDistributeEvenly only affects tabs built by a later setViewPager, while
 * setCustomTabColorizer recolours at once.
 */
package com.oblatec.gw2.wvw.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A strip of the pager's page titles. Tapping a tab moves the pager there, and the selected tab is
 * filled with the colorizer's colour for its position.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colour of the tab at a position: a colour resource id where areColorsResources()
     * is true, else an ARGB value.
     */
    public interface TabColorizer {
        int getColor(int position);

        boolean areColorsResources();
    }

    private final LinearLayout mTabStrip;
    private ViewPager mViewPager;
    private TabColorizer mTabColorizer;
    private boolean mDistributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport lets the strip stretch to the view's full width when the tabs are
        // narrower than it, so evenly distributed tabs can share that width.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabColorizer = tabColorizer;
        updateSelectedTab();
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mTabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // This is 12dp converted to pixels. For example, a density of 2.0 gives 24px on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            final int position = i;
            // The index is copied per iteration so each click listener keeps its own page.
            tab.setOnClickListener(v -> mViewPager.setCurrentItem(position));
            // A weight of 1 with zero width splits the width equally among the tabs. Otherwise
            // each tab is as wide as its title plus padding.
            mTabStrip.addView(tab, mDistributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelectedTab();
            }
        });
        updateSelectedTab();
    }

    private void updateSelectedTab() {
        // Without a pager there are no tabs to mark, so a colorizer set first only takes effect at
        // setViewPager.
        if (mViewPager == null) {
            return;
        }
        int selected = mViewPager.getCurrentItem();
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            TextView tab = (TextView) mTabStrip.getChildAt(i);
            boolean isSelected = i == selected;
            tab.setSelected(isSelected);
            tab.setTextColor(isSelected ? Color.WHITE : Color.GRAY);
            tab.setBackgroundColor(isSelected ? getTabColor(i) : Color.TRANSPARENT);
        }
        // This guards a current item that has no tab, such as item 0 of an empty adapter.
        if (selected < mTabStrip.getChildCount()) {
            // Scrolls so the selected tab's left edge sits at the view's left edge, within the
            // scroll range.
            smoothScrollTo(mTabStrip.getChildAt(selected).getLeft(), 0);
        }
    }

    private int getTabColor(int position) {
        if (mTabColorizer == null) {
            // Dark grey is the selected tab's colour when no colorizer is set.
            return Color.DKGRAY;
        }
        int color = mTabColorizer.getColor(position);
        // A resource id is resolved to a colour through the context. An ARGB value is used as it
        // is.
        return mTabColorizer.areColorsResources() ? ContextCompat.getColor(getContext(), color) : color;
    }
}
