/*
 * Represents one match: its time window, team scores, world lists per color and per-map state,
 * plus a sync time set through setSyncTime. The color membership checks loop over the arrays in
 * all_worlds, so that field and its three arrays must be set before calling them. hasEnded parses
 * end_time with a US-locale SimpleDateFormat and compares it with the current clock. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, nested parcelables
 * included.
 */
package com.oblatec.gw2.wvw.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class Match implements Parcelable {

    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    public String id;

    public String start_time;
    public String end_time;

    public MatchScore scores;
    public MatchAllWorlds all_worlds;

    public WvwMap[] maps;

    /**
     * Carried across parceling as the last long written; set and read only through the accessor
     * pair.
     */
    private long mSyncTime;

    public Match() {
    }

    public void setSyncTime(long time) {
        mSyncTime = time;
    }

    public long getSyncTime() {
        return mSyncTime;
    }

    /**
     * Checks red, then blue, then green, and stops at the first color whose list contains worldId.
     */
    public boolean isWorldInMatch(final int worldId) {
        return isWorldInMatchRed(worldId) || isWorldInMatchBlue(worldId) || isWorldInMatchGreen(worldId);
    }

    public boolean isWorldInMatchRed(final int worldId) {
        for (int i : all_worlds.red) {
            if (i == worldId) {
                return true;
            }
        }
        return false;
    }

    public boolean isWorldInMatchBlue(final int worldId) {
        for (int i : all_worlds.blue) {
            if (i == worldId) {
                return true;
            }
        }
        return false;
    }

    public boolean isWorldInMatchGreen(final int worldId) {
        for (int i : all_worlds.green) {
            if (i == worldId) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing end_time counts as ended. An end time equal to the current instant is not ended,
     * because only a negative compareTo sets the flag. A parse failure is logged and the method
     * returns false.
     */
    public boolean hasEnded() {
        boolean ended = false;
        if (end_time == null) {
            return true;
        }

        // Rewrites the UTC designator as an explicit offset for the Z pattern in DATE_FORMAT, e.g.
        // "...:00Z" becomes "...:00+0000".
        String endTime = end_time.replace("Z", "+0000");
        // Locale.US keeps parsing of the pattern independent of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);

        try {
            Date endDate = sdf.parse(endTime);
            Date now = new Date();
            if (endDate.compareTo(now) < 0) {
                ended = true;
            }
        } catch (ParseException e) {
            Timber.w("Error parsing match end time");
        }

        return ended;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeParcelable(scores, flags);
        dest.writeParcelable(all_worlds, flags);
        dest.writeTypedArray(maps, flags);
        dest.writeLong(mSyncTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads id, start_time, end_time, scores, all_worlds, maps, then mSyncTime, which is the exact
     * sequence writeToParcel produces.
     */
    protected Match(Parcel in) {
        id = in.readString();
        start_time =  in.readString();
        end_time = in.readString();
        scores = in.readParcelable(MatchScore.class.getClassLoader());
        all_worlds = in.readParcelable(MatchAllWorlds.class.getClassLoader());
        maps = in.createTypedArray(WvwMap.CREATOR);
        mSyncTime = in.readLong();
    }

    public static final Creator<Match> CREATOR = new Creator<Match>() {
        @Override
        public Match createFromParcel(Parcel in) {
            return new Match(in);
        }

        @Override
        public Match[] newArray(int size) {
            return new Match[size];
        }
    };
}
