/*
 * Runs one data sync for each start intent. Depending on the requested type, it fetches world
 * names, objective names and the current match for a world, stores the results in the Datastore
 * and reports progress through local broadcasts. onHandleIntent starts the requests on the I/O
 * scheduler and returns. Each request then ends in onCallComplete, either directly or through an
 * error handler, and a shared atomic counter makes the finished broadcast and the timing event
 * fire after the last one. Empty responses are raised as EmptyResponseException so they take the
 * same error path as network failures, and match details also refresh any score and income
 * widgets.
 */
package com.oblatec.gw2.wvw.api;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblatec.gw2.wvw.WvwApplication;
import com.oblatec.gw2.wvw.api.model.Match;
import com.oblatec.gw2.wvw.api.model.ObjectiveInfo;
import com.oblatec.gw2.wvw.api.model.WorldName;
import com.oblatec.gw2.wvw.data.storage.Datastore;
import com.oblatec.gw2.wvw.helpers.Settings;
import com.oblatec.gw2.wvw.widgets.IncomeWidget;
import com.oblatec.gw2.wvw.widgets.IncomeWidgetRenderer;
import com.oblatec.gw2.wvw.widgets.ScoreWidgetRenderer;
import com.oblatec.gw2.wvw.widgets.ScoresWidget;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.RetrofitError;

import rx.schedulers.Schedulers;

import timber.log.Timber;

