/*
 * State of one map within a match: its id, type string, scores, objective states and bonuses.
 * getMapType turns the type string into a MapType. The class parcels its nested MatchScore,
 * ObjectiveState and Bonus values through their own creators.
 */
package com.oblatec.gw2.wvw.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WvwMap implements Parcelable {
    public int id;
    public String type;

    public MatchScore scores;
    public ObjectiveState[] objectives;
    public Bonus[] bonuses;

    private static final String TYPE_RED = "RedHome";
    private static final String TYPE_BLUE = "BlueHome";
    private static final String TYPE_GREEN = "GreenHome";
    private static final String TYPE_CENTER = "Center";

    public WvwMap() {

    }

    /**
     * Matches the three home type strings exactly; any other string, such as "Center", falls
     * through to CENTER. A null type throws NullPointerException from the string switch.
     */
    public MapType getMapType() {
        MapType mapType;
        switch (type) {
            case TYPE_RED:
                mapType = MapType.RED;
                break;
            case TYPE_BLUE:
                mapType = MapType.BLUE;
                break;
            case TYPE_GREEN:
                mapType = MapType.GREEN;
                break;
            default:
                mapType = MapType.CENTER;
        }
        return mapType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order id, type, scores, objectives, bonuses must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeParcelable(scores, 0);
        dest.writeTypedArray(objectives, 0);
        dest.writeTypedArray(bonuses, 0);
    }

    public WvwMap(Parcel in) {
        id = in.readInt();
        type = in.readString();
        // The MatchScore class loader lets readParcelable find the class. The typed arrays below
        // rebuild each element with that class's own CREATOR, matching writeTypedArray.
        scores = in.readParcelable(MatchScore.class.getClassLoader());
        objectives = in.createTypedArray(ObjectiveState.CREATOR);
        bonuses = in.createTypedArray(Bonus.CREATOR);
    }

    public static final Creator<WvwMap> CREATOR = new Creator<WvwMap>() {
        @Override
        public WvwMap createFromParcel(Parcel in) {
            return new WvwMap(in);
        }

        @Override
        public WvwMap[] newArray(int size) {
            return new WvwMap[size];
        }
    };
}
