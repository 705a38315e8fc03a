package com.oblatec.gw2.wvw.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.oblatec.gw2.wvw.R;
import com.oblatec.gw2.wvw.helpers.WorldUtils;

/**
 * A badge to display the world name
 */
public class WorldNameBadge extends View {
	/**
	 * Values of the size attribute. Any value other than SIZE_MINI, including an unset one, is
	 * treated as normal.
	 */
	private static final int SIZE_NORMAL = 0;
	private static final int SIZE_MINI = 1;

	private String mWorldName;
	private Paint mTextPaint;

	private int mSize;
	private float mTextX;
	private float mTextY;

	public WorldNameBadge(final Context context) {
		this(context, null);
	}

	public WorldNameBadge(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WorldNameBadge(final Context context, final AttributeSet attrs,
						  final int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WorldNameBadge,
				defStyle, 0);

		mSize = a.getInt(R.styleable.WorldNameBadge_badgeSize,
				SIZE_NORMAL);
		// The TypedArray must not be read after recycle.
		a.recycle();

		setBackgroundResource(R.drawable.world_name_badge_bg);

		mTextPaint = new Paint();
		mTextPaint.setColor(ContextCompat.getColor(context, android.R.color.white));
		// The text size depends on mSize, so mSize has to be read from the attributes first.
		mTextPaint.setTextSize(calculateTextSize());
		mTextPaint.setAntiAlias(true);

		// Starts empty so onMeasure and onDraw never see null before setWorldName is called.
		mWorldName = "";
	}

	public void setWorldName(final String worldName) {
		mWorldName = WorldUtils.abbreviateWorldName(worldName);
		// The text offsets are computed in onMeasure. A new name needs a layout pass, or it is
		// drawn at the old position.
		requestLayout();
	}

	public void setColor(@ColorRes final int color) {
		final int resolvedColor = ContextCompat.getColor(getContext(), color);
		mTextPaint.setColor(resolvedColor);
		// This relies on the background set in the constructor. MULTIPLY tints that drawable with
		// the same color as the text; mutate() keeps the tint off the other badges' backgrounds.
		getBackground().mutate().setColorFilter(resolvedColor, PorterDuff.Mode.MULTIPLY);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
							 final int heightMeasureSpec) {
		final int sizeDimension = getSizeDimension();

		final int measuredWidth = resolveAdjustedSize(sizeDimension,
				widthMeasureSpec);
		final int measuredHeight = resolveAdjustedSize(sizeDimension,
				heightMeasureSpec);
		// The badge is always square and takes the smaller of the two resolved sides.
		final int size = Math.min(measuredWidth, measuredHeight);

		// Update text position
		final float textWidth = mTextPaint.measureText(mWorldName);
		// The text is centered horizontally. With size 48 and text width 30, x is 9.
		mTextX = (size - textWidth) / 2f;
		// Ascent is negative, so this centers the glyphs vertically. With ascent -12 and descent
		// 4, y is 24 + 4 = 28.
		mTextY = size / 2f - ((mTextPaint.descent() + mTextPaint.ascent()) / 2f);

		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(@NonNull final Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawText(mWorldName, mTextX, mTextY, mTextPaint);
	}

	final int getSizeDimension() {
		final int sizeDimension;

		if (mSize != SIZE_MINI) {
			sizeDimension = getResources().getDimensionPixelSize(
					R.dimen.badge_size_normal);
		} else {
			sizeDimension = getResources().getDimensionPixelSize(
					R.dimen.badge_size_mini);
		}

		return sizeDimension;
	}

	final int calculateTextSize() {
		final int textSize;

		if (mSize != SIZE_MINI) {
			textSize = getResources().getDimensionPixelSize(R.dimen.badge_normal_text);
		} else {
			textSize = getResources().getDimensionPixelSize(R.dimen.badge_mini_text);
		}

		return textSize;
	}

	/**
	 * This only exceeds specSize in UNSPECIFIED mode. For example, desired 48 with AT_MOST 40
	 * gives 40, and EXACTLY 60 gives 60.
	 */
	private static int resolveAdjustedSize(final int desiredSize,
										   final int measureSpec) {
		int result = desiredSize;
		final int specMode = MeasureSpec.getMode(measureSpec);
		final int specSize = MeasureSpec.getSize(measureSpec);

		switch (specMode) {
			case MeasureSpec.UNSPECIFIED:
				/*
				 * Parent says we can be as big as we want. Just don't be larger
				 * than max size imposed on ourselves.
				 */
				result = desiredSize;
				break;
			case MeasureSpec.AT_MOST:
				/*
				 * Parent says we can be as big as we want, up to specSize. Don't
				 * be larger than specSize, and don't be larger than the max size
				 * imposed on ourselves.
				 */
				result = Math.min(desiredSize, specSize);
				break;
			case MeasureSpec.EXACTLY:
				// No choice. Do what we are told.
				result = specSize;
				break;
		}

		return result;
	}
}
