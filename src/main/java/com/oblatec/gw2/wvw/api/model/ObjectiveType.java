/*
 * Objective categories read from JSON through their SerializedName labels, each carrying a numeric
 * map type: camp through castle get 0 to 3, and every other category shares 4.
 */
package com.oblatec.gw2.wvw.api.model;

import com.google.gson.annotations.SerializedName;

public enum ObjectiveType {
    @SerializedName("Camp")
    CAMP(0),
    @SerializedName("Tower")
    TOWER(1),
    @SerializedName("Keep")
    KEEP(2),
    @SerializedName("Castle")
    CASTLE(3),
    @SerializedName("Mercenary")
    MERCENARY(4),
    @SerializedName("Ruins")
    RUINS(4),
    @SerializedName("Resource")
    RESOURCE(4),
    @SerializedName("Generic")
    GENERIC(4),
    @SerializedName("Spawn")
    SPAWN(4),
    /**
     * Has no SerializedName, so Gson matches it only by its constant name.
     */
    UNKNOWN(4);

    private ObjectiveType(final int objectiveMapType) {
        mObjectiveMapType = objectiveMapType;
    }

    private int mObjectiveMapType;

    public int getObjectiveMapType() {
        return mObjectiveMapType;
    }
}
