/*
 * Holds a map bonus as two strings, its type and its owner, and moves them through an Android
 * Parcel in one fixed order: type first, then owner.
 */
package com.oblatec.gw2.wvw.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Bonus implements Parcelable {

    public static final String TYPE_BLOODLUST = "bloodlust";

    public String type;
    public String owner;

    public Bonus() {

    }

    /**
     * Reads the two strings in the same order writeToParcel writes them, so swapping either pair
     * would put the owner value into type.
     */
    public Bonus(Parcel in) {
        type = in.readString();
        owner = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(owner);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Bonus> CREATOR = new Creator<Bonus>() {
        @Override
        public Bonus createFromParcel(Parcel in) {
            return new Bonus(in);
        }

        @Override
        public Bonus[] newArray(int size) {
            return new Bonus[size];
        }
    };
}
