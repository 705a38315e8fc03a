/*
 * Turns a list of matches into sorted matchup summaries for one region. It reads the region and
 * match number from the match id and resolves each side's world names through RxWorldNameProvider.
 * The name lookups block, so each matchup waits for its three name streams before the next match
 * is handled.
 */
package com.oblatec.gw2.wvw.data;

import android.text.TextUtils;

import com.oblatec.gw2.wvw.api.model.Match;
import com.oblatec.gw2.wvw.data.models.MatchupModel;
import com.oblatec.gw2.wvw.data.storage.Datastore;

import java.util.List;

import rx.Observable;

public class RxMatchesParser {

    private final RxWorldNameProvider namesProvider;

    public RxMatchesParser(Datastore datastore) {
        this.namesProvider = new RxWorldNameProvider(datastore);
    }

    /**
     * Emits one sorted list. toSortedList without a comparator requires MatchupModel to be
     * comparable.
     */
    public Observable<List<MatchupModel>> getMatchupsForRegion(List<Match> matches, int region) {
        return Observable.from(matches)
                .filter(match -> getRegionIdFromMatch(match) == region)
                .map(this::matchupFromMatch)
                .toSortedList();
    }


    private static int getRegionIdFromMatch(Match match) {
        // The id is split on a hyphen. For "2-4" the region is 2, and matchFromMatch takes "4" as
        // the match number. An id without a hyphen, or with a non-numeric first part, throws here.
        return Integer.parseInt(match.id.split("-")[0]);
    }

    private MatchupModel matchupFromMatch(Match match) {
        MatchupModel model = new MatchupModel();
        model.matchNumber = match.id.split("-")[1];
        // Each color's names are collected into one list and joined with ", ". toBlocking waits on
        // the calling thread until that name stream completes.
        model.redWorldName = namesProvider.getNamesForRedWorlds(match).toList().map(worldNames -> TextUtils.join(", ", worldNames)).toBlocking().firstOrDefault("Unknown");
        model.blueWorldName = namesProvider.getNamesForBlueWorlds(match).toList().map(worldNames -> TextUtils.join(", ", worldNames)).toBlocking().firstOrDefault("Unknown");
        model.greenWorldName = namesProvider.getNamesForGreenWorlds(match).toList().map(worldNames -> TextUtils.join(", ", worldNames)).toBlocking().firstOrDefault("Unknown");
        return model;
    }
}
