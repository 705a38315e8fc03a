package com.oblatec.gw2.wvw.api.model;

public class MapInfo {

    public String name;
    public int id;

    public int continent_id;
    public String continent_name;
    public int region_id;
    public String region_name;
    /**
     * Nothing here ties default_floor to an entry in floors.
     */
    public int default_floor;
    /**
     * Arrays default to null, so check floors and the rect arrays before indexing.
     */
    public int[] floors;

    /**
     * Coordinates of southwest and northeast rectangle points within the map. Each point is an
     * array with two values (x and y). Note that y=0 refers to the north edge of the map, while
     * larger values go south.
     */
    public int[][] map_rect;
    /**
     * Coordinates of southwest and northeast rectangle points within the continent. Each point is
     * an array with two values (x and y). Note that y=0 refers to the north edge of the continent,
     * while larger values go south.
     */
    public int[][] continent_rect;
}
