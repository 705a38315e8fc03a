/*
 * Plain data holder for continent dimensions and its zoom range.
 */
package com.oblatec.gw2.wvw.api.model;

public class ContinentInfo {

    public int[] continent_dims;

    public int max_zoom;
    public int min_zoom;
}
