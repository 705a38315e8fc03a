/*
 * Runs the navigation drawer shared by the app's screens: it inflates a NavigationView whose
 * header shows the player's world and the two opposing sides, and turns menu taps into activity
 * launches. Menu selections are queued on a Handler and run after a short delay while the drawer
 * closes, so only the last tap in that window is acted on. The host activity must call setup()
 * once its layout exists, because the drawer and container views are looked up there. Between
 * onStart and onStop an ApiBroadcastReceiver delivers match details, and each delivery starts
 * three name lookups whose subscriptions are cancelled together in onStop.
 */
package com.oblatec.gw2.wvw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.oblatec.gw2.wvw.R;
import com.oblatec.gw2.wvw.WvwApplication;
import com.oblatec.gw2.wvw.activity.BaseDataActivity;
import com.oblatec.gw2.wvw.activity.MapsActivity;
import com.oblatec.gw2.wvw.activity.MatchupsActivity;
import com.oblatec.gw2.wvw.activity.ScoresActivity;
import com.oblatec.gw2.wvw.activity.SettingsActivity;
import com.oblatec.gw2.wvw.api.model.Match;
import com.oblatec.gw2.wvw.data.RxWorldNameProvider;
import com.oblatec.gw2.wvw.data.broadcast.ApiBroadcastReceiver;
import com.oblatec.gw2.wvw.data.broadcast.ApiDataListener;
import com.oblatec.gw2.wvw.data.cache.InMemoryCache;
import com.oblatec.gw2.wvw.data.storage.Datastore;
import com.oblatec.gw2.wvw.helpers.Settings;
import com.oblatec.gw2.wvw.widgets.WorldNameBadge;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class NavigationFragment extends Fragment implements ApiDataListener {

    /**
     * Delay in milliseconds before a selected navigation item is acted upon.
     */
    private static final int TRANSITION_DELAY = 250;

    /**
     * The drawer's child view that holds this fragment; set by setup() and used to open and close
     * that specific drawer.
     */
    private View mContainerView;

    /**
     * These six views live in the navigation header, not the menu, and are filled by ButterKnife
     * in onCreateView; they stay null until then.
     */
    @BindView(R.id.current_world_badge) WorldNameBadge mCurrentWorldBadge;
    @BindView(R.id.other_world1_badge) WorldNameBadge mOtherWorld1Badge;
    @BindView(R.id.other_world2_badge) WorldNameBadge mOtherWorld2Badge;
    @BindView(R.id.current_world) TextView mCurrentWorldName;
    @BindView(R.id.other_world1) TextView mOtherWorld1Name;
    @BindView(R.id.other_world2) TextView mOtherWorld2Name;

    /**
     * Null until setup() runs; the item listener checks for that before closing the drawer.
     */
    private DrawerLayout mNavDrawer;
    private NavigationView mNavView;
    private FirebaseAnalytics analytics;

    private RxWorldNameProvider mNamesProvider;
    /**
     * Bound to the looper of the thread that constructs the fragment, so delayed navigation runs
     * there; its queue holds at most the latest pending selection, since the listener clears it
     * before each post.
     */
    private Handler mDrawerHandler = new Handler();
    private ApiBroadcastReceiver mReceiver;
    /**
     * Replaced with a new instance in each onStart, because an unsubscribed CompositeSubscription
     * immediately cancels anything added to it later.
     */
    private CompositeSubscription mSubscriptions;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Required for onOptionsItemSelected to receive the home button press that opens the
        // drawer.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Datastore ds = Datastore.getDatastore(getActivity());
        // Shared by all three name lookups in onMatchDetailsReceived.
        mNamesProvider = new RxWorldNameProvider(ds);
        analytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mNavView = (NavigationView)inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Binds against the header view, since the annotated fields and click targets are declared
        // in navigation_header rather than in the drawer layout.
        ButterKnife.bind(this, mNavView.inflateHeaderView(R.layout.navigation_header));

        // Stagger the navigation calls with very slight delays and close the drawer
        mNavView.setNavigationItemSelectedListener(
                (item) -> {
                    // Clearing pending callbacks first means two taps within 250 ms, say Maps then
                    // Settings, open only Settings.
                    mDrawerHandler.removeCallbacksAndMessages(null);
                    mDrawerHandler.postDelayed(() -> onNavItemClicked(item), TRANSITION_DELAY);

                    if (mNavDrawer != null) {
                        mNavDrawer.closeDrawer(mContainerView);
                    }
                    // Returning true tells the NavigationView to show the tapped item as selected.
                    return true;
                });

        return mNavView;
    }

    @Override public void onStart() {
        super.onStart();
        mSubscriptions = new CompositeSubscription();

        // Registered only between onStart and onStop, so match callbacks arrive while
        // mSubscriptions is live; it is started after the composite exists.
        mReceiver = new ApiBroadcastReceiver(this, null);
        mReceiver.start(getActivity());
    }

    @Override public void onResume() {
        super.onResume();

        // TODO: Move this
        // Highlight the correct nav drawer item.
        if (getActivity() instanceof ScoresActivity) {
            mNavView.getMenu().findItem(R.id.nav_item_scores).setChecked(true);
        } else if (getActivity() instanceof MapsActivity) {
            mNavView.getMenu().findItem(R.id.nav_item_maps).setChecked(true);
        } else if (getActivity() instanceof MatchupsActivity) {
            mNavView.getMenu().findItem(R.id.nav_item_matchups).setChecked(true);
        }

        // Shows the last known match at once instead of waiting for the next broadcast; this
        // relies on onStart having already created mSubscriptions.
        Match cachedMatch = InMemoryCache.getInstance().getCachedMatchDetails();
        if (cachedMatch != null) {
            onMatchDetailsReceived(cachedMatch);
        }
    }

    @Override public void onStop() {
        super.onStop();
        // The receiver is stopped before unsubscribing, so no new lookups are added to the
        // composite being torn down.
        mReceiver.stop();
        mReceiver = null;
        mSubscriptions.unsubscribe();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Passes the destroyed fragment to the reference watcher obtained from the application.
        WvwApplication.getRefWatcher(getActivity()).watch(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // mNavDrawer comes from setup(), so the host must have called it before the home
            // button can be pressed.
            mNavDrawer.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     */
    public void setup() {
        // Both ids are looked up in the host activity's layout, so this must run after the
        // activity has set its content view and attached this fragment.
        mContainerView = getActivity().findViewById(R.id.navigation_drawer);
        mNavDrawer = (DrawerLayout)getActivity().findViewById(R.id.drawer_layout);

        mNavDrawer.setStatusBarBackground(R.color.primary_dark);

        AppCompatActivity activity = (AppCompatActivity)getActivity();

        // The home button is turned into a menu icon only when the activity has a support action
        // bar.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        }

        // TODO: See if I can integrate this some other way.
        if (!Settings.hasShownNav(getActivity())) {
            // First-run hint: the drawer opens by itself once, and the stored flag keeps it closed
            // on later launches.
            mNavDrawer.openDrawer(mContainerView);
            Settings.setHasShownNav(getActivity(), true);
        }
    }

    @OnClick(R.id.header_container)
    void onHeaderContainerClicked() {

    }

    @OnClick(R.id.worlds_container)
    void onWorldsContainerClicked() {
        // Logs the event with no parameters, then asks the host to show its world picker; the cast
        // means the host must be a BaseDataActivity.
        analytics.logEvent("select_world", null);
        ((BaseDataActivity)getActivity()).showSelectWorldDialog();
    }

    private void onNavItemClicked(MenuItem nav_item) {
        // The callback runs 250 ms after the tap, by which time the fragment may have been
        // detached from its activity.
        if (getActivity() == null) {
            return;
        }

        Class c;
        int flags = 0;
        switch (nav_item.getItemId()) {
            case R.id.nav_item_scores:
                c = ScoresActivity.class;
                // Returning to Scores clears the activities stacked above an existing Scores
                // instance instead of adding another one on top.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
                break;
            case R.id.nav_item_maps:
                c = MapsActivity.class;
                break;
            case R.id.nav_item_matchups:
                c = MatchupsActivity.class;
                break;
            case R.id.nav_item_settings:
                c = SettingsActivity.class;
                break;
            default:
                // Every menu id must be handled here; an id added to the menu without a case
                // crashes on selection.
                throw new RuntimeException("Unknown navigation selection");
        }

        // Compares exact classes, so selecting the screen already shown does nothing.
        if (getActivity().getClass() == c) {
            // Don't keep starting the same activity. Short-circuit here.
            return;
        }

        Intent intent = new Intent(getActivity(), c);
        if (flags != 0) {
            intent.addFlags(flags);
        }
        startActivity(intent);
    }

    /**
     * Callback that is made when match details are read and updated in the {@link InMemoryCache}.
     */
    @Override
    public void onMatchDetailsReceived(@NonNull Match match) {
        int[] ourWorlds;
        int[] worldsAgainst1;
        int[] worldsAgainst2;
        // Picks the side by testing red, then blue; a world found in neither is shown as green.
        // For a world on blue, the current badge turns blue and the other two badges show red,
        // then green.
        int myWorldId = Settings.getWorldId(getActivity());

        // TODO: Try to cut down on how much copy-paste/repeated code there is!
        if (match.isWorldInMatchRed(myWorldId)) {
            // Red team
            ourWorlds = match.all_worlds.red;
            worldsAgainst1 = match.all_worlds.blue;
            worldsAgainst2 = match.all_worlds.green;

            mCurrentWorldBadge.setColor(R.color.wvw_world_red);
            mOtherWorld1Badge.setColor(R.color.wvw_world_blue);
            mOtherWorld2Badge.setColor(R.color.wvw_world_green);
        } else if (match.isWorldInMatchBlue(myWorldId)) {
            // Blue team
            ourWorlds = match.all_worlds.blue;
            worldsAgainst1 = match.all_worlds.red;
            worldsAgainst2 = match.all_worlds.green;

            mCurrentWorldBadge.setColor(R.color.wvw_world_blue);
            mOtherWorld1Badge.setColor(R.color.wvw_world_red);
            mOtherWorld2Badge.setColor(R.color.wvw_world_green);
        } else {
            // Green team
            ourWorlds = match.all_worlds.green;
            worldsAgainst1 = match.all_worlds.red;
            worldsAgainst2 = match.all_worlds.blue;

            mCurrentWorldBadge.setColor(R.color.wvw_world_green);
            mOtherWorld1Badge.setColor(R.color.wvw_world_red);
            mOtherWorld2Badge.setColor(R.color.wvw_world_blue);
        }

        // Each of the three pipelines emits one name per world id, gathers them into a list and
        // joins them, so ids named A and B show as "A, B". Lookups run on the io scheduler and
        // results are applied on the main thread, where view updates must happen; on error the
        // text and badge show the unknown-world string.
        Subscription namesSub1 = mNamesProvider
                .getNamesForWorlds(ourWorlds)
                .toList()
                .map(names -> TextUtils.join(", ", names))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        string -> {
                            mCurrentWorldName.setText(string);
                            mCurrentWorldBadge.setWorldName(string);
                        },
                        (err) -> {
                            mCurrentWorldName.setText(R.string.world_name_unknown);
                            mCurrentWorldBadge.setWorldName(getString(R.string.world_name_unknown));
                        }
                );

        Subscription namesSub2 = mNamesProvider
                .getNamesForWorlds(worldsAgainst1)
                .toList()
                .map(names -> TextUtils.join(", ", names))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        string -> {
                            mOtherWorld1Name.setText(string);
                            mOtherWorld1Badge.setWorldName(string);
                        },
                        (err) -> {
                            mOtherWorld1Name.setText(R.string.world_name_unknown);
                            mOtherWorld1Badge.setWorldName(getString(R.string.world_name_unknown));
                        }
                );

        Subscription namesSub3 = mNamesProvider
                .getNamesForWorlds(worldsAgainst2)
                .toList()
                .map(names -> TextUtils.join(", ", names))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        string -> {
                            mOtherWorld2Name.setText(string);
                            mOtherWorld2Badge.setWorldName(string);
                        },
                        (err) -> {
                            mOtherWorld2Name.setText(R.string.world_name_unknown);
                            mOtherWorld2Badge.setWorldName(getString(R.string.world_name_unknown));
                        }
                );

        // Tracked so onStop cancels any lookup still running and no result reaches the views of a
        // stopped fragment.
        mSubscriptions.add(namesSub1);
        mSubscriptions.add(namesSub2);
        mSubscriptions.add(namesSub3);
    }
}
