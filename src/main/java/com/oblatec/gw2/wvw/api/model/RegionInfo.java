/*
 * A named region together with the MapInfo records of its maps.
 */
package com.oblatec.gw2.wvw.api.model;

public class RegionInfo {

    public String name;
    public MapInfo[] maps;
}
