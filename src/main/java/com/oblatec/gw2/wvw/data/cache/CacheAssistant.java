/*
 * Keeps the shared in-memory match cache filled: prefetchCache runs a blocking check on the IO
 * scheduler that reloads match details from the Datastore when nothing is cached or the cached
 * match does not include the world id stored in Settings.
 */
package com.oblatec.gw2.wvw.data.cache;

import android.content.Context;

import com.oblatec.gw2.wvw.api.model.Match;
import com.oblatec.gw2.wvw.data.storage.Datastore;
import com.oblatec.gw2.wvw.helpers.Settings;

import rx.Observable;
import rx.schedulers.Schedulers;

public class CacheAssistant
{
    private InMemoryCache mCache;

    public CacheAssistant()
    {
        mCache = InMemoryCache.getInstance();
    }

    public Observable<Void> prefetchCache(final Context context, final Datastore datastore)
    {
        return Observable.defer(() ->
        {
            // defer postpones the blocking work until subscription, so it runs on the IO
            // scheduler; the single emitted value is null.
            return Observable.just(prefetchCacheBlocking(context, datastore));
        }).subscribeOn(Schedulers.io());
    }

    private Void prefetchCacheBlocking(Context context, Datastore datastore)
    {
        int worldId = Settings.getWorldId(context);
        Match details = mCache.getCachedMatchDetails();
        if (details == null || !details.isWorldInMatch(worldId))
        {
            mCache.setCachedDetails(datastore.getMatchDetails());
        }

        return null;
    }
}
