/*
 * Builds map marker drawables for the four supported objective types: camp, tower, keep and
 * castle. A neutral icon is chosen by type and tinted with the owning side's color, and any
 * unrecognized owner gets the neutral color. isObjectiveTypeSupported lets callers filter
 * objectives first, since the drawable lookup throws for any other type.
 */
package com.oblatec.gw2.wvw.helpers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.oblatec.gw2.wvw.R;
import com.oblatec.gw2.wvw.api.model.ObjectiveState;
import com.oblatec.gw2.wvw.api.model.ObjectiveType;

public class MapMarkerFactory {

    public static boolean isObjectiveTypeSupported(ObjectiveType type) {
        switch (type) {
            case CAMP:
            case TOWER:
            case KEEP:
            case CASTLE:
                return true;
            default:
                return false;
        }
    }

    public static Drawable getDrawableForObjective(Context context, ObjectiveState objective) {
        Drawable drawable = getNeutralDrawableForObjectiveType(context, objective.type);
        int color = getColorForOwner(context, objective.owner);
        // mutate gives this drawable its own state, so the filter does not tint other drawables
        // loaded from the same resource. MULTIPLY scales each channel, so white parts of the
        // neutral icon take the owner color in full.
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        return drawable;
    }

    public static Drawable getNeutralDrawableForObjectiveType(Context context, ObjectiveType type) {
        switch (type) {
            case CAMP:
                return ContextCompat.getDrawable(context, R.drawable.camp_neutral);
            case TOWER:
                return ContextCompat.getDrawable(context, R.drawable.tower_neutral);
            case KEEP:
                return ContextCompat.getDrawable(context, R.drawable.keep_neutral);
            case CASTLE:
                return ContextCompat.getDrawable(context, R.drawable.castle_neutral);
            default:
                throw new IllegalArgumentException("Unsupported objective type");
        }
    }

    @ColorInt
    private static int getColorForOwner(Context context, String owner) {
        // A null owner makes this String switch throw a NullPointerException. Any other unmatched
        // string falls to the neutral color.
        switch (owner) {
            case ObjectiveState.OWNER_RED:
                return ContextCompat.getColor(context, R.color.wvw_world_red);
            case ObjectiveState.OWNER_BLUE:
                return ContextCompat.getColor(context, R.color.wvw_world_blue);
            case ObjectiveState.OWNER_GREEN:
                return ContextCompat.getColor(context, R.color.wvw_world_green);
            default:
                return ContextCompat.getColor(context, R.color.wvw_world_neutral);
        }
    }
}
