/*
 * Shows the current match's scoreboard: world names per side, point totals drawn as bars scaled
 * against the leader, and bloodlust counts, above a tabbed pager of per-map overviews. Data
 * arrives through onMatchDetailsReceived, called from the cached match when the view is built and
 * from an ApiBroadcastReceiver that runs between onStart and onStop. Each update starts name
 * lookups and datastore queries whose subscriptions go into one CompositeSubscription, which is
 * cancelled and dropped in onStop and recreated on the next onStart if needed.
 */
package com.oblatec.gw2.wvw.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.oblatec.gw2.wvw.R;
import com.oblatec.gw2.wvw.WvwApplication;
import com.oblatec.gw2.wvw.adapter.OverviewPagerAdapter;
import com.oblatec.gw2.wvw.api.model.Bonus;
import com.oblatec.gw2.wvw.api.model.MapType;
import com.oblatec.gw2.wvw.api.model.Match;
import com.oblatec.gw2.wvw.api.model.ObjectiveState;
import com.oblatec.gw2.wvw.data.RxWorldNameProvider;
import com.oblatec.gw2.wvw.data.broadcast.ApiBroadcastReceiver;
import com.oblatec.gw2.wvw.data.broadcast.ApiDataListener;
import com.oblatec.gw2.wvw.data.cache.InMemoryCache;
import com.oblatec.gw2.wvw.data.storage.Datastore;
import com.oblatec.gw2.wvw.view.SlidingTabLayout;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class ScoresFragment extends Fragment implements ApiDataListener {

  private TextView redWorldText;
  private TextView blueWorldText;
  private TextView greenWorldText;
  private TextView redScoreText;
  private TextView blueScoreText;
  private TextView greenScoreText;
  private ProgressBar redScoreView;
  private ProgressBar blueScoreView;
  private ProgressBar greenScoreView;
  private RatingBar redBloodlust;
  private RatingBar blueBloodlust;
  private RatingBar greenBloodlust;

  private ViewPager mPager;
  private OverviewPagerAdapter mAdapter;

  private RxWorldNameProvider mNamesProvider;
  private Datastore mDatastore;
  /**
   * Created once per fragment in onCreate, then started and stopped with each onStart and onStop
   * pair.
   */
  private ApiBroadcastReceiver mReceiver;
  /**
   * Null after onStop; prepopulate and onStart create it before any update needs it.
   */
  private CompositeSubscription mSubscriptions;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mDatastore = Datastore.getDatastore(getActivity());
    mReceiver = new ApiBroadcastReceiver(this, null);
    mNamesProvider = new RxWorldNameProvider(mDatastore);
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = layoutInflater.inflate(R.layout.fragment_scores, container, false);
    mPager = (ViewPager) rootView.findViewById(R.id.content_pager);

    // Uses the child fragment manager because the pager's pages are fragments nested in this one.
    mAdapter = new OverviewPagerAdapter(getChildFragmentManager());
    mPager.setAdapter(mAdapter);

    // Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
    // its PagerAdapter set.
    SlidingTabLayout slidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tab_strip);
    slidingTabLayout.setViewPager(mPager);
    // The adapter also supplies the tab colors.
    slidingTabLayout.setCustomTabColorizer(mAdapter);

    redScoreView = (ProgressBar) rootView.findViewById(R.id.scores_redBar);
    blueScoreView = (ProgressBar) rootView.findViewById(R.id.scores_blueBar);
    greenScoreView = (ProgressBar) rootView.findViewById(R.id.scores_greenBar);

    redWorldText = (TextView) rootView.findViewById(R.id.scores_redName);
    blueWorldText = (TextView) rootView.findViewById(R.id.scores_blueName);
    greenWorldText = (TextView) rootView.findViewById(R.id.scores_greenName);

    redScoreText = (TextView) rootView.findViewById(R.id.scores_redScore);
    blueScoreText = (TextView) rootView.findViewById(R.id.scores_blueScore);
    greenScoreText = (TextView) rootView.findViewById(R.id.scores_greenScore);

    redBloodlust = (RatingBar) rootView.findViewById(R.id.scores_redBloodlust);
    blueBloodlust = (RatingBar) rootView.findViewById(R.id.scores_blueBloodlust);
    greenBloodlust = (RatingBar) rootView.findViewById(R.id.scores_greenBloodlust);


    // TODO: Datastore
    prepopulate();

    return rootView;
  }

  @Override public void onStart() {
    super.onStart();
    // Keeps the composite made by prepopulate when onStart follows onCreateView, so subscriptions
    // from that first draw are still cancelled in onStop.
    if (mSubscriptions == null) {
      mSubscriptions = new CompositeSubscription();
    }

    mReceiver.start(getActivity());
  }

  @Override public void onStop() {
    super.onStop();

    mReceiver.stop();
    // Unsubscribing cancels pending name and bloodlust queries; the field is nulled because a
    // composite once unsubscribed cancels anything added later.
    mSubscriptions.unsubscribe();
    mSubscriptions = null;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    WvwApplication.getRefWatcher(getActivity()).watch(this);
  }

  private void prepopulate() {
    Match cachedMatch = InMemoryCache.getInstance().getCachedMatchDetails();
    // Created here because onCreateView runs before onStart, and a cached match drawn now needs
    // somewhere to keep its subscriptions; prepopulate is called after every view field is
    // assigned.
    mSubscriptions = new CompositeSubscription();

    if (cachedMatch != null) {
      onMatchDetailsReceived(cachedMatch);
    }
  }

  private void updateScores(Match newDetails) {

    int redScore = newDetails.scores.red;
    int blueScore = newDetails.scores.blue;
    int greenScore = newDetails.scores.green;

    // All three bars share the highest score as their maximum, so the leader's bar is full. With
    // red 300, blue 150 and green 75, the bars fill fully, halfway and a quarter.
    int maxScore = Math.max(Math.max(redScore, blueScore), greenScore);

    // "%,d" adds grouping separators from the default locale, so 12345 shows as 12,345 in English.
    redScoreText.setText(String.format("%,d", redScore));
    blueScoreText.setText(String.format("%,d", blueScore));
    greenScoreText.setText(String.format("%,d", greenScore));

    animateScoreBarUpdates(maxScore, redScore, blueScore, greenScore);

    // Each query counts the bloodlust bonuses held by one side and sets that count as the rating
    // bar's progress on the main thread; failures are only logged.
    mSubscriptions.add(
        mDatastore
            .getBonusCountAsync(Bonus.TYPE_BLOODLUST, ObjectiveState.OWNER_RED)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(redBloodlust::setProgress, ScoresFragment.this::onDatastoreError)
    );

    mSubscriptions.add(
        mDatastore
            .getBonusCountAsync(Bonus.TYPE_BLOODLUST, ObjectiveState.OWNER_BLUE)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(blueBloodlust::setProgress, ScoresFragment.this::onDatastoreError)
    );

    mSubscriptions.add(
        mDatastore
            .getBonusCountAsync(Bonus.TYPE_BLOODLUST, ObjectiveState.OWNER_GREEN)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(greenBloodlust::setProgress, ScoresFragment.this::onDatastoreError)
    );
  }

  private void onDatastoreError(Throwable err) {
    // TODO: Better error handling at the datastore
    Timber.e(err, "Datastore error");
  }

  private void animateScoreBarUpdates(int maxScore, int redScore, int blueScore, int greenScore) {
    AnimatorSet set = new AnimatorSet();
    // Each bar animates from its current max and progress to the new values at the same time, so
    // the scale and the fill change together rather than jumping.
    set.playTogether(
        ObjectAnimator.ofInt(redScoreView, "max", redScoreView.getMax(), maxScore),
        ObjectAnimator.ofInt(blueScoreView, "max", blueScoreView.getMax(), maxScore),
        ObjectAnimator.ofInt(greenScoreView, "max", greenScoreView.getMax(), maxScore),
        ObjectAnimator.ofInt(redScoreView, "progress", redScoreView.getProgress(), redScore),
        ObjectAnimator.ofInt(blueScoreView, "progress", blueScoreView.getProgress(), blueScore),
        ObjectAnimator.ofInt(greenScoreView, "progress", greenScoreView.getProgress(), greenScore));
    set.start();
  }

  /**
   * @return The {@link MapType} that is currently being viewed by the user.
   */
  public MapType getCurrentMapType() {
    // Converts the pager's current position to a map type through the adapter, which owns the page
    // order.
    return mAdapter.getMapType(mPager.getCurrentItem());
  }

  /**
   * Switch the pager to the page for a given {@link MapType}.
   */
  public void setCurrentMap(MapType map) {
    // Inverse of getCurrentMapType: the adapter maps the type back to its page position.
    int position = mAdapter.getPositionForMapType(map);
    mPager.setCurrentItem(position);
  }

  /**
   * Callback that is made when match details are read and updated in the {@link InMemoryCache}.
   */
  @Override
  public void onMatchDetailsReceived(@NonNull Match details) {
    // Names for each side are looked up off the main thread, joined with ", " and written to that
    // side's text view; on error the previous text stays and the error is logged.
    Subscription redNamesSubscription = mNamesProvider
        .getNamesForRedWorlds(details)
        .toList()
        .map(names -> TextUtils.join(", ", names))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            redWorldText::setText,
            ScoresFragment.this::onDatastoreError
        );

    mSubscriptions.add(redNamesSubscription);

    Subscription blueNamesSubscription = mNamesProvider
        .getNamesForBlueWorlds(details)
        .toList()
        .map(names -> TextUtils.join(", ", names))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            blueWorldText::setText,
            ScoresFragment.this::onDatastoreError
        );

    mSubscriptions.add(blueNamesSubscription);

    Subscription greenNamesSubscription = mNamesProvider
        .getNamesForGreenWorlds(details)
        .toList()
        .map(names -> TextUtils.join(", ", names))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            greenWorldText::setText,
            ScoresFragment.this::onDatastoreError
        );

    mSubscriptions.add(greenNamesSubscription);

    // Scores and bloodlust are updated right away, without waiting for the name lookups.
    updateScores(details);
  }
}
