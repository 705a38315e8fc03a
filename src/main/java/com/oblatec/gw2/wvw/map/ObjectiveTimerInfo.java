package com.oblatec.gw2.wvw.map;

import com.oblatec.gw2.wvw.api.model.ObjectiveState;

import java.util.concurrent.TimeUnit;

public class ObjectiveTimerInfo {

    private static final long MS_COOLDOWN = TimeUnit.MINUTES.toMillis(5);

    private ObjectiveTimerInfo() {}

    /**
     * Determine how long an objective is in cooldown after being taken
     * @param state The objective state to process, which must have a non-null last_flipped field
     * @return {@link TimeUnit#MILLISECONDS} remaining until the objective cooldown is complete
     */
    public static long getRemainingCooldownMs(ObjectiveState state) {
        long lastFlip = state.last_flipped.getTime();
        long now = System.currentTimeMillis();

        long elapsed = now - lastFlip;

        // Negative once the five minutes have passed. For example, flipped 2 min ago gives 300,000
        // - 120,000 = 180,000 ms. It uses the wall clock, so changing the device time shifts the
        // result.
        return MS_COOLDOWN - elapsed;
    }

}
