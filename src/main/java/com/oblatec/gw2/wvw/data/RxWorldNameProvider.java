/*
 * Looks up the display names of the worlds on each side of a match. It emits the side's world ids
 * one at a time and maps each id to its name through the Datastore. Because flatMap merges the
 * lookups, names may arrive in a different order than the ids if the lookups finish out of order.
 */
package com.oblatec.gw2.wvw.data;

import com.oblatec.gw2.wvw.api.model.Match;
import com.oblatec.gw2.wvw.data.storage.Datastore;
import com.oblatec.gw2.wvw.rx.IntArrayObservableFactory;

import rx.Observable;

public class RxWorldNameProvider {

    private final Datastore datastore;

    public RxWorldNameProvider(Datastore datastore) {
        this.datastore = datastore;
    }

    public Observable<String> getNamesForRedWorlds(Match match) {
        return getNamesForWorlds(match.all_worlds.red);
    }

    public Observable<String> getNamesForBlueWorlds(Match match) {
        return getNamesForWorlds(match.all_worlds.blue);
    }

    public Observable<String> getNamesForGreenWorlds(Match match) {
        return getNamesForWorlds(match.all_worlds.green);
    }

    public Observable<String> getNamesForWorlds(int[] worldIds) {
        return IntArrayObservableFactory.fromIntArray(worldIds).flatMap(datastore::getWorldName);
    }
}
