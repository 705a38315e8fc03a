/*
 * Lists the current matchups for one world region, chosen through the argument given to
 * newInstance. All matches are fetched from the API, RxMatchesParser narrows them to the region on
 * an io thread, and the result replaces the adapter's contents. onStart fetches only while the
 * adapter is empty; the refresh menu item fetches every time. Both show the activity's refresh
 * progress, which a result or an error hides. Every request joins a CompositeSubscription created
 * in onStart and unsubscribed in onStop.
 */
package com.oblatec.gw2.wvw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.oblatec.gw2.wvw.R;
import com.oblatec.gw2.wvw.WvwApplication;
import com.oblatec.gw2.wvw.activity.BaseDataActivity;
import com.oblatec.gw2.wvw.adapter.MatchupAdapter;
import com.oblatec.gw2.wvw.api.Gw2Api;
import com.oblatec.gw2.wvw.api.model.Match;
import com.oblatec.gw2.wvw.data.RxMatchesParser;
import com.oblatec.gw2.wvw.data.storage.Datastore;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MatchupsFragment extends Fragment
{
  /** World region that the world belongs to. */
  public static final int REGION_NA = 1;
  public static final int REGION_EU = 2;

  private static final String ARG_REGION = "region";

  private Gw2Api mApi;
  private CompositeSubscription mSubscriptions;

  private MatchupAdapter mAdapter;
  private RxMatchesParser mMatchesParser;
  /**
   * One of the region constants, read from the arguments in onCreate and passed to the parser.
   */
  private int mRegion;
  private FirebaseAnalytics analytics;

  /**
   * Storing the region in the arguments means it survives when the framework recreates the
   * fragment.
   */
  public static MatchupsFragment newInstance(int whichRegion)
  {
    Bundle args = new Bundle();
    args.putInt(ARG_REGION, whichRegion);

    MatchupsFragment fragment = new MatchupsFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    analytics = FirebaseAnalytics.getInstance(getContext());

    // Needed for onOptionsItemSelected to receive the refresh item.
    setHasOptionsMenu(true);

    mApi = WvwApplication.get(getContext()).component().gw2Api();

    Datastore datastore = Datastore.getDatastore(getActivity());
    mMatchesParser = new RxMatchesParser(datastore);
    // Use an empty list to avoid null adapters until we have data
    mAdapter = new MatchupAdapter(getActivity(), new ArrayList<>(0));
    mRegion = getArguments().getInt(ARG_REGION);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(R.layout.fragment_matchups, container, false);
    ListView matchupList = rootView.findViewById(R.id.match_list);
    matchupList.setAdapter(mAdapter);
    return rootView;
  }

  @Override
  public void onStart()
  {
    super.onStart();

    mSubscriptions = new CompositeSubscription();
    // The adapter outlives the view, so a filled list is kept on restart, and only a refresh
    // fetches again.
    if (mAdapter.getCount() == 0)
    {
      ((BaseDataActivity)getActivity()).showRefreshProgress();
      // Results and errors come back on the main thread, since the error handler touches views.
      // Parsing is moved to io in onNewMatches.
      Subscription subscription = mApi.getAllMatches()
                                      .observeOn(AndroidSchedulers.mainThread())
                                      .subscribe(this::onNewMatches, this::onMatchupsLoadError);
      mSubscriptions.add(subscription);
    }
  }

  @Override
  public void onStop()
  {
    super.onStop();
    // Once unsubscribed, the composite at once unsubscribes anything added to it; the next onStart
    // makes a new one.
    mSubscriptions.unsubscribe();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    WvwApplication.getRefWatcher(getActivity()).watch(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    if (itemId == R.id.menu_refresh)
    {
      analytics.logEvent("refresh",null);
      ((BaseDataActivity)getActivity()).showRefreshProgress();

      // Fetches even when data is shown; the parser callback clears the adapter first, so the list
      // is replaced, not extended.
      Subscription subscription = mApi.getAllMatches()
                                      .observeOn(AndroidSchedulers.mainThread())
                                      .subscribe(this::onNewMatches, this::onMatchupsLoadError);
      mSubscriptions.add(subscription);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void onNewMatches(List<Match> matches)
  {
    // The API result arrives on the main thread; subscribeOn moves parsing to io, and the parsed
    // list returns to the main thread to update the adapter.
    Subscription subscription = mMatchesParser.getMatchupsForRegion(matches, mRegion)
                                             .subscribeOn(Schedulers.io())
                                             .observeOn(AndroidSchedulers.mainThread())
                                             .subscribe(parsedList -> {
                                               ((BaseDataActivity)getActivity()).hideRefreshProgress();
                                               mAdapter.clear();
                                               mAdapter.addAll(parsedList);
                                             }, this::onMatchupsLoadError);
    mSubscriptions.add(subscription);
  }

  private void onMatchupsLoadError(Throwable t)
  {
    ((BaseDataActivity)getActivity()).hideRefreshProgress();
    // The adapter keeps its previous contents, so a failed refresh leaves the old list visible.
    Toast.makeText(getActivity(), R.string.matchups_load_error, Toast.LENGTH_LONG).show();
  }
}