public class SyncService
    extends IntentService {

  /**
   * Both values are passed to ApiRetryFunc for every request, and how they are applied is decided
   * there.
   */
  private static final int INITIAL_RETRY_DELAY = 300;
  private static final int MAX_RETRIES = 5;

  /**
   * Missing int extras read as 0, so an intent with no sync type runs a full sync and one with no
   * world ID skips match details.
   */
  public final static String ARG_SYNC_TYPE = "syncType";
  public final static String ARG_WORLD_ID = "worldId";
  public final static String ARG_MATCH_ID = "matchId";

  /**
   * The canceled action is sent only when the Wi-Fi-only preference blocks the sync, and the
   * finished action is sent once per sync, after its last request ends.
   */
  public final static String BROADCAST_NEW_MATCH_DETAILS = "new_match_details";
  public final static String BROADCAST_SYNC_ERROR = "sync_error";
  public final static String BROADCAST_SYNC_NO_CONN = "no_conn";
  public final static String BROADCAST_SYNC_CANCELED = "sync_canceled";
  public final static String BROADCAST_SYNC_FINISHED = "sync_finished";
  public final static String BROADCAST_EXTRA_DETAILS = "extra_details";
  public final static String BROADCAST_EXTRA_ERROR_RECOVERED = "error_recovered";
  public final static String BROADCAST_EXTRA_ERROR_EMPTY_CLASS = "error_empty_class";

  /**
   * Indexed by sync type, so the type must be 0 or 1; it labels both the start log line and the
   * analytics event.
   */
  private static final String[] TRACKER_SYNC_NAMES = { "full", "matchDetails" };

  public static final int SYNC_TYPE_FULL = 0;
  public static final int SYNC_TYPE_MATCH_DETAILS = 1;

  /**
   * Set true when a sync starts and false when its last count is released; the canceled path
   * leaves it unchanged.
   */
  private static boolean sHasRunningInstance;

  private Gw2Api mApi;
  private Datastore mDatastore;

  /**
   * Holds the number of outstanding requests plus one count held by the handler itself, released
   * in onHandleIntent.
   */
  private final AtomicInteger mRequestsInFlight = new AtomicInteger();
  private Date mSyncStartTime;

  private int mSyncType;
  private int mWorldId;
  /**
   * Read only for logging and to label a full sync without a match ID as "meta" in analytics.
   */
  private String mMatchId;

  private FirebaseAnalytics mFirebaseAnalytics;


  public SyncService() {
    super("GuildWars2SyncService");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    WvwApplication.getRefWatcher(this).watch(this);
    mApi = WvwApplication.get(this).component().gw2Api();
    mDatastore = Datastore.getDatastore(this);
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (skipDataSync()) {
      Timber.d("Skipped update because the device is not connected to WiFi");
      Intent localIntent = new Intent(BROADCAST_SYNC_CANCELED);
      LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
      return;
    }

    sHasRunningInstance = true;
    // The handler holds one count of its own until every request is counted, so a request that
    // completes early cannot bring the count to zero before the next one is added.
    mRequestsInFlight.set(1);
    mSyncStartTime = new Date();

    Bundle args = intent.getExtras();
    mSyncType = args.getInt(ARG_SYNC_TYPE);
    mWorldId = args.getInt(ARG_WORLD_ID);
    mMatchId = args.getString(ARG_MATCH_ID);

    Timber.d("Starting sync. Type: " + TRACKER_SYNC_NAMES[mSyncType]
             + ", world ID: " + mWorldId
             + ", match ID: " + mMatchId);

    switch (mSyncType) {
    case SYNC_TYPE_FULL:
      Timber.d("Starting WorldNames sync");
      mRequestsInFlight.incrementAndGet();
      mApi.getWorldNames()
          .retryWhen(new ApiRetryFunc(MAX_RETRIES, INITIAL_RETRY_DELAY))
          .subscribeOn(Schedulers.io())
          .subscribe(this::onWorldNamesRetrieved,
                     this::onWorldNamesError,
                     this::onCallComplete);
      Timber.d("Starting ObjectiveNames sync");
      mRequestsInFlight.incrementAndGet();
      mApi.getObjectives()
          .retryWhen(new ApiRetryFunc(MAX_RETRIES, INITIAL_RETRY_DELAY))
          .subscribeOn(Schedulers.io())
          .subscribe(this::onObjectivesRetrieved,
                     this::onError,
                     this::onCallComplete);
      //fall through to add the match details sync call

    case SYNC_TYPE_MATCH_DETAILS:
      // With world ID 0, a full sync fetches only the names, and a match-details sync starts
      // nothing and finishes at once through the call below.
      if (mWorldId > 0) {
        syncMatchDetails();
      }
      break;
    }
    // Releases the handler's own count; if no request was started, this call alone sends the
    // finished broadcast.
    onCallComplete();
  }

  private boolean skipDataSync() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    if (prefs.getBoolean("pref_key_sync_wifi_only", false)) {
      ConnectivityManager connMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
      NetworkInfo info = connMgr.getActiveNetworkInfo();
      // -1 stands for "no active network".
      int type = info == null ? -1 : info.getType();
      // This parses as -1 OR (not Wi-Fi AND not Ethernet), so a mobile connection gives true
      // (skip) and Ethernet gives false (sync).
      return (type == -1 || type != ConnectivityManager.TYPE_WIFI
              && type != ConnectivityManager.TYPE_ETHERNET);
    }

    return false;
  }

  private void logRetrofitError(RetrofitError error) {
    // Without a response the error goes only to the local log; with one, the HTTP status, reason
    // and exception also go to Crashlytics.
    if (error.getResponse() == null) {
      Timber.e(error, "RetrofitError with no response.");
    } else {
      Crashlytics.log("API Error " + error.getResponse().getStatus()
                      + ": " + error.getResponse().getReason());
      Crashlytics.logException(error);
      Timber.e(error, "API Error. Not retrying.");
    }
  }

  private void onWorldNamesRetrieved(List<WorldName> worldNames) {
    // Thrown from the success callback, the exception reaches this subscription's error callback,
    // onWorldNamesError, so nothing is stored from the empty list.
    if (worldNames.size() == 0) {
      // getSimpleName gives "WorldName[]", which becomes the empty-class extra of the error
      // broadcast.
      EmptyResponseException ere = new EmptyResponseException(WorldName[].class.getSimpleName());
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      // The static list fills the store here only when firstRun is set or absent, since it
      // defaults to true; the exception is thrown in both cases.
      if (prefs.getBoolean("firstRun", true)) {
        //On the first run, use the static list that is shipped with the app.
        WorldName[] staticNames = loadStaticWorldNames();
        mDatastore.addWorldNames(Arrays.asList(staticNames));
        Timber.w("World names loaded from static cache");

        ere.setRecovered(true);
      }

      throw ere;
    }

    mDatastore.addWorldNames(worldNames);
    Timber.d("World names updated");
  }

  /**
   * Any error falls back to the static list, whether or not this is the first run. The error is
   * still broadcast, and the request then counts as done.
   */
  private void onWorldNamesError(Throwable error) {
    //In case of error, just use the static list
    onWorldNamesRetrieved(Arrays.asList(loadStaticWorldNames()));
    // Runs after the fallback, so the broadcast carries the original error.
    onError(error);
  }

  private void onObjectivesRetrieved(List<ObjectiveInfo> objectives) {
    if (objectives.size() == 0) {
      // This takes the same route to onError, but with no fallback and never marked recovered, so
      // the broadcast reports recovered as false.
      throw new EmptyResponseException("Objectives");
    }
    mDatastore.addObjectives(objectives);
    Timber.d("Objective names updated");
  }

  private void syncMatchDetails() {
    Timber.d("Starting Match details sync");
    mRequestsInFlight.incrementAndGet();
    mApi.getMatchForWorld(mWorldId)
        .retryWhen(new ApiRetryFunc(MAX_RETRIES, INITIAL_RETRY_DELAY))
        .subscribeOn(Schedulers.io())
        .subscribe(this::onMatchDetailsRetrieved,
                   this::onError,
                   this::onCallComplete);
  }

  private void onMatchDetailsRetrieved(Match match) {
    // Stamped with wall-clock milliseconds before storing and broadcasting, so the store, the
    // receivers and the widgets all see the same time.
    match.setSyncTime(System.currentTimeMillis());
    mDatastore.setMatchDetails(match);

    Intent intent = new Intent(BROADCAST_NEW_MATCH_DETAILS);
    intent.putExtra(BROADCAST_EXTRA_DETAILS, match);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    Timber.d("Match details updated");

    updateWidgets(match);

    Bundle params = new Bundle();
    // A blocking lookup that runs on the I/O thread that delivered the match, since no observeOn
    // is set.
    params.putString("world", mDatastore.getWorldNameBlocking(mWorldId));
    mFirebaseAnalytics.logEvent("retrieved_details", params);
  }

  private void onError(Throwable error) {
    Intent intent = new Intent(BROADCAST_SYNC_ERROR);

    // Only empty responses add the recovered and type extras. Network errors also send the
    // no-connection broadcast before the sync error. A failed request then counts as done.
    if (error instanceof EmptyResponseException) {
      EmptyResponseException ere = (EmptyResponseException)error;
      intent.putExtra(BROADCAST_EXTRA_ERROR_RECOVERED, ere.didRecover());
      intent.putExtra(BROADCAST_EXTRA_ERROR_EMPTY_CLASS, ere.getExpectedType());
    } else if (error instanceof RetrofitError) {
      RetrofitError retrofitError = (RetrofitError)error;
      if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
        onConnectionError();
      }
      logRetrofitError(retrofitError);
    }

    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    onCallComplete();
  }

  private void onCallComplete() {
    // Finish only when the last count is released. For example, a full sync goes 4, 3, 2, 1, 0
    // and broadcasts once.
    if (mRequestsInFlight.decrementAndGet() == 0) {
      Timber.d("Sync finished");
      sHasRunningInstance = false;
      Intent localIntent = new Intent(BROADCAST_SYNC_FINISHED);
      LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

      // Elapsed milliseconds since onHandleIntent recorded the start time.
      long time = new Date().getTime() - mSyncStartTime.getTime();
      String type = TRACKER_SYNC_NAMES[mSyncType];
      // For example, type 0 with no matchId extra is logged as "meta", while type 0 with a matchId
      // is logged as "full".
      if (mSyncType == SYNC_TYPE_FULL && mMatchId == null) {
        type = "meta";
      }

      Bundle params = new Bundle();
      params.putString("sync_type", type);
      params.putLong("value", time);
      mFirebaseAnalytics.logEvent("sync", params);

      Timber.d("Sync time: " + time + "\t Type: " + type);
    }
  }

  private void onConnectionError() {
    Intent localIntent = new Intent(BROADCAST_SYNC_NO_CONN);
    LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    Timber.d("No connection during sync");
  }

  private void updateWidgets(Match match) {
    AppWidgetManager wm = AppWidgetManager.getInstance(this);
    // Empty arrays mean no widget of that kind is placed, and that renderer is skipped.
    int[] scoreIds = wm.getAppWidgetIds(new ComponentName(this, ScoresWidget.class));
    int[] incomeIds = wm.getAppWidgetIds(new ComponentName(this, IncomeWidget.class));

    if ((scoreIds.length > 0 || incomeIds.length > 0) && mWorldId == 0) {
      // If this call was not made in reaction to a specific world broadcasting updated details
      // we need to get the world ID from preferences.
      mWorldId = Settings.getWorldId(this);
    }

    if (scoreIds.length > 0) {
      // Only the score renderer takes the world ID.
      RemoteViews rv = ScoreWidgetRenderer.render(this, match, mWorldId);
      wm.updateAppWidget(scoreIds, rv);
    }

    if (incomeIds.length > 0) {
      RemoteViews rv = IncomeWidgetRenderer.render(this, match);
      wm.updateAppWidget(incomeIds, rv);
    }
  }

  private WorldName[] loadStaticWorldNames() {
    String json;
    try {
      InputStream is = getAssets().open("world_names.json");
      // The whole asset is read in one call into a buffer sized by available(), then decoded as
      // UTF-8.
      byte[] buffer = new byte[is.available()];
      is.read(buffer);
      is.close();
      json = new String(buffer, "UTF-8");
    } catch (IOException e) {
      // Returns null instead of throwing when the asset cannot be read.
      return null;
    }

    return new Gson().fromJson(json, WorldName[].class);
  }

  public static boolean hasRunningInstance() {
    return sHasRunningInstance;
  }

  /**
   * A non-static inner class that carries the expected type name and whether a fallback filled the
   * store; onError reads both for the broadcast extras.
   */
  public class EmptyResponseException
      extends RuntimeException {

    private static final long serialVersionUID = 0x00000001L;

    private String mExpectedType;
    private boolean mRecovered;

    public EmptyResponseException(String expectedType) {
      mExpectedType = expectedType;
    }

    @Override
    public String getMessage() {
      // For example, the objectives case gives
      // "com.oblatec.gw2.wvw.api.SyncService.EmptyResponseException: Objectives empty."
      return getClass().getCanonicalName() + ": " + mExpectedType + " empty.";
    }

    protected void setRecovered(boolean recovered) {
      mRecovered = recovered;
    }

    public boolean didRecover() {
      return mRecovered;
    }

    public String getExpectedType() {
      return mExpectedType;
    }
  }
}
