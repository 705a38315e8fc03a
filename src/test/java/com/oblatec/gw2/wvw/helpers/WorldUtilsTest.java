/*
 * Pins down abbreviateWorldName: it takes the initials of up to three words from the part before
 * any comma or bracketed tag, keeps each word's case, and gives an empty string for null or empty
 * input.
 */
package com.oblatec.gw2.wvw.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WorldUtilsTest {

  @Test
  public void abbreviationsTakeUpToThreeInitialsOfTheFirstName() {
    assertEquals("SoS", WorldUtils.abbreviateWorldName("Sea of Sorrows"));
    assertEquals("YB", WorldUtils.abbreviateWorldName("Yak's Bend, Sea of Sorrows"));
    assertEquals("JS", WorldUtils.abbreviateWorldName("Jade Sea [FR]"));
    assertEquals("Fot", WorldUtils.abbreviateWorldName("Fort of the Lords"));
    assertEquals("", WorldUtils.abbreviateWorldName(null));
    assertEquals("", WorldUtils.abbreviateWorldName(""));
  }
}
