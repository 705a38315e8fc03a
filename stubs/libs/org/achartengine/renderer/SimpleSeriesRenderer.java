/*
 * Stand-in for AChartEngine's SimpleSeriesRenderer, which no registry here serves: the colour of
 * one slice.
 */
package org.achartengine.renderer;

public class SimpleSeriesRenderer {

    private int mColor;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }
}
