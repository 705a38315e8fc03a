/*
 * World id and name, ordered by name; compareTo permanently sets a null name on either object to
 * "Unknown" before comparing.
 */
package com.oblatec.gw2.wvw.api.model;

import androidx.annotation.NonNull;

public class WorldName implements Comparable<WorldName> {

    public String id;
    public String name;

    @Override
    public int compareTo(@NonNull WorldName that) {
        this.name = this.name == null ? "Unknown" : this.name;
        that.name = that.name == null ? "Unknown" : that.name;
        return this.name.compareTo(that.name);
    }
}
