/*
 * Exercises ScoresActivity and SyncService: world choice, score and income display, refresh
 * progress, error dialogs, auto refresh, staleness and the wifi-only rule. Tests set up a world
 * with syncWorld and open the activity. They then read the sync requests through
 * device.startedServices, whose last intent carries the newest request's type and world extras.
 * Results arrive asynchronously and are awaited with device.runUntil on a bounded simulated clock,
 * so a timeout surfaces as a false assertion rather than a hang.
 */
package com.oblatec.gw2.wvw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.oblatec.gw2.wvw.activity.ScoresActivity;
import com.oblatec.gw2.wvw.api.SyncService;
import com.oblatec.gw2.wvw.api.model.MapType;
import com.oblatec.gw2.wvw.api.model.Match;
import com.oblatec.gw2.wvw.data.cache.InMemoryCache;
import com.oblatec.gw2.wvw.data.storage.Datastore;
import com.oblatec.gw2.wvw.helpers.Settings;

import org.achartengine.GraphicalView;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ScoresTest extends AppTestCase {

  private ScoresActivity openScores() {
    return open(new Intent(app, ScoresActivity.class));
  }

  /**
   * Pages sit side by side, so the one in view is the child whose left edge equals the pager's
   * horizontal scroll; mid-scroll no child matches and null comes back.
   */
  private static View shownPage(ViewPager pager) {
    for (int i = 0; i < pager.getChildCount(); i++) {
      if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
        return pager.getChildAt(i);
      }
    }
    return null;
  }

  private Intent lastSync() {
    // Needs at least one started service; on an empty list this throws IndexOutOfBoundsException.
    return device.startedServices.get(device.startedServices.size() - 1);
  }

  @Test
  public void choosingAWorldSavesItAndRunsAFullSyncWhileCancelKeepsIt() {
    syncWorld(1008);
    // Clearing the saved world and the cached details opens the screen with no world, so one has
    // to be chosen.
    Settings.setWorldId(app, -1);
    InMemoryCache.getInstance().setCachedDetails(null);
    ScoresActivity activity = openScores();

    device.chooseWorld(1003);
    device.run(200);
    assertEquals(1003, Settings.getWorldId(app));
    // A newly chosen world gets a full sync rather than only match details, and the request
    // carries that world's id.
    assertEquals(SyncService.SYNC_TYPE_FULL, lastSync().getIntExtra(SyncService.ARG_SYNC_TYPE, -1));
    assertEquals(1003, lastSync().getIntExtra(SyncService.ARG_WORLD_ID, -1));
    assertTrue(device.runUntil(() -> device.texts().contains("Yak's Bend"), 10000));

    // Count before the cancel path; the same count afterwards shows that cancelling starts no
    // sync.
    int syncs = device.startedServices.size();
    activity.findViewById(R.id.worlds_container).performClick();
    device.run(100);
    ((AlertDialog) device.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    device.run(100);
    assertEquals(1003, Settings.getWorldId(app));
    assertEquals(syncs, device.startedServices.size());
  }

  @Test
  public void scoresShowNamesScoresBarsAndBloodlust() {
    syncWorld(1008);
    ScoresActivity activity = openScores();
    View root = activity.findViewById(R.id.scores_fragment);
    assertTrue(device.runUntil(() -> text(root, R.id.scores_redName).contains(", ")
        && ((ProgressBar) root.findViewById(R.id.scores_blueBar)).getProgress() == 180400, 5000));

    assertTrue(text(root, R.id.scores_redName).matches("Jade Quarry, Blackgate|Blackgate, Jade Quarry"));
    assertEquals("Yak's Bend", text(root, R.id.scores_blueName));
    assertEquals("215,000", text(root, R.id.scores_redScore));
    assertEquals("120,900", text(root, R.id.scores_greenScore));
    ProgressBar red = root.findViewById(R.id.scores_redBar);
    // Red leads with 215,000, ahead of blue's 180,400 and green's 120,900. Its bar's maximum and
    // progress are both that score, so the bar shows full.
    assertEquals(215000, red.getMax());
    assertEquals(215000, red.getProgress());
    assertEquals(2, ((RatingBar) root.findViewById(R.id.scores_redBloodlust)).getProgress());
    assertEquals(1, ((RatingBar) root.findViewById(R.id.scores_blueBloodlust)).getProgress());
    assertEquals(0, ((RatingBar) root.findViewById(R.id.scores_greenBloodlust)).getProgress());
  }

  @Test
  public void refreshRunsAMatchDetailsSyncWithProgressUntilItFinishes() {
    syncWorld(1008);
    ScoresActivity activity = openScores();
    View progress = activity.findViewById(R.id.actionbar_progress);

    assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_refresh));
    // The progress indicator shows at once, before any simulated time passes, while the sync
    // request only appears after 50 ms.
    assertEquals(View.VISIBLE, progress.getVisibility());
    device.run(50);
    assertEquals(SyncService.SYNC_TYPE_MATCH_DETAILS, lastSync().getIntExtra(SyncService.ARG_SYNC_TYPE, -1));
    assertTrue(device.runUntil(() -> progress.getVisibility() == View.GONE, 10000));
  }

  @Test
  public void errorBroadcastsShowTheirDialogsOnceEach() {
    syncWorld(1008);
    ScoresActivity activity = openScores();
    LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
    // Each error broadcast is sent twice, yet each fragment tag must occur once, so a repeat does
    // not stack a second dialog.
    for (int i = 0; i < 2; i++) {
      broadcasts.sendBroadcast(new Intent(SyncService.BROADCAST_SYNC_NO_CONN));
      broadcasts.sendBroadcast(new Intent(SyncService.BROADCAST_SYNC_ERROR));
      device.run(50);
    }
    List<String> tags = new ArrayList<>();
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      tags.add(fragment.getTag());
    }
    assertEquals(1, tags.stream().filter("connection_error"::equals).count());
    assertEquals(1, tags.stream().filter("api_error"::equals).count());
  }

  @Test
  public void initialMapExtraOpensThatMapsTab() {
    syncWorld(1008);
    ScoresActivity activity = open(new Intent(app, ScoresActivity.class)
        .putExtra(ScoresActivity.EXTRA_INITIAL_MAP, MapType.BLUE.ordinal()));
    assertEquals(MapType.BLUE, activity.getShownMapType());
  }

  @Test
  public void incomeTabsShowCountsTotalsAndThePieChart() {
    syncWorld(1008);
    ScoresActivity activity = openScores();
    ViewPager pager = activity.findViewById(R.id.content_pager);
    // The first page read below carries the pie chart and the largest totals, and the last page
    // has smaller ones.
    assertEquals(5, pager.getAdapter().getCount());
    // text searches the whole pager, and several pages carry the same ids, so the last page is
    // read through shownPage instead.
    assertTrue(device.runUntil(() -> text(pager, R.id.income_red_total).equals("+56"), 5000));
    assertEquals("x0", text(pager, R.id.income_red_camp));
    assertEquals("x3", text(pager, R.id.income_red_tower));
    assertEquals("x4", text(pager, R.id.income_red_keep));
    assertEquals("x1", text(pager, R.id.income_red_castle));
    assertEquals("x3", text(pager, R.id.income_blue_camp));
    assertEquals("+10", text(pager, R.id.income_blue_total));
    assertEquals("+2", text(pager, R.id.income_green_total));
    FrameLayout chart = pager.findViewById(R.id.overview_pieChartHolder);
    assertTrue(chart.getChildAt(0) instanceof GraphicalView);

    // Jumping without smooth scrolling sets the scroll position at once, letting shownPage match
    // the page's left edge exactly.
    pager.setCurrentItem(4, false);
    assertTrue(device.runUntil(() -> text(shownPage(pager), R.id.income_red_total).equals("+20"), 5000));
    assertEquals("+4", text(shownPage(pager), R.id.income_blue_total));
  }

  @Test
  public void autoRefreshSyncsEveryIntervalWhileStarted() {
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putBoolean("pref_key_auto_refresh", true)
        .putLong("pref_key_refresh_interval", 300).commit();
    syncWorld(1008);
    openScores();
    device.run(1400);
    assertTrue(device.startedServices.size() >= 3);
  }

  @Test
  public void staleMatchIsRefreshedOnStartAndAFreshOneIsNot() {
    syncWorld(1008);
    openScores();
    assertTrue(device.startedServices.isEmpty());

    // Backdating the cached match's sync time by six minutes makes it stale, so reopening starts
    // exactly one sync.
    InMemoryCache.getInstance().getCachedMatchDetails()
        .setSyncTime(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(6));
    openScores();
    assertEquals(1, device.startedServices.size());
  }

  @Test
  public void fullSyncIsAskedForOnceADayOrWhenTheMatchHasEnded() {
    syncWorld(1008);
    // A last full refresh two days old turns a plain refresh into a full sync.
    Settings.setLastCacheRefresh(app, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
    ScoresActivity activity = openScores();
    shadowOf(activity).clickMenuItem(R.id.menu_refresh);
    device.run(50);
    assertEquals(SyncService.SYNC_TYPE_FULL, lastSync().getIntExtra(SyncService.ARG_SYNC_TYPE, -1));

    View progress = activity.findViewById(R.id.actionbar_progress);
    // Waiting for the first sync to end keeps it from overlapping the ended-match case that
    // follows.
    assertTrue(device.runUntil(() -> progress.getVisibility() == View.GONE, 10000));
    Match match = InMemoryCache.getInstance().getCachedMatchDetails();
    // A past end time marks the match as ended, which on its own asks for a full sync again.
    match.end_time = "2020-01-01T00:00:00Z";
    activity = openScores();
    shadowOf(activity).clickMenuItem(R.id.menu_refresh);
    device.run(50);
    assertEquals(SyncService.SYNC_TYPE_FULL, lastSync().getIntExtra(SyncService.ARG_SYNC_TYPE, -1));
  }

  @Test
  public void wifiOnlyWithoutWifiCancelsTheSync() {
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putBoolean("pref_key_sync_wifi_only", true).commit();
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    List<String> received = new ArrayList<>();
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        received.add(intent.getAction());
      }
    }, new IntentFilter(SyncService.BROADCAST_SYNC_CANCELED));

    device.startService(new Intent(app, SyncService.class)
        .putExtra(SyncService.ARG_SYNC_TYPE, SyncService.SYNC_TYPE_FULL)
        .putExtra(SyncService.ARG_WORLD_ID, 1008));
    // Once the cancel broadcast arrives, no instance is running and no world names were stored, so
    // nothing was fetched.
    assertTrue(device.runUntil(() -> !received.isEmpty(), 5000));
    assertFalse(SyncService.hasRunningInstance());
    assertEquals(0, Datastore.getDatastore(app).getAllWorldNames().size());
  }
}
