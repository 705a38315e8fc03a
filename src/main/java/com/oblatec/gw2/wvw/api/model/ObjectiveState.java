/*
 * Holds the live state of one objective: its owner, when it last flipped, who claimed it and when,
 * and its type. The OWNER constants give the owner strings for the three sides. Parceling writes
 * the strings and the enum first, then each nullable Date as a presence byte followed by its
 * millisecond time only when that Date is present.
 */
package com.oblatec.gw2.wvw.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ObjectiveState implements Parcelable {

    public static final String OWNER_RED = "Red";
    public static final String OWNER_BLUE = "Blue";
    public static final String OWNER_GREEN = "Green";

    public String id;
    public String owner;
    public Date last_flipped;
    public String claimed_by;
    public Date claimed_at;

    public ObjectiveType type;

    public ObjectiveState() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(claimed_by);
        dest.writeString(owner);
        dest.writeSerializable(type);
        // The presence flag lets a null Date come back as null; without it the reader could not
        // tell whether a long follows.
        dest.writeByte((byte) (claimed_at == null ? 0 : 1));
        if (claimed_at != null) {
            dest.writeLong(claimed_at.getTime());
        }
        dest.writeByte((byte) (last_flipped == null ? 0 : 1));
        if (last_flipped != null) {
            dest.writeLong(last_flipped.getTime());
        }
    }

    /**
     * Must consume the same sequence: id, claimed_by, owner, type, then the flag and optional long
     * for claimed_at, then for last_flipped.
     */
    public ObjectiveState(Parcel in) {
        id = in.readString();
        claimed_by = in.readString();
        owner = in.readString();
        // The enum is written with writeSerializable, so the cast restores that constant.
        type = (ObjectiveType) in.readSerializable();
        // Reads the long only when the flag is 1. For example, a null claimed_at writes just byte
        // 0, so the next byte read is the flag for last_flipped.
        claimed_at = in.readByte() == 1 ? new Date(in.readLong()) : null;
        last_flipped = in.readByte() == 1 ? new Date(in.readLong()) : null;
    }

    public static final Creator<ObjectiveState> CREATOR = new Creator<ObjectiveState>() {
        @Override
        public ObjectiveState createFromParcel(Parcel in) {
            return new ObjectiveState(in);
        }

        @Override
        public ObjectiveState[] newArray(int size) {
            return new ObjectiveState[size];
        }
    };
}
