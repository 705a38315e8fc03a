/*
 * Map overlay that draws a countdown below each objective marker whose five-minute cooldown since
 * its last flip has not run out. Between start and stop, a Handler redraws it about once a second.
 * mStopped and the queued tick are guarded by the overlay's lock, so stop also cancels a pending
 * tick. draw reads the current state list and a map from objective id to position, and skips
 * timers whose text box would fall off screen. updateStates swaps in a new list and requests a
 * redraw.
 */
package com.oblatec.gw2.wvw.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.Px;

import com.oblatec.gw2.wvw.api.model.ObjectiveState;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Overlay;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.util.Projection;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TimerOverlay extends Overlay {

    private static final long UPDATE_INTERVAL_MS = 1000;

    private static final int MSG = 1;

    private final MapView mMapView;
    private final Paint mTextPaint;
    private final Rect mMaxTextBounds;

    private final float mMarkerYOffset;

    private Map<String, LatLng> mObjectivePositions;
    private List<ObjectiveState> mObjectiveStates;

    private PointF mMapCoords = new PointF();

    private boolean mStopped;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the overlay, so ticks
     * run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (TimerOverlay.this) {
                // Checked under the lock, so a tick being handled while stop runs schedules no
                // further tick.
                if (mStopped) {
                    return;
                }

                long start = SystemClock.elapsedRealtime();
                invalidate();
                // Subtracts the time spent requesting the redraw from the interval. For example, 3
                // ms spent gives a 997 ms delay.
                long delay = (start - SystemClock.elapsedRealtime()) + UPDATE_INTERVAL_MS;

                // If the work took longer than an interval, whole intervals are added until the
                // delay is not negative, so -200 becomes 800.
                while (delay < 0) {
                    delay += UPDATE_INTERVAL_MS;
                }

                sendMessageDelayed(obtainMessage(MSG), delay);
            }
        }
    };

    public TimerOverlay(MapView mapView, List<ObjectiveState> objectiveStates,
            Map<String, LatLng> objectivePositions, @Px int markerHeight) {
        mMapView = mapView;
        // Half the marker height. Text starts this far below the marker's point, so a 40 px marker
        // gives an offset of 20.
        mMarkerYOffset = markerHeight / 2.0f;
        mObjectiveStates = objectiveStates;
        mObjectivePositions = objectivePositions;

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(false);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(30);
        mTextPaint.setFakeBoldText(true);

        mMaxTextBounds = new Rect();
        // Measured once from "0:00", so the visibility test in draw uses a fixed-size box instead
        // of measuring each timer's text.
        mTextPaint.getTextBounds("0:00", 0, 4, mMaxTextBounds);
    }

    public synchronized void start() {
        mStopped = false;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
    }

    public synchronized void stop() {
        mStopped = true;
        mHandler.removeMessages(MSG);
    }

    public void updateStates(List<ObjectiveState> states) {
        mObjectiveStates = states;
        invalidate();
    }

    @Override
    protected void draw(Canvas c, MapView osmv, boolean shadow) {
        if (!isEnabled() || shadow) {
            // we only draw text
            return;
        }

        // draw the timers
        Rect screenBounds = new Rect(0, 0, osmv.getMeasuredWidth(), osmv.getMeasuredHeight());
        Projection projection = osmv.getProjection();
        // Inverse of the map scale, applied around each marker point so the text keeps a constant
        // size as the map zooms.
        final float scale = 1.0f / osmv.getScale();
        Rect textBounds = new Rect(); // re-used bounds object

        for (ObjectiveState objectiveState : mObjectiveStates) {
            long remainingMs = ObjectiveTimerInfo.getRemainingCooldownMs(objectiveState);
            if (remainingMs <= 0) {
                // no timer to draw

                continue;
            }

            LatLng coordinate = mObjectivePositions.get(objectiveState.id);
            getDrawingBounds(projection, coordinate, null).round(textBounds);

            if (!Rect.intersects(screenBounds, textBounds)) {
                // off-screen
                continue;
            }

            String remainingString = getFormattedCooldownString(remainingMs);

            // text is drawn below the center of the marker
            c.save();

            projection.toMapPixels(coordinate, mMapCoords);
            c.scale(scale, scale, mMapCoords.x, mMapCoords.y);

            // x is centered on the point using the box width. y adds the marker offset plus the
            // box height because drawText positions text by its baseline.
            c.drawText(remainingString, mMapCoords.x - (textBounds.width() / 2.0f),
                    mMapCoords.y + mMarkerYOffset + textBounds.height(), mTextPaint);

            c.restore();
        }
    }

    /**
     * bounds of text as large as "0:00"
     * placed below the marker center
     */
    private RectF getDrawingBounds(Projection projection, LatLng coordinate, RectF out) {
        PointF projected = getPositionOnScreen(projection, coordinate, null);

        if (out == null) {
            out = new RectF();
        }

        int width = mMaxTextBounds.width();
        int height = mMaxTextBounds.height();

        // For example, a 40 px marker gives an offset of 20. With text 22 px high, the box runs
        // from y+20 to y+42, where the text's baseline is drawn.
        out.set(projected.x - width / 2.0f, projected.y + mMarkerYOffset,
                projected.x + width / 2.0f, projected.y + mMarkerYOffset + height);

        return out;
    }

    @SuppressWarnings("SameParameterValue")
    private PointF getPositionOnScreen(Projection projection, LatLng coordinate, PointF out) {
        if (out == null) {
            out = new PointF();
        }

        projection.toPixels(coordinate, out);
        return out;
    }

    private String getFormattedCooldownString(long remainingMs) {
        // For 125,000 ms this gives 2 minutes and 125 − 120 = 5 seconds, formatted as "2:05".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingMs);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(remainingMs)
                - TimeUnit.MINUTES.toSeconds(minutes);
        return String.format("%d:%02d", minutes, seconds);
    }

    private void invalidate() {
        if (mMapView == null) {
            return;
        }

        // Posting lets a redraw be requested from any thread, since the view runs the invalidate
        // on its UI thread.
        mMapView.post(mMapView::invalidate);
    }

}
