/*
 * Holds the last loaded Match for the whole process: getInstance lazily creates one shared
 * instance, and Datastore both stores and reads match details through it.
 */
package com.oblatec.gw2.wvw.data.cache;

import androidx.annotation.Nullable;

import com.oblatec.gw2.wvw.api.model.Match;

public class InMemoryCache
{
    private Match mCachedMatch;
    private static @Nullable
    InMemoryCache sCache;

    private InMemoryCache() { }

    public static InMemoryCache getInstance()
    {
        if (sCache == null)
        {
            sCache = new InMemoryCache();
        }
        return sCache;
    }

    public void setCachedDetails(Match details)
    {
        mCachedMatch = details;
    }

    public @Nullable
    Match getCachedMatchDetails()
    {
        // Returns null until something has been stored.
        return mCachedMatch;
    }
}
