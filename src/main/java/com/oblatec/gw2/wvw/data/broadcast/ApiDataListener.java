package com.oblatec.gw2.wvw.data.broadcast;

import androidx.annotation.NonNull;

import com.oblatec.gw2.wvw.api.model.Match;

/**
 * ApiBroadcastReceiver holds this weakly and calls it only for match update broadcasts carrying a
 * non-null Match.
 */
public interface ApiDataListener {

	/**
	 * This method will be automatically called by the owner of the listener when new {@link
	 * com.oblatec.gw2.wvw.api.model.Match} data is received
	 * @param match the new updated Match data
	 */
	void onMatchDetailsReceived(@NonNull Match match);

	/**
	 * A default non-action implementation of the interface that can be used if any events are not
	 * required by the client
	 */
	ApiDataListener DEFAULT_IMPL = match -> {};
}
