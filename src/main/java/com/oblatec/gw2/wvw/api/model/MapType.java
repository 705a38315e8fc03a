/*
 * Map categories; WvwMap.getMapType yields every value except ALL.
 */
package com.oblatec.gw2.wvw.api.model;

public enum MapType {
    RED, BLUE, GREEN, CENTER, ALL
}
