/*
 * Checks three map rules: an objective's cooldown is five minutes from its last flip, timers print
 * as minutes and zero-padded seconds, and markers exist only for camps, towers, keeps and castles,
 * whose drawables load from the Android context Robolectric supplies.
 */
package com.oblatec.gw2.wvw.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import com.oblatec.gw2.wvw.api.model.ObjectiveState;
import com.oblatec.gw2.wvw.api.model.ObjectiveType;
import com.oblatec.gw2.wvw.helpers.MapMarkerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

  @Test
  public void cooldownIsWhatRemainsOfFiveMinutesSinceTheFlip() {
    ObjectiveState state = new ObjectiveState();
    state.last_flipped = new Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(2));
    long remaining = ObjectiveTimerInfo.getRemainingCooldownMs(state);
    // Two minutes after a flip about three minutes remain; the one-second window allows for time
    // passing between building the date and the method reading the clock.
    assertTrue(remaining <= TimeUnit.MINUTES.toMillis(3) && remaining > TimeUnit.MINUTES.toMillis(3) - 1000);

    state.last_flipped = new Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(6));
    // Past five minutes the result goes negative rather than stopping at zero.
    assertTrue(ObjectiveTimerInfo.getRemainingCooldownMs(state) < 0);
  }

  @Test
  public void timersReadAsMinutesAndTwoDigitSeconds() throws Exception {
    // The formatter is private, so it is reached by reflection.
    Method format = TimerOverlay.class.getDeclaredMethod("getFormattedCooldownString", long.class);
    format.setAccessible(true);
    TimerOverlay overlay = new TimerOverlay(null, null, null, 20);
    assertEquals("3:05", format.invoke(overlay, 185000L));
    // 9999 ms shows as 0:09, so part seconds are dropped, not rounded.
    assertEquals("0:09", format.invoke(overlay, 9999L));
    assertEquals("5:00", format.invoke(overlay, 300000L));
  }

  @Test
  public void onlyCampsTowersKeepsAndCastlesHaveMarkers() {
    for (ObjectiveType type : ObjectiveType.values()) {
      boolean supported = type == ObjectiveType.CAMP || type == ObjectiveType.TOWER
          || type == ObjectiveType.KEEP || type == ObjectiveType.CASTLE;
      assertEquals(supported, MapMarkerFactory.isObjectiveTypeSupported(type));
      if (supported) {
        // Loading each supported drawable must not throw.
        MapMarkerFactory.getNeutralDrawableForObjectiveType(RuntimeEnvironment.getApplication(), type);
      }
    }
    try {
      MapMarkerFactory.getNeutralDrawableForObjectiveType(RuntimeEnvironment.getApplication(), ObjectiveType.RUINS);
      fail("ruins have no marker");
    } catch (IllegalArgumentException expected) {
      // unsupported types are refused
    }
  }
}
