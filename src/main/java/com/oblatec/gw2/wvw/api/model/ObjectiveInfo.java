/*
 * Static description of an objective; the annotations bind snake_case JSON keys to camelCase
 * fields.
 */
package com.oblatec.gw2.wvw.api.model;

import com.google.gson.annotations.SerializedName;

public class ObjectiveInfo {

    public String id;
    public String name;
    public ObjectiveType type;
    @SerializedName("map_type")
    public String mapType;
    @SerializedName("map_id")
    public int mapId;
    /**
     * Boxed, so it stays null when the data has no sector.
     */
    @SerializedName("sector_id")
    public Integer sectorId;
    public float[] coord;

}
