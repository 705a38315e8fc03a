/*
 * Per-color score triple that Match and WvwMap embed; it parcels as three ints in red, blue, green
 * order.
 */
package com.oblatec.gw2.wvw.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MatchScore implements Parcelable {

    public int red;
    public int blue;
    public int green;

    public MatchScore() {

    }

    /**
     * Reads red, blue and green in the order writeToParcel writes them; any other order would swap
     * the colors' scores with no error.
     */
    public MatchScore(Parcel in) {
        red = in.readInt();
        blue = in.readInt();
        green = in.readInt();
    }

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

    public static final Creator<MatchScore> CREATOR = new Creator<MatchScore>() {
        @Override
        public MatchScore createFromParcel(Parcel in) {
            return new MatchScore(in);
        }

        @Override
        public MatchScore[] newArray(int size) {
            return new MatchScore[size];
        }
    };
}
