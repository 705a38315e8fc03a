/*
 * Base activity for the data screens: it keeps the chosen world, decides when to ask SyncService
 * for a full sync or a match-details sync, runs an optional auto-refresh timer, and shows sync
 * progress and errors in the action bar and in dialogs. onStart resolves the world, asking for one
 * if none is saved, flags a full refresh when one is due and refreshes missing or stale cached
 * match data. onStop cancels the subscriptions, the receiver and the timer. Each sync goes
 * refreshData → onMatchLoadedForRefresh → startService, and the listener callbacks hide the
 * progress again. Subclasses must set their layout and then call setupViews in onCreate.
 */
package com.oblatec.gw2.wvw.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.oblatec.gw2.wvw.R;
import com.oblatec.gw2.wvw.api.SyncService;
import com.oblatec.gw2.wvw.api.model.Match;
import com.oblatec.gw2.wvw.data.MatchUtil;
import com.oblatec.gw2.wvw.data.broadcast.ApiBroadcastReceiver;
import com.oblatec.gw2.wvw.data.broadcast.ApiDataListener;
import com.oblatec.gw2.wvw.data.broadcast.ApiEventListener;
import com.oblatec.gw2.wvw.data.cache.InMemoryCache;
import com.oblatec.gw2.wvw.data.storage.Datastore;
import com.oblatec.gw2.wvw.dialogs.AlertDialogFragment;
import com.oblatec.gw2.wvw.dialogs.WorldChooserFragment;
import com.oblatec.gw2.wvw.fragment.NavigationFragment;
import com.oblatec.gw2.wvw.helpers.Settings;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public abstract class BaseDataActivity extends AppCompatActivity implements WorldChooserFragment.WorldSelectedListener,
        SharedPreferences.OnSharedPreferenceChangeListener, ApiDataListener, ApiEventListener {

    /**
     * Default auto-refresh interval in milliseconds: 5 × 60 × 1000 = 300000, which is five
     * minutes.
     */
    private static final long DEFAULT_REFRESH = 5 * 60 * 1000;
    private static final String DIALOG_TAG_SELECT_WORLD = "select_world";
    private static final String DIALOG_TAG_CONN_ERROR = "connection_error";
    private static final String DIALOG_TAG_API_ERROR = "api_error";

    private Datastore mDatastore;
    private InMemoryCache mCache;
    private ApiBroadcastReceiver mReceiver;
    /**
     * True only between onStart and onStop; error dialogs are shown only while it is set.
     */
    private boolean mStarted;

    /**
     * Recreated by each startRefreshTimer call, because a cancelled java.util.Timer cannot
     * schedule tasks again.
     */
    private Timer mTimer;
    private MenuItem mRefresh;
    /**
     * Whether a sync is in progress; it drives the progress view and hides the refresh menu item.
     */
    private boolean mRefreshing;
    private View refreshingView;
    /**
     * Auto-refresh period in milliseconds, read from preferences.
     */
    private long mRefreshRate;
    private boolean mAutoRefreshEnabled;
    /**
     * Set when the next sync should be full rather than match-details only; cleared when that sync
     * is started.
     */
    private boolean mNeedsFullRefresh;

    private CompositeSubscription mSubscriptions;

    /**
     * Last world passed to onWorldSelected, 0 until then, and sent with every sync request.
     */
    private int mWorldId;

    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        // Zero animations suppress the transition animation when moving between these screens.
        overridePendingTransition(0,0);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        pref.registerOnSharedPreferenceChangeListener(this);
        mAutoRefreshEnabled = pref.getBoolean("pref_key_auto_refresh", false);

        mRefreshRate = pref.getLong("pref_key_refresh_interval", DEFAULT_REFRESH);

        mDatastore = Datastore.getDatastore(this);
        mCache = InMemoryCache.getInstance();
        // The activity is both the data listener and the event listener for the receiver, which is
        // started in onStart and stopped in onStop.
        mReceiver = new ApiBroadcastReceiver(this, this);
        // Picks up a sync that is already running from an earlier screen, so the menu starts in
        // the progress state.
        mRefreshing = SyncService.hasRunningInstance();
    }

    /**
     * Must run after setContentView because it looks views up in the layout; the menu and the
     * progress methods use the refreshingView set here.
     */
    protected void setupViews(){
        setSupportActionBar((Toolbar)findViewById(R.id.actionbar));
        ((NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).setup();
        refreshingView = findViewById(R.id.actionbar_progress);
    }

    @Override
    protected void onStart(){
        super.onStart();

        // A new composite is made on each start, because one that was unsubscribed in onStop would
        // immediately unsubscribe anything added to it.
        mSubscriptions = new CompositeSubscription();

        mReceiver.start(this);

        int selectedWorld = Settings.getWorldId(this);
        // -1 means no world is saved; the chooser's result arrives in onWorldSelected.
        if (selectedWorld == -1){
            showSelectWorldDialog();
        } else {
            // Called with the saved world, it either restarts the timer (same world as before) or
            // checks the cached match against that world.
            onWorldSelected(selectedWorld);
            Match cachedMatch = mCache.getCachedMatchDetails();
            // Checked first, so a refresh started below is already a full one when it is due.
            checkNeedsCacheRefresh();
            // Example: with a 300000 ms rate, a cached match that MatchUtil judges stale against
            // five minutes triggers a refresh, and a recent one does not.
            if (cachedMatch == null || MatchUtil.isStale(cachedMatch, mRefreshRate)){
                refreshData();
            }
        }

        mStarted = true;
    }

    @Override
    protected void onResume(){
        super.onResume();
        invalidateOptionsMenu();
    }

    @Override
    public void onStop(){
        super.onStop();
        // Drops pending datastore loads so that their results cannot start a sync after the screen
        // is stopped.
        mSubscriptions.unsubscribe();
        mStarted = false;
        mRefreshing = false;
        mReceiver.stop();

        if (mTimer != null){
            Timber.d("Timers canceled (Activity stopped)");
            mTimer.cancel();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Pairs with the registration in onCreate.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.options_menu, menu);
        mRefresh = menu.findItem(R.id.menu_refresh);
        // Covers a sync that was already running when the menu is first built, as set in onCreate.
        if (mRefreshing){
            mRefresh.setVisible(false);
            refreshingView.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // Runs after each invalidateOptionsMenu call from the progress methods and from onResume.
        mRefresh.setVisible(!mRefreshing);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_refresh:
                analytics.logEvent("refresh", null);
                // The item is hidden while refreshing, so this path does without requestRefresh's
                // guard.
                refreshData();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Flags a full refresh when more than one day has passed since the last full sync, or when the
     * cached match has ended. Example: after a full sync at 10:00 on one day, the check flags at
     * 10:01 the next day but not at 09:59. It only sets the flag and never clears it.
     */
    private void checkNeedsCacheRefresh(){
        long lastCacheRefresh = Settings.getLastCacheRefresh(this);
        Calendar lastRefreshCal = Calendar.getInstance();
        lastRefreshCal.setTimeInMillis(lastCacheRefresh);
        lastRefreshCal.add(Calendar.DAY_OF_YEAR, 1);
        if (Calendar.getInstance().after(lastRefreshCal)){
            mNeedsFullRefresh = true;
        }

        Match m = mCache.getCachedMatchDetails();
        if (m != null && m.hasEnded()){
            mNeedsFullRefresh = true;
        }
    }


    /**
     * Returns without a dialog when the datastore holds no world names; the tag check keeps a
     * second chooser from stacking on one already shown.
     */
    public void showSelectWorldDialog(){
        SparseArray<String> validWorlds = mDatastore.getAllWorldNames();
        int currentWorld = Settings.getWorldId(this);
        if (validWorlds.size() == 0){
            return;
        }
        if (getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_SELECT_WORLD) == null){
            WorldChooserFragment fragment = WorldChooserFragment.newInstance(validWorlds, currentWorld);
            fragment.show(getSupportFragmentManager(), DIALOG_TAG_SELECT_WORLD);
        }
    }

    /**
     * Handles both a user's pick and the saved world passed in from onStart. The old timer is
     * always cancelled first. For an unchanged world only the timer restarts; otherwise a cached
     * match is reused only if it contains the new world.
     */
    @Override
    public void onWorldSelected(int worldId) {
        if (mTimer != null){
            Timber.d("Timers canceled (changing worlds)");
            mTimer.cancel();
        }
        if (mWorldId == worldId){
            startRefreshTimer();
            return;
        }

        mWorldId = worldId;

        Match m = mCache.getCachedMatchDetails();
        if (m != null && m.isWorldInMatch(mWorldId)){
            onMatchLoadedForNewWorld(m, worldId);
        } else {
            onMatchLoadedForNewWorld(null, worldId);
        }
    }

    /**
     * A null match means nothing cached fits this world, so a full sync is flagged. A refresh also
     * runs when the world differs from the saved one, which is then saved. For the saved world
     * from onStart with a fitting cached match, no refresh starts here.
     */
    private void onMatchLoadedForNewWorld(@Nullable Match m, int worldId){
        boolean refresh = false;
        if (m == null){
            mNeedsFullRefresh = true;
            refresh = true;
        }

        startRefreshTimer();

        if (Settings.getWorldId(this) != worldId){
            Settings.setWorldId(this, worldId);
            refresh = true;
        }

        if (refresh){
            refreshData();
        }
    }

    /**
     * Does nothing while auto-refresh is off. Timer tasks run on the timer's own thread, so
     * refreshData is posted to the UI thread, where it touches views.
     */
    private void startRefreshTimer(){
        if (!mAutoRefreshEnabled){
            return;
        }

        mTimer = new Timer();
        TimerTask doAsync = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(BaseDataActivity.this::refreshData);
            }
        };
        // A non-positive stored interval falls back to 30000 ms (30 seconds), and that value is
        // kept in the field.
        if (mRefreshRate <= 0){
            mRefreshRate = 30 * 1000;
        }
        mTimer.scheduleAtFixedRate(doAsync, mRefreshRate, mRefreshRate);
        Timber.d("Scheduled refresh for every " + mRefreshRate + "ms.");
    }

    /**
     * Skips the request while a sync is in progress, so callers cannot start overlapping syncs.
     */
    public void requestRefresh(){
        if (!mRefreshing){
            refreshData();
        }
    }

    /**
     * Shows progress first, then starts the sync. If no match is cached, it waits for the
     * datastore load and starts the sync whether that load succeeds or fails.
     */
    protected void refreshData(){
        Timber.d("Refreshing data");
        showRefreshProgress();

        if (mCache.getCachedMatchDetails() == null){
            Subscription s = mDatastore.getMatchDetailsAsync()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            this::onMatchLoadedForRefresh, // onNext
                            e -> onMatchLoadedForRefresh(null) // onError
                    );
            mSubscriptions.add(s);
        } else {
            onMatchLoadedForRefresh(null);
        }
    }

    /**
     * A full sync is asked for when a full refresh is flagged, and a match-details sync otherwise.
     * The flag is cleared and the time saved before starting, so the daily check counts from this
     * sync.
     */
    private void onMatchLoadedForRefresh(@Nullable Match m){
        final Intent i = new Intent(this, SyncService.class);
        if (mNeedsFullRefresh){
            mNeedsFullRefresh = false;
            Date d = new Date();

            Settings.setLastCacheRefresh(this, d.getTime());
            i.putExtra(SyncService.ARG_SYNC_TYPE, SyncService.SYNC_TYPE_FULL);
            // Both branches send mWorldId, so the service syncs for the current world.
            i.putExtra(SyncService.ARG_WORLD_ID, mWorldId);
        } else {
            i.putExtra(SyncService.ARG_SYNC_TYPE, SyncService.SYNC_TYPE_MATCH_DETAILS);
            i.putExtra(SyncService.ARG_WORLD_ID, mWorldId);
        }
        startService(i);
    }

    public void showRefreshProgress(){
        mRefreshing = true;
        refreshingView.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    public void hideRefreshProgress(){
        mRefreshing = false;
        refreshingView.setVisibility(View.GONE);
        invalidateOptionsMenu();
    }

    @Override
    public void onMatchDetailsReceived(@NonNull Match match) {
        hideRefreshProgress();
        // Caching the match lets the next onStart skip a refresh while the match is not stale.
        mCache.setCachedDetails(match);
    }

    @Override
    public void onNoConnection() {
        hideRefreshProgress();

        // The tag check prevents duplicate dialogs, and mStarted keeps them from being shown while
        // the activity is stopped.
        if (getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_CONN_ERROR) == null
                && mStarted){
            AlertDialogFragment.newInstance(
                    R.string.dialog_conn_error_title,
                    R.string.dialog_conn_error_msg,
                    R.string.dialog_ok)
                    .show(getSupportFragmentManager(), DIALOG_TAG_CONN_ERROR);
        }
    }

    @Override
    public void onSyncError() {
        hideRefreshProgress();

        // Same guard as onNoConnection, but with its own tag, so each error kind is checked
        // separately.
        if (getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_API_ERROR) == null
                && mStarted){
            AlertDialogFragment.newInstance(
                    R.string.dialog_refresh_error_title,
                    R.string.dialog_refresh_error_msg,
                    R.string.dialog_ok)
                    .show(getSupportFragmentManager(), DIALOG_TAG_API_ERROR);
        }
    }

    @Override
    public void onSyncFinished(){
        hideRefreshProgress();
    }

    @Override
    public void onSyncCanceled(){
        hideRefreshProgress();
    }

    /**
     * Only the two refresh keys are handled. Either change cancels the running timer; a new one is
     * scheduled the next time startRefreshTimer runs, for example from onWorldSelected in the next
     * onStart.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key){
       switch(key){
           case "pref_key_auto_refresh":
               if (mTimer != null){
                   Timber.d("Timers canceled (auto refresh disabled)");
                   mTimer.cancel();
               }
               mAutoRefreshEnabled = pref.getBoolean("pref_key_auto_refresh", false);
               // The interval is reread only when auto-refresh is turned on, since
               // startRefreshTimer ignores it otherwise.
               if (mAutoRefreshEnabled){
                   mRefreshRate = pref.getLong("pref_key_refresh_interval", DEFAULT_REFRESH);
               }
               break;
           case "pref_key_refresh_interval":
               if (mTimer != null){
                   Timber.d("Timers canceled (refresh rate changing)");
                   mTimer.cancel();
               }
               mRefreshRate = pref.getLong("pref_key_refresh_interval", DEFAULT_REFRESH);
               break;

       }
    }

}
