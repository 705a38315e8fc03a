/*
 * Checks two match rules: staleness measured from the sync time against an interval, and whether a
 * match has ended by its end time.
 */
package com.oblatec.gw2.wvw.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oblatec.gw2.wvw.api.model.Match;

import org.junit.Test;

public class MatchRulesTest {

  @Test
  public void aMatchIsStaleOnceItsSyncTimePlusTheIntervalHasPassed() {
    Match match = new Match();
    match.setSyncTime(System.currentTimeMillis() - 10000);
    // A match synced 10000 ms ago is stale against a 5000 ms interval but not against a 60000 ms
    // one.
    assertTrue(MatchUtil.isStale(match, 5000));
    assertFalse(MatchUtil.isStale(match, 60000));
  }

  @Test
  public void aMatchHasEndedAfterItsEndTimeOrWithoutOne() {
    Match match = new Match();
    assertTrue(match.hasEnded());
    match.end_time = "2020-01-01T00:00:00Z";
    assertTrue(match.hasEnded());
    match.end_time = "2099-01-01T00:00:00Z";
    assertFalse(match.hasEnded());
    // An end time that cannot be parsed counts as not ended, unlike a missing one.
    match.end_time = "next week";
    assertFalse(match.hasEnded());
  }
}
