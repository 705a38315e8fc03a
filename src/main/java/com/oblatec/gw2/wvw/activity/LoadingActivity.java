/*
 * Startup screen that prepares data and then opens ScoresActivity. On a first run, or when the
 * saved version code is older than VERSION_CODE, it starts a full SyncService sync and waits for
 * local broadcasts. Otherwise it prefetches the cache from the datastore and moves on whether that
 * succeeds or fails. Errors show a dialog, and mErrorEncountered ensures that only one is shown
 * and that a later sync_finished does not also open the main screen. The dialog buttons then
 * either finish this activity or continue to the main screen.
 */
package com.oblatec.gw2.wvw.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblatec.gw2.wvw.R;
import com.oblatec.gw2.wvw.api.SyncService;
import com.oblatec.gw2.wvw.api.model.WorldName;
import com.oblatec.gw2.wvw.data.cache.CacheAssistant;
import com.oblatec.gw2.wvw.data.storage.Datastore;
import com.oblatec.gw2.wvw.dialogs.AlertDialogFragment;
import com.oblatec.gw2.wvw.helpers.Settings;

import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class LoadingActivity extends AppCompatActivity implements AlertDialogFragment.AlertDialogListener {

    private static final String DIALOG_TAG_CONN_ERROR = "connection_error";
    private static final String DIALOG_TAG_API_ERROR = "api_error";
    private static final String DIALOG_TAG_EMPTY_WARNING = "empty_warning";

    private BroadcastReceiver mMessageReceiver;

    /**
     * True until a full sync finishes without error; it is read on each onStart.
     */
    private boolean mIsFirstRun;
    /**
     * Set on the first error of any kind and never cleared in this instance.
     */
    private boolean mErrorEncountered;

    private SharedPreferences mPreferences;

    public static final String PREF_KEY_FIRST_RUN = "firstRun";
    public static final String PREF_KEY_LAST_KNOWN_VERSION_CODE = "lastKnownVersionCode";
    /** Saved by startMain and compared by appUpdateNeedsRefresh, so both use this one value. */
    private static final int VERSION_CODE = 52;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        setSupportActionBar((Toolbar)findViewById(R.id.actionbar));
    }

    @Override
    public void onStart(){
        super.onStart();
        // Registered before the sync below is started, so none of its broadcasts can arrive before
        // a receiver exists.
        initBroadcastReceiver();

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        mIsFirstRun = mPreferences.getBoolean(PREF_KEY_FIRST_RUN, true);

        // Example: a returning user whose saved version code equals VERSION_CODE takes the
        // prefetch path, while a first run or an older saved code takes the full sync.
        if (!mIsFirstRun && !appUpdateNeedsRefresh()){
            CacheAssistant assistant = new CacheAssistant();
            assistant.prefetchCache(this, Datastore.getDatastore(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            ignored -> startMain(), // onNext
                            e -> startMain() // onError
                    );
        } else {
            Timber.d("Performing full refresh");
            Intent i = new Intent(this, SyncService.class);
            i.putExtra(SyncService.ARG_SYNC_TYPE, SyncService.SYNC_TYPE_FULL);
            // Saved before starting, so BaseDataActivity's one-day check counts from this sync.
            Settings.setLastCacheRefresh(this, new Date().getTime());
            startService(i);
        }
    }

    /**
     * A missing value reads as 0, which is below VERSION_CODE, so an install that never saved one
     * counts as needing a refresh.
     */
    private boolean appUpdateNeedsRefresh(){
        int storedVersionCode = mPreferences.getInt(PREF_KEY_LAST_KNOWN_VERSION_CODE, 0);
        return storedVersionCode < VERSION_CODE;
    }

    @Override
    public void onStop(){
        super.onStop();
        // Pairs with the registration in onStart, so broadcasts are handled only while the screen
        // is started.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * One receiver is registered for four actions, and the switch tells them apart.
     */
    private void initBroadcastReceiver(){
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()){
                    case "sync_error":
                        Bundle extras = intent.getExtras();
                        // Only a recovered error whose empty data was the world-name array counts
                        // as a warning. For example, error_recovered true with error_empty_class
                        // "WorldName[]" shows the warning, and any other combination counts as an
                        // API error. The warning's button continues to the main screen through
                        // onButtonClicked.
                        if (extras != null && extras.getBoolean("error_recovered", false)
                                && extras.getString("error_empty_class", "")
                                    .equals(WorldName[].class.getSimpleName())){
                            AlertDialogFragment.newInstance(R.string.dialog_world_names_recovered_title,
                                    R.string.dialog_wolrd_names_recovered_msg, R.string.dialog_ok)
                                    .show(getSupportFragmentManager(), DIALOG_TAG_EMPTY_WARNING, LoadingActivity.this);
                            // Set so that the later sync_finished neither clears the first-run
                            // flag nor opens the main screen a second time.
                            mErrorEncountered = true;
                        } else {
                            onApiError();
                        }
                        break;
                    case "no_conn":
                        onConnectionError();
                        break;
                    case "sync_finished":
                        // The first-run flag is cleared only after an error-free sync; after an
                        // error, the next launch repeats the full sync.
                        if (mIsFirstRun && !mErrorEncountered){
                            PreferenceManager.getDefaultSharedPreferences(LoadingActivity.this)
                                    .edit()
                                    .putBoolean(PREF_KEY_FIRST_RUN, false)
                                    .apply();
                        }
                        if (!mErrorEncountered)
                            startMain();
                        break;
                    // A cancelled sync still continues to the main screen.
                    case "sync_canceled":
                        startMain();
                        break;
                }
            }
        };
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(mMessageReceiver, new IntentFilter("sync_finished"));
        manager.registerReceiver(mMessageReceiver, new IntentFilter("sync_error"));
        manager.registerReceiver(mMessageReceiver, new IntentFilter("no_conn"));
        manager.registerReceiver(mMessageReceiver, new IntentFilter("sync_canceled"));
    }

    /**
     * Saving the version code makes appUpdateNeedsRefresh return false next time; finish removes
     * this screen from the back stack.
     */
    private void startMain(){
        mPreferences.edit()
            .putInt(PREF_KEY_LAST_KNOWN_VERSION_CODE, VERSION_CODE)
            .apply();

        Intent main = new Intent(LoadingActivity.this, ScoresActivity.class);
        startActivity(main);
        finish();
    }

    public void onConnectionError(){

        // Only the first error shows a dialog; later ones are ignored.
        if (mErrorEncountered) return;

        mErrorEncountered = true;

        AlertDialogFragment.newInstance(
                R.string.dialog_conn_error_title,
                R.string.dialog_conn_error_msg,
                R.string.dialog_ok)
                .show(getSupportFragmentManager(), DIALOG_TAG_CONN_ERROR, this);
    }

    public void onApiError(){

        if (mErrorEncountered) return;

        mErrorEncountered = true;

        AlertDialogFragment.newInstance(
                R.string.dialog_refresh_error_title,
                R.string.dialog_refresh_error_msg,
                R.string.dialog_ok)
                .show(getSupportFragmentManager(), DIALOG_TAG_API_ERROR, this);
    }

    @Override
    public void onButtonClicked(String dialogTag, AlertDialogFragment.ButtonType button) {
        switch (dialogTag){
            case DIALOG_TAG_CONN_ERROR:
            case DIALOG_TAG_API_ERROR:
                // exit
                finish();
                break;
            case DIALOG_TAG_EMPTY_WARNING:
                startMain();
                break;
            default:
                break;
        }
    }
}
