/*
 * Reports whether a match's last sync time plus a caller-given interval in milliseconds is already
 * in the past, which marks the match as stale.
 */
package com.oblatec.gw2.wvw.data;

import com.oblatec.gw2.wvw.api.model.Match;

import java.util.Calendar;

public class MatchUtil {

	public static boolean isStale(Match match, long staleTime) {
		Calendar now = Calendar.getInstance();
		Calendar expiration = Calendar.getInstance();
		expiration.setTimeInMillis(match.getSyncTime() + staleTime);
		return now.after(expiration);
	}

	private MatchUtil() {
	}
}
