/*
 * Launches the app from LoadingActivity against the test server and checks each start path. These
 * are a first launch that syncs reference data, recovery when the server lists no worlds,
 * connection and server errors, an update from an older version code, and a later launch served
 * from the database. Each test configures server with put, stop or failWith before device.launch.
 * Outcomes are read from shown texts, the current activity, stored preferences, the data store and
 * Crashlytics' recorded logs and exceptions.
 */
package com.oblatec.gw2.wvw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.crashlytics.android.Crashlytics;
import com.oblatec.gw2.wvw.activity.LoadingActivity;
import com.oblatec.gw2.wvw.activity.ScoresActivity;
import com.oblatec.gw2.wvw.api.SyncService;
import com.oblatec.gw2.wvw.data.cache.InMemoryCache;
import com.oblatec.gw2.wvw.data.storage.Datastore;
import com.oblatec.gw2.wvw.helpers.Settings;

import io.fabric.sdk.android.Fabric;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class StartTest extends AppTestCase {

  @Test
  public void firstLaunchSyncsReferenceDataAndOpensScoresWithSortedWorlds() {
    // The crash reporting kit has to be registered with Fabric before the launch.
    assertTrue(Fabric.KITS.stream().anyMatch(kit -> kit instanceof Crashlytics));
    device.launch();
    assertTrue(device.runUntil(() -> device.current() instanceof ScoresActivity, 20000));

    // The first-run flag defaults to true when missing, so reading false proves the launch cleared
    // it.
    assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("firstRun", true));
    Datastore datastore = Datastore.getDatastore(app);
    assertEquals("Jade Quarry", datastore.getWorldNameBlocking(1008));
    assertEquals(15, datastore.getAllObjectives().toBlocking().first().size());

    // The world chooser lists every stored name, and its order must equal the natural string sort
    // of the same list.
    ListAdapter names = ((AlertDialog) device.dialog()).getListView().getAdapter();
    assertEquals(datastore.getAllWorldNames().size(), names.getCount());
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < names.getCount(); i++) {
      shown.add((String) names.getItem(i));
    }
    List<String> sorted = new ArrayList<>(shown);
    sorted.sort(null);
    assertEquals(sorted, shown);
  }

  @Test
  public void emptyWorldNamesOnFirstLaunchStoreTheShippedListAndWarn() {
    // With the world list answered as an empty array, the app falls back to the 51 names it ships
    // and warns.
    server.put("worlds", "[]");
    device.launch();
    assertTrue(device.runUntil(() -> device.texts()
        .contains(app.getString(R.string.dialog_world_names_recovered_title)), 20000));
    SparseArray<String> stored = Datastore.getDatastore(app).getAllWorldNames();
    assertEquals(51, stored.size());
    assertEquals("Baruch Bay [SP]", stored.get(2301));

    device.tapDialogButton();
    assertTrue(device.runUntil(() -> device.current() instanceof ScoresActivity, 5000));
  }

  @Test
  public void noConnectionShowsTheConnectionErrorAndOkClosesTheApp() {
    server.stop();
    LoadingActivity loading = (LoadingActivity) device.launch();
    assertTrue(device.runUntil(() -> device.texts()
        .contains(app.getString(R.string.dialog_conn_error_title)), 20000));
    device.tapDialogButton();
    // OK on the connection error finishes the loading screen without starting another activity.
    assertTrue(loading.isFinishing());
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void serverErrorShowsTheRefreshErrorAndIsReported() {
    server.failWith(500);
    device.launch();
    assertTrue(device.runUntil(() -> device.texts()
        .contains(app.getString(R.string.dialog_refresh_error_title)), 20000));
    assertTrue(Crashlytics.LOGS.stream().anyMatch(log -> log.startsWith("Request URL: ")));
    assertTrue(Crashlytics.EXCEPTIONS.stream().anyMatch(e -> e instanceof RetrofitError
        && ((RetrofitError) e).getKind() == RetrofitError.Kind.HTTP));
    // Every failed request counts as done, so the sync ends.
    assertTrue(device.runUntil(() -> !SyncService.hasRunningInstance(), 10000));
  }

  @Test
  public void launchAfterAnUpdateFromAnOlderVersionRunsAFullSync() {
    syncWorld(1008);
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putBoolean(LoadingActivity.PREF_KEY_FIRST_RUN, false)
        .putInt(LoadingActivity.PREF_KEY_LAST_KNOWN_VERSION_CODE, 44).commit();
    device.launch();
    assertTrue(device.runUntil(() -> device.current() instanceof ScoresActivity, 10000));
    assertEquals(SyncService.SYNC_TYPE_FULL,
        device.startedServices.get(0).getIntExtra(SyncService.ARG_SYNC_TYPE, -1));
  }

  @Test
  public void laterLaunchFillsTheCacheFromTheDatabaseWithoutSyncing() {
    syncWorld(1008);
    Settings.setLastCacheRefresh(app, System.currentTimeMillis());
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putBoolean(LoadingActivity.PREF_KEY_FIRST_RUN, false)
        .putInt(LoadingActivity.PREF_KEY_LAST_KNOWN_VERSION_CODE, 52).commit();
    // With the cache emptied and the server stopped, the scores can only come from the database,
    // and the empty service list confirms that no sync ran.
    InMemoryCache.getInstance().setCachedDetails(null);
    server.stop();

    device.launch();
    assertTrue(device.runUntil(() -> device.texts().contains("215,000"), 10000));
    assertTrue(device.current() instanceof ScoresActivity);
    assertTrue(device.startedServices.isEmpty());
  }
}
