/*
 * Holds one int each for the red, blue and green sides and moves them through a Parcel as three
 * ints in that color order.
 */
package com.oblatec.gw2.wvw.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MatchWorlds implements Parcelable {

    public int red;
    public int blue;
    public int green;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(red);
        dest.writeInt(blue);
        dest.writeInt(green);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MatchWorlds> CREATOR = new Creator<MatchWorlds>() {
        @Override
        public MatchWorlds createFromParcel(Parcel in) {
            return new MatchWorlds(in);
        }

        @Override
        public MatchWorlds[] newArray(int size) {
            return new MatchWorlds[size];
        }
    };

    public MatchWorlds() {
    }

    /**
     * Must read red, blue and green in the order writeToParcel writes them; reordering would give
     * values to the wrong color with no error.
     */
    protected MatchWorlds(Parcel in) {
        red = in.readInt();
        blue = in.readInt();
        green = in.readInt();
    }
}
