/*
 * Edits a duration that is stored as milliseconds. The dialog shows a NumberPicker from 1 to 120
 * minutes, seeded from the current value. A confirmed pick is converted back to milliseconds and
 * offered to the change listener. setDuration is the one path that sets the field, persists the
 * long and rewrites the summary in minutes.
 */
package com.oblatec.gw2.wvw.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import com.oblatec.gw2.wvw.R;

import java.util.concurrent.TimeUnit;

/**
 * A duration kept as a long of milliseconds, chosen in whole minutes in its dialog.
 */
public class DurationPreference extends DialogPreference {

    private static final long DEFAULT_DURATION = TimeUnit.MINUTES.toMillis(5);
    private static final int MAX_MINUTES = 120;

    private long mDuration;
    private NumberPicker mPicker;

    public DurationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        mPicker = new NumberPicker(getContext());
        mPicker.setMinValue(1);
        mPicker.setMaxValue(MAX_MINUTES);
        // Minutes are truncated, so a stored 90 000 ms shows as 1.
        mPicker.setValue((int) TimeUnit.MILLISECONDS.toMinutes(mDuration));
        return mPicker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // For example, a pick of 15 gives 900 000 ms.
            long duration = TimeUnit.MINUTES.toMillis(mPicker.getValue());
            // If the listener returns false, the old value and summary stay as they were.
            if (callChangeListener(duration)) {
                setDuration(duration);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as an int of milliseconds and widened to long. When the
        // attribute gives no value, it falls back to 300 000 ms.
        return (long) a.getInt(index, (int) DEFAULT_DURATION);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // On restore, the persisted long is used, or five minutes if none is stored. Otherwise the
        // Long from onGetDefaultValue is used, or five minutes when there is none, and it is
        // persisted at once.
        setDuration(restorePersistedValue ? getPersistedLong(DEFAULT_DURATION)
                : defaultValue == null ? DEFAULT_DURATION : (Long) defaultValue);
    }

    private void setDuration(long duration) {
        mDuration = duration;
        persistLong(duration);
        setSummary(getContext().getString(R.string.pref_refresh_interval_summary,
                TimeUnit.MILLISECONDS.toMinutes(duration)));
    }
}
