/*
 * Declares the Retrofit endpoints of the Guild Wars 2 v2 API that the app reads: worlds, World vs
 * World matches and objectives, maps, continents and regions. Paths are relative to the endpoint
 * of the RestAdapter that builds the implementation. Each call returns an Rx Observable of the
 * parsed response.
 */
package com.oblatec.gw2.wvw.api;

import com.oblatec.gw2.wvw.api.model.ContinentInfo;
import com.oblatec.gw2.wvw.api.model.MapInfo;
import com.oblatec.gw2.wvw.api.model.Match;
import com.oblatec.gw2.wvw.api.model.ObjectiveInfo;
import com.oblatec.gw2.wvw.api.model.RegionInfo;
import com.oblatec.gw2.wvw.api.model.WorldName;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface Gw2Api {
    @GET("/v2/worlds?ids=all")
    Observable<List<WorldName>> getWorldNames();

    @GET("/v2/wvw/matches?ids=all")
    Observable<List<Match>> getAllMatches();

    /**
     * The world id is sent as a query parameter, e.g. id 5 requests /v2/wvw/matches?world=5.
     */
    @GET("/v2/wvw/matches")
    Observable<Match> getMatchForWorld(@Query("world") int id);

    @GET("/v2/wvw/objectives?ids=all")
    Observable<List<ObjectiveInfo>> getObjectives();

    @GET("/v2/maps/{map_id}")
    Observable<MapInfo> getMapInfo(@Path("map_id") int id);

    @GET("/v2/continents/{continent_id}")
    Observable<ContinentInfo> getContinentInfo(@Path("continent_id") int id);

    /**
     * The three ids fill the path in order, e.g. 2, 1, 7 requests
     * /v2/continents/2/floors/1/regions/7.
     */
    @GET("/v2/continents/{continent}/floors/{floor}/regions/{region}")
    Observable<RegionInfo> getRegionInfo(@Path("continent") int continent, @Path("floor") int floor, @Path("region") int region);
}
