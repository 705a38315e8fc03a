/*
 * Turns a world name into an acronym of up to three letters, or an empty string for null or empty
 * input.
 */
package com.oblatec.gw2.wvw.helpers;

import androidx.annotation.NonNull;

public class WorldUtils {

    private WorldUtils() {}

    @NonNull
    public static String abbreviateWorldName(String name) {
        if (name == null || name.length() == 0) {
            return "";
        }

        // gets rid of ", GERMANY" and stuff
        String[] cleanSplit = name.split(", ");

        // give me all the words
        String[] words = cleanSplit[0].split(" ");
        StringBuilder acronym = new StringBuilder();

        for (String word : words) {
            if (word.length() != 0) {
                char firstChar = word.charAt(0);
                // Words that start with a digit or symbol add nothing, and the loop stops at three
                // letters. For example, "Blue Lake Hill Road" gives "BLH".
                if (Character.isLetter(firstChar)) {
                    acronym.append(firstChar);
                }

                if (acronym.length() == 3) {
                    break;
                }
            }
        }

        return acronym.toString();
    }

}
