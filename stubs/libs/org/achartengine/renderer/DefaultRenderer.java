/*
 * Stand-in for AChartEngine's DefaultRenderer, which no registry here serves. It holds the start
 * angle and the slice renderers; the stand-in pie draws no labels, legend or values and does not
 * pan or zoom, so those settings are taken and change nothing.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

    private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<>();
    private float mStartAngle;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public void setStartAngle(float startAngle) {
        mStartAngle = startAngle;
    }

    public float getStartAngle() {
        return mStartAngle;
    }

    public void setDisplayValues(boolean display) {
    }

    public void setPanEnabled(boolean enabled) {
    }

    public void setZoomEnabled(boolean enabled) {
    }

    public void setShowLabels(boolean show) {
    }

    public void setShowLegend(boolean show) {
    }

    public void setInScroll(boolean inScroll) {
    }
}
