/*
 * Stand-in for AChartEngine's CategorySeries, which no registry here serves: named values, one
 * pie slice each.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

    private final List<String> mCategories = new ArrayList<>();
    private final List<Double> mValues = new ArrayList<>();

    /**
     * The title is dropped here, unlike AChartEngine, which keeps it for getTitle.
     */
    public CategorySeries(String title) {
    }

    public synchronized void add(String category, double value) {
        mCategories.add(category);
        mValues.add(value);
    }

    public synchronized void set(int index, String category, double value) {
        mCategories.set(index, category);
        mValues.set(index, value);
    }

    public synchronized int getItemCount() {
        return mValues.size();
    }

    public synchronized double getValue(int index) {
        return mValues.get(index);
    }
}
