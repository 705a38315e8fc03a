/*
 * Response holding an array of matches. Only that array is parceled; the inherited error code and
 * text are not written, so a rebuilt Matches has code 0 and isError returns false.
 */
package com.oblatec.gw2.wvw.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Matches extends Response implements Parcelable {

    public Match[] matches;

    public Matches() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(matches, 0);
    }

    public static final Creator<Matches> CREATOR = new Creator<Matches>() {
        @Override
        public Matches createFromParcel(Parcel source) {
            return new Matches(source);
        }

        @Override
        public Matches[] newArray(int size) {
            return new Matches[size];
        }
    };

    public Matches(Parcel in) {
        // Rebuilds each entry through Match.CREATOR, mirroring writeTypedArray in writeToParcel.
        matches = in.createTypedArray(Match.CREATOR);
    }
}
