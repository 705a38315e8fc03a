/*
 * Drives the scores, maps and settings screens to check the drawer header and the navigation
 * drawer. Each test picks a world with syncWorld and opens ScoresActivity through open. It waits
 * on the device's simulated clock for loading before asserting. The header test reads each world
 * badge's private name by reflection and compares its background tint. The drawer test fires menu
 * actions to walk from scores to maps to settings, checking the current activity after each step.
 */
package com.oblatec.gw2.wvw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.oblatec.gw2.wvw.activity.MapsActivity;
import com.oblatec.gw2.wvw.activity.ScoresActivity;
import com.oblatec.gw2.wvw.activity.SettingsActivity;
import com.oblatec.gw2.wvw.widgets.WorldNameBadge;

import org.junit.Test;

import java.lang.reflect.Field;

public class NavigationTest extends AppTestCase {

  /**
   * Reads the private mWorldName field by reflection, so renaming that field makes this throw
   * NoSuchFieldException at run time instead of failing to compile.
   */
  private static String badgeText(WorldNameBadge badge) throws Exception {
    Field name = WorldNameBadge.class.getDeclaredField("mWorldName");
    name.setAccessible(true);
    return (String) name.get(badge);
  }

  private void assertBadge(String text, int colour, WorldNameBadge badge) throws Exception {
    assertEquals(text, badgeText(badge));
    assertEquals(tint(colour), badge.getBackground().getColorFilter());
  }

  @Test
  public void headerShowsOurSideAndTheOtherTwoWithBadgesInTheirColours() throws Exception {
    syncWorld(1003);
    ScoresActivity activity = open(new Intent(app, ScoresActivity.class));
    View header = activity.findViewById(R.id.header_container);
    // Both names load asynchronously, and polling for up to 5000 ms keeps the assertions from
    // running on empty labels.
    assertTrue(device.runUntil(() -> !text(header, R.id.current_world).isEmpty()
        && !text(header, R.id.other_world1).isEmpty(), 5000));

    assertEquals("Yak's Bend", text(header, R.id.current_world));
    assertBadge("YB", R.color.wvw_world_blue, activity.findViewById(R.id.current_world_badge));
    String red = text(header, R.id.other_world1);
    // The red side holds two worlds in either order, and its badge carries the initials of
    // whichever is listed first, "JQ" or "B".
    assertTrue(red.matches("Jade Quarry, Blackgate|Blackgate, Jade Quarry"));
    assertBadge(red.startsWith("J") ? "JQ" : "B", R.color.wvw_world_red,
        activity.findViewById(R.id.other_world1_badge));
    assertEquals("Sea of Sorrows", text(header, R.id.other_world2));
    assertBadge("SoS", R.color.wvw_world_green, activity.findViewById(R.id.other_world2_badge));
  }

  @Test
  public void drawerOpensByItselfOnceAndItsItemsOpenTheirScreens() {
    syncWorld(1008);
    ScoresActivity scores = open(new Intent(app, ScoresActivity.class));
    DrawerLayout drawer = scores.findViewById(R.id.drawer_layout);
    NavigationView navigation = (NavigationView) scores.findViewById(R.id.navigation_drawer);
    // The drawer is open on this first opening without any tap.
    assertTrue(drawer.isDrawerOpen(Gravity.START));
    assertTrue(navigation.getMenu().findItem(R.id.nav_item_scores).isChecked());

    // The screen already shown is not started again.
    navigation.getMenu().performIdentifierAction(R.id.nav_item_scores, 0);
    // 400 ms of simulated time lets the drawer finish closing before its state is read.
    device.run(400);
    assertFalse(drawer.isDrawerOpen(Gravity.START));
    assertEquals(scores, device.current());

    shadowOf(scores).clickMenuItem(android.R.id.home);
    device.run(400);
    assertTrue(drawer.isDrawerOpen(Gravity.START));

    navigation.getMenu().performIdentifierAction(R.id.nav_item_maps, 0);
    device.run(400);
    MapsActivity maps = (MapsActivity) device.current();
    DrawerLayout mapsDrawer = maps.findViewById(R.id.drawer_layout);
    // The maps screen's drawer stays shut, since it opens by itself only once.
    assertFalse(mapsDrawer.isDrawerOpen(Gravity.START));
    NavigationView mapsNavigation = (NavigationView) maps.findViewById(R.id.navigation_drawer);
    assertTrue(mapsNavigation.getMenu().findItem(R.id.nav_item_maps).isChecked());

    mapsNavigation.getMenu().performIdentifierAction(R.id.nav_item_settings, 0);
    device.run(400);
    assertTrue(device.current() instanceof SettingsActivity);
  }
}
