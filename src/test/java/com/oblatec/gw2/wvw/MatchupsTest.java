/*
 * Checks the matchups screen against the API server's match list. Matches are split into NA and EU
 * tabs, ordered by match number and shown with each side's world names. Returning to the screen
 * keeps its lists without showing progress, refresh starts no sync, and a server error shows the
 * load-error toast.
 */
package com.oblatec.gw2.wvw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.oblatec.gw2.wvw.activity.MatchupsActivity;
import com.oblatec.gw2.wvw.activity.SettingsActivity;
import com.oblatec.gw2.wvw.data.models.MatchupModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MatchupsTest extends AppTestCase {

  private static ListView list(ViewPager pager, int page) {
    return (ListView) pager.getChildAt(page).findViewById(R.id.match_list);
  }

  @Test
  public void eachRegionTabListsItsMatchupsByNumberWithTheirWorlds() {
    syncWorld(1008);
    // Ids 1-10 and 1-9 go to the NA tab and 2-1 to EU. Since 1-9 is expected before 1-10, ordering
    // is numeric: compared as text, "10" would come before "9".
    server.put("matches", "[" + String.join(",",
        "{\"id\":\"1-10\",\"all_worlds\":{\"red\":[1001],\"blue\":[1002],\"green\":[1004]}}",
        "{\"id\":\"2-1\",\"all_worlds\":{\"red\":[2003],\"blue\":[2101,2201],\"green\":[2012]}}",
        "{\"id\":\"1-9\",\"all_worlds\":{\"red\":[1008,1019],\"blue\":[1003],\"green\":[1016]}}") + "]");
    MatchupsActivity activity = open(new Intent(app, MatchupsActivity.class));
    ViewPager pager = activity.findViewById(R.id.content_pager);
    assertEquals("NA", pager.getAdapter().getPageTitle(0));
    assertEquals("EU", pager.getAdapter().getPageTitle(1));
    assertTrue(device.runUntil(() -> list(pager, 0).getCount() == 2 && list(pager, 1).getCount() == 1, 10000));

    MatchupModel first = (MatchupModel) list(pager, 0).getItemAtPosition(0);
    assertEquals("9", first.matchNumber);
    // A side with two worlds joins their names with a comma, in either order.
    assertTrue(first.redWorldName.matches("Jade Quarry, Blackgate|Blackgate, Jade Quarry"));
    assertEquals("10", ((MatchupModel) list(pager, 0).getItemAtPosition(1)).matchNumber);
    assertEquals("Gandara", ((MatchupModel) list(pager, 1).getItemAtPosition(0)).redWorldName);

    // Coming back to the filled lists fetches nothing and shows no progress.
    device.open(new Intent(app, SettingsActivity.class));
    device.current().finish();
    device.run(100);
    assertSame(activity, device.current());
    assertEquals(View.GONE, activity.findViewById(R.id.actionbar_progress).getVisibility());

    // Refresh starts no sync here.
    shadowOf(activity).clickMenuItem(R.id.menu_refresh);
    device.run(100);
    assertTrue(device.startedServices.isEmpty());
  }

  @Test
  public void aFailedFetchShowsTheLoadErrorToast() {
    syncWorld(1008);
    // Makes the server answer requests with status 500, so the matches fetch fails.
    server.failWith(500);
    open(new Intent(app, MatchupsActivity.class));
    assertTrue(device.runUntil(() -> app.getString(R.string.matchups_load_error)
        .equals(ShadowToast.getTextOfLatestToast()), 10000));
  }
}
