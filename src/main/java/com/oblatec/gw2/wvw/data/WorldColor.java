/*
 * Integer constants for the three sides plus neutral. RED, BLUE and GREEN also serve as the row
 * indices of ObjectiveMap.
 */
package com.oblatec.gw2.wvw.data;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({WorldColor.RED, WorldColor.BLUE, WorldColor.GREEN, WorldColor.NEUTRAL})
@Retention(RetentionPolicy.SOURCE)
public @interface WorldColor {
	int RED = 0;
	int BLUE = 1;
	int GREEN = 2;
	int NEUTRAL = 3;
}
