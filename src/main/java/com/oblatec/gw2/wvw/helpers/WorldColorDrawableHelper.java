/*
 * Loads a drawable resource and tints it with the red, blue, green or neutral world color selected
 * by an integer color code.
 */
package com.oblatec.gw2.wvw.helpers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.oblatec.gw2.wvw.R;
import com.oblatec.gw2.wvw.data.WorldColor;

public class WorldColorDrawableHelper {

    public static Drawable getDrawable(Context context, @DrawableRes int drawableId, int worldColor) {
        // mutate keeps the tint from spreading to other drawables created from the same resource.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();

        // 0 = red, 1 = blue, 2 = green, anything else is neutral
        int color;
        switch (worldColor) {
            case WorldColor.RED:
                color = ContextCompat.getColor(context, R.color.wvw_world_red);
                break;
            case WorldColor.BLUE:
                color = ContextCompat.getColor(context, R.color.wvw_world_blue);
                break;
            case WorldColor.GREEN:
                color = ContextCompat.getColor(context, R.color.wvw_world_green);
                break;
            default:
                color = ContextCompat.getColor(context, R.color.wvw_world_neutral);
        }

        // SRC_ATOP paints the color only over the drawable's opaque pixels, so the shape stays and
        // its colors are replaced.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        return drawable;
    }

}
