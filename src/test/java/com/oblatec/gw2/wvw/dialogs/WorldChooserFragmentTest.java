/*
 * Checks the arguments WorldChooserFragment.newInstance builds from an id-to-name map and a
 * selected id: names come out sorted, with a null name listed as Unknown at the end, and
 * selected_index is the chosen world's position in that order.
 */
package com.oblatec.gw2.wvw.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorldChooserFragmentTest {

  private static Bundle arguments(int selected) {
    SparseArray<String> names = new SparseArray<>();
    names.put(1019, "Blackgate");
    names.put(1001, "Anvil Rock");
    names.put(1008, "Jade Quarry");
    // Id 1099 is added with a null name only when it is the selected id, so one helper covers both
    // a nameless world and an ordinary one.
    if (selected == 1099) {
      names.put(1099, null);
    }
    return WorldChooserFragment.newInstance(names, selected).getArguments();
  }

  @Test
  public void namesAreSortedWithTheSavedWorldPreselected() {
    assertArrayEquals(new String[] {"Anvil Rock", "Blackgate", "Jade Quarry", "Unknown"},
        arguments(1099).getStringArray("names"));
    // Jade Quarry is third after sorting, so its index is 2.
    assertEquals(2, arguments(1008).getInt("selected_index"));
    // A world without a name selects Unknown; one that is not listed selects the first entry.
    assertEquals(3, arguments(1099).getInt("selected_index"));
    assertEquals(0, arguments(-1).getInt("selected_index"));
  }
}
