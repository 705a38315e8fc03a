/*
 * Checks the map screen against the API server after a full sync for world 1008. It covers the
 * objective markers and their owner tints, and recolouring on the same MapView when a new match
 * broadcast arrives. It also checks that a new MapView with timers loads when the match's first
 * map changes, that a stop and restart during loading still loads the map, and that a failed load
 * recovers through the try-again button.
 */
package com.oblatec.gw2.wvw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.oblatec.gw2.wvw.activity.MapsActivity;
import com.oblatec.gw2.wvw.api.ReleaseApiModule;
import com.oblatec.gw2.wvw.api.SyncService;
import com.oblatec.gw2.wvw.api.model.Match;
import com.oblatec.gw2.wvw.api.model.WvwMap;
import com.oblatec.gw2.wvw.data.cache.InMemoryCache;
import com.oblatec.gw2.wvw.map.TimerOverlay;

import gw2api.stub.Gw2ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;

public class MapsTest extends AppTestCase {

  /**
   * Searches only the first itemized overlay and returns null when no marker has the title.
   */
  private Marker marker(MapView map, String title) {
    ItemizedIconOverlay markers = map.getItemizedOverlays().get(0);
    for (int i = 0; i < markers.size(); i++) {
      if (markers.getItem(i).getTitle().equals(title)) {
        return markers.getItem(i);
      }
    }
    return null;
  }

  private void assertOwnerColour(int colour, Marker marker) {
    // The owner's colour is checked as the colour filter on the marker's drawable, compared with
    // the MULTIPLY filter that tint builds from the colour resource.
    assertEquals(tint(colour), marker.getMarker(0).getColorFilter());
  }

  @Test
  public void mapLoadsWithAMarkerPerObjectiveInItsOwnersColour() {
    syncWorld(1008);
    ViewGroup container = open(new Intent(app, MapsActivity.class)).findViewById(R.id.map_fragment);
    // The MapView appears in the container only after loading, so the test waits up to ten seconds
    // for it.
    assertTrue(device.runUntil(() -> container.getChildAt(0) instanceof MapView, 10000));
    device.run(200);
    MapView map = (MapView) container.getChildAt(0);

    // The camps, towers, keeps and castles of the match's four maps; ruins and other maps are left out.
    assertEquals(13, map.getItemizedOverlays().get(0).size());
    assertNull(marker(map, "Ruins of the Fallen"));
    assertNull(marker(map, "Mists Tower"));
    Marker castle = marker(map, "Stonemist Castle");
    assertOwnerColour(R.color.wvw_world_red, castle);
    assertOwnerColour(R.color.wvw_world_blue, marker(map, "Aldon's Ledge"));
    assertOwnerColour(R.color.wvw_world_green, marker(map, "Speldan Clearcut"));
    assertTrue(castle.getDescription().startsWith("Flipped at "));
    assertTrue(map.getOverlays().stream().anyMatch(overlay -> overlay instanceof TimerOverlay));

    // A newer match recolours the markers on the same map.
    Match match = InMemoryCache.getInstance().getCachedMatchDetails();
    // The test relies on the first objective of the first map being Stonemist Castle. The same
    // castle marker must turn green while the MapView stays the same, so markers are updated in
    // place.
    match.maps[0].objectives[0].owner = "Green";
    LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(SyncService.BROADCAST_NEW_MATCH_DETAILS)
        .putExtra(SyncService.BROADCAST_EXTRA_DETAILS, match));
    device.run(100);
    assertSame(map, container.getChildAt(0));
    assertOwnerColour(R.color.wvw_world_green, castle);

    // A match led by another map loads it into a new view, which gets timers of its own.
    WvwMap center = match.maps[0];
    // Swapping the first two maps changes which map leads the match. The container is then
    // expected to hold a different MapView with its own TimerOverlay.
    match.maps[0] = match.maps[1];
    match.maps[1] = center;
    LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(SyncService.BROADCAST_NEW_MATCH_DETAILS)
        .putExtra(SyncService.BROADCAST_EXTRA_DETAILS, match));
    assertTrue(device.runUntil(() -> container.getChildAt(0) != map && ((MapView) container.getChildAt(0))
        .getOverlays().stream().anyMatch(overlay -> overlay instanceof TimerOverlay), 10000));
  }

  @Test
  public void aScreenStoppedWhileTheMapLoadsLoadsItWhenItComesBack() {
    syncWorld(1008);
    // The lifecycle is driven directly rather than through the device, so the stop can land while
    // the map is still loading.
    ActivityController<MapsActivity> maps = Robolectric.buildActivity(MapsActivity.class).setup();
    maps.pause().stop();
    maps.restart().resume();
    ViewGroup container = maps.get().findViewById(R.id.map_fragment);
    assertTrue(device.runUntil(() -> container.getChildAt(0) instanceof MapView, 10000));
    // This controller is not on the device's stack, so the test tears it down itself.
    maps.pause().stop().destroy();
  }

  @Test
  public void failedLoadShowsTheErrorViewAndTryAgainLoadsTheMap() throws Exception {
    syncWorld(1008);
    // With the server stopped, the load fails and the try-again button is expected to appear while
    // the loading indicator is hidden.
    server.stop();
    ViewGroup container = open(new Intent(app, MapsActivity.class)).findViewById(R.id.map_fragment);
    assertTrue(device.runUntil(() -> container.findViewById(R.id.error_try_again) != null, 10000));
    View loading = container.findViewById(R.id.loading_progress);
    assertEquals(View.GONE, loading.getVisibility());

    View errorView = (View) container.findViewById(R.id.error_try_again).getParent();
    server = new Gw2ApiServer();
    // Restarts the server on the port of the endpoint the app already uses, so the retry reaches
    // it.
    server.start(URI.create(System.getProperty(ReleaseApiModule.ENDPOINT_PROPERTY)).getPort());
    container.findViewById(R.id.error_try_again).performClick();
    // Tapping try again shows progress and hides the error view at once, before the retry
    // completes.
    assertEquals(View.VISIBLE, loading.getVisibility());
    assertEquals(View.GONE, errorView.getVisibility());
    assertTrue(device.runUntil(() -> container.getChildAt(0) instanceof MapView, 10000));
  }
}
