/*
 * Holds the world id lists for the red, blue and green sides and moves them through a Parcel in
 * that fixed color order. The two static helpers turn an id array into a comma-joined string and
 * back, so a list can be kept as text and restored later.
 */
package com.oblatec.gw2.wvw.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MatchAllWorlds implements Parcelable {

    public int[] red;
    public int[] blue;
    public int[] green;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(red);
        dest.writeIntArray(blue);
        dest.writeIntArray(green);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MatchAllWorlds> CREATOR = new Creator<MatchAllWorlds>() {
        @Override
        public MatchAllWorlds createFromParcel(Parcel in) {
            return new MatchAllWorlds(in);
        }

        @Override
        public MatchAllWorlds[] newArray(int size) {
            return new MatchAllWorlds[size];
        }
    };

    public MatchAllWorlds() {
    }

    protected MatchAllWorlds(Parcel in) {
        red = in.createIntArray();
        blue = in.createIntArray();
        green = in.createIntArray();
    }

    /**
     * Puts commas only between ids, with no trailing separator, e.g. {1001, 1002} gives
     * "1001,1002".
     */
    public static String serializeWorldsToString(int[] worlds) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < worlds.length; ++i) {
            sb.append(worlds[i]);
            if (i < worlds.length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Splits on commas and parses each piece, e.g. "1001,1002" gives {1001, 1002}; a non-numeric
     * piece throws NumberFormatException.
     */
    public static int[] deserializeWorldsFromString(final String data) {
        String[] worldIds = data.split(",");
        int[] worlds = new int[worldIds.length];
        for (int i = 0; i < worldIds.length; ++i) {
            worlds[i] = Integer.parseInt(worldIds[i]);
        }
        return worlds;
    }
}
