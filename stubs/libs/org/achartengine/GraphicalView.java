/*
 * Stand-in for AChartEngine's GraphicalView, which no registry here serves. It draws a pie: one
 * slice per series value, sized by its share of the total, in its renderer's colour, clockwise
 * from the renderer's start angle.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends View {

    private final CategorySeries mSeries;
    private final DefaultRenderer mRenderer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();

    GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
        super(context);
        mSeries = series;
        mRenderer = renderer;
    }

    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        mBounds.set((getWidth() - size) / 2, (getHeight() - size) / 2,
                (getWidth() + size) / 2, (getHeight() + size) / 2);
        double total = 0;
        for (int i = 0; i < mSeries.getItemCount(); i++) {
            total += mSeries.getValue(i);
        }
        if (total <= 0) {
            return;
        }
        float angle = mRenderer.getStartAngle();
        for (int i = 0; i < mSeries.getItemCount(); i++) {
            float sweep = (float) (360 * mSeries.getValue(i) / total);
            mPaint.setColor(mRenderer.getSeriesRendererAt(i).getColor());
            canvas.drawArc(mBounds, angle, sweep, true, mPaint);
            angle += sweep;
        }
    }
}
