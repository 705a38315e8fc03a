/*
 * Shows, for one map type, each world's income per objective type and in total as text, plus a pie
 * chart of the three totals. onCreate builds an IncomeCalculator for the map type, and
 * onCreateView builds the chart and a per-world, per-objective map of TextViews. Between onStart
 * and onStop the fragment listens for match-detail broadcasts and subscribes to the calculator's
 * income updates. Match details, from a broadcast or from the in-memory cache, go to
 * onMatchDetailsReceived, which starts a recalculation. Its results come back through the
 * calculator's update stream to onIncomesUpdated, which writes the text views and the chart.
 */
package com.oblatec.gw2.wvw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.oblatec.gw2.wvw.R;
import com.oblatec.gw2.wvw.WvwApplication;
import com.oblatec.gw2.wvw.api.model.MapType;
import com.oblatec.gw2.wvw.api.model.Match;
import com.oblatec.gw2.wvw.data.IncomeCalculator;
import com.oblatec.gw2.wvw.data.ObjectiveMap;
import com.oblatec.gw2.wvw.data.WorldColor;
import com.oblatec.gw2.wvw.data.broadcast.ApiBroadcastReceiver;
import com.oblatec.gw2.wvw.data.broadcast.ApiDataListener;
import com.oblatec.gw2.wvw.data.cache.InMemoryCache;
import com.oblatec.gw2.wvw.helpers.WorldColorDrawableHelper;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Fragment that displays the income data for a given match.
 */
public class IncomesFragment extends Fragment implements ApiDataListener {

    /**
     * Exists only between onStart and onStop; onStop unsubscribes it and sets it to null, so each
     * onStart builds a new one, because an RxJava CompositeSubscription that has been unsubscribed
     * cancels anything added to it afterwards.
     */
    private CompositeSubscription mSubscriptions;

    /**
     * Set to false in onCreateView, so every new view hierarchy is allowed to fill itself from the
     * cache in onStart.
     */
    private boolean mHasPrepopulated;
    private IncomeCalculator mIncomeCalculator;
    private GraphicalView mChart;
    private CategorySeries mSeries;

    /**
     * Pie categories in the order they are added to mSeries; onIncomesUpdated addresses them by
     * index 0 red, 1 blue, 2 green, so the order must stay in step with the renderers added in
     * initializePieChart.
     */
    private static final String CAT_RED = "red";
    private static final String CAT_BLUE = "blue";
    private static final String CAT_GREEN = "green";

    /**
     * Holds the MapType ordinal rather than the enum, so reordering MapType constants changes
     * which map a stored argument means.
     */
    private static final String ARG_MAP_TYPE = "mapType";
    private ApiBroadcastReceiver mReceiver;
    private ObjectiveMap<TextView> mIncomeViews;

    public static IncomesFragment newInstance(MapType mapType) {
        IncomesFragment fragment = new IncomesFragment();
        // A retained instance keeps its fields, including the calculator and receiver, across
        // configuration changes; onCreate is not run again, but onCreateView is, so the views and
        // chart are rebuilt.
        fragment.setRetainInstance(true);
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_MAP_TYPE, mapType.ordinal());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mReceiver = new ApiBroadcastReceiver(this, null);

        // With no arguments the ordinal falls back to 0, the first MapType constant.
        int position = getArguments() != null ? getArguments().getInt(ARG_MAP_TYPE) : 0;
        MapType mapType = MapType.values()[position];
        mIncomeCalculator = new IncomeCalculator(mapType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_incomes, container, false);

        ViewGroup chartHolder = view.findViewById(R.id.overview_pieChartHolder);

        // Set up the pie chart.
        initializePieChart(chartHolder);

        // Create our map of all the desired textviews (world 0-2, objective type 0-3, total 4).
        mIncomeViews = new ObjectiveMap<>();

        // Red incomes.
        mIncomeViews.put(WorldColor.RED, ObjectiveMap.CAMP, view.findViewById(R.id.income_red_camp));
        mIncomeViews.put(WorldColor.RED, ObjectiveMap.TOWER, view.findViewById(R.id.income_red_tower));
        mIncomeViews.put(WorldColor.RED, ObjectiveMap.KEEP, view.findViewById(R.id.income_red_keep));
        mIncomeViews.put(WorldColor.RED, ObjectiveMap.CASTLE, view.findViewById(R.id.income_red_castle));
        // Each world gets five entries: four objective types plus TOTAL, which onIncomesUpdated
        // shows with a different prefix.
        mIncomeViews.put(WorldColor.RED, ObjectiveMap.TOTAL, view.findViewById(R.id.income_red_total));

        // Blue incomes.
        mIncomeViews.put(WorldColor.BLUE, ObjectiveMap.CAMP, view.findViewById(R.id.income_blue_camp));
        mIncomeViews.put(WorldColor.BLUE, ObjectiveMap.TOWER, view.findViewById(R.id.income_blue_tower));
        mIncomeViews.put(WorldColor.BLUE, ObjectiveMap.KEEP, view.findViewById(R.id.income_blue_keep));
        mIncomeViews.put(WorldColor.BLUE, ObjectiveMap.CASTLE, view.findViewById(R.id.income_blue_castle));
        mIncomeViews.put(WorldColor.BLUE, ObjectiveMap.TOTAL, view.findViewById(R.id.income_blue_total));

        // Green incomes.
        mIncomeViews.put(WorldColor.GREEN, ObjectiveMap.CAMP, view.findViewById(R.id.income_green_camp));
        mIncomeViews.put(WorldColor.GREEN, ObjectiveMap.TOWER, view.findViewById(R.id.income_green_tower));
        mIncomeViews.put(WorldColor.GREEN, ObjectiveMap.KEEP, view.findViewById(R.id.income_green_keep));
        mIncomeViews.put(WorldColor.GREEN, ObjectiveMap.CASTLE, view.findViewById(R.id.income_green_castle));
        mIncomeViews.put(WorldColor.GREEN, ObjectiveMap.TOTAL, view.findViewById(R.id.income_green_total));

        // Set the objective images.
        setUpDrawables();

        // Paired with the check in onStart, which fills a freshly created view from cached match
        // details instead of leaving the chart showing its placeholder values.
        mHasPrepopulated = false;
        return view;
    }

    /**
     * Must run after mIncomeViews is filled, since it fetches each TextView from it; each icon is
     * tinted with its world's colour and placed on the left of the text.
     */
    private void setUpDrawables() {
        FragmentActivity activity = getActivity();

        // Camps
        mIncomeViews.get(WorldColor.RED, ObjectiveMap.CAMP)
                .setCompoundDrawablesWithIntrinsicBounds(
                        WorldColorDrawableHelper.getDrawable(activity, R.drawable.income_camp,
                                WorldColor.RED), null, null, null);
        mIncomeViews.get(WorldColor.BLUE, ObjectiveMap.CAMP)
                .setCompoundDrawablesWithIntrinsicBounds(
                        WorldColorDrawableHelper.getDrawable(activity, R.drawable.income_camp,
                                WorldColor.BLUE), null, null, null);
        mIncomeViews.get(WorldColor.GREEN, ObjectiveMap.CAMP)
                .setCompoundDrawablesWithIntrinsicBounds(
                        WorldColorDrawableHelper.getDrawable(activity, R.drawable.income_camp,
                                WorldColor.GREEN), null, null, null);

        // Towers
        mIncomeViews.get(WorldColor.RED, ObjectiveMap.TOWER)
                .setCompoundDrawablesWithIntrinsicBounds(
                        WorldColorDrawableHelper.getDrawable(activity, R.drawable.income_tower,
                                WorldColor.RED), null, null, null);
        mIncomeViews.get(WorldColor.BLUE, ObjectiveMap.TOWER)
                .setCompoundDrawablesWithIntrinsicBounds(
                        WorldColorDrawableHelper.getDrawable(activity, R.drawable.income_tower,
                                WorldColor.BLUE), null, null, null);
        mIncomeViews.get(WorldColor.GREEN, ObjectiveMap.TOWER)
                .setCompoundDrawablesWithIntrinsicBounds(
                        WorldColorDrawableHelper.getDrawable(activity, R.drawable.income_tower,
                                WorldColor.GREEN), null, null, null);

        // Keeps
        mIncomeViews.get(WorldColor.RED, ObjectiveMap.KEEP)
                .setCompoundDrawablesWithIntrinsicBounds(
                        WorldColorDrawableHelper.getDrawable(activity, R.drawable.income_keep,
                                WorldColor.RED), null, null, null);
        mIncomeViews.get(WorldColor.BLUE, ObjectiveMap.KEEP)
                .setCompoundDrawablesWithIntrinsicBounds(
                        WorldColorDrawableHelper.getDrawable(activity, R.drawable.income_keep,
                                WorldColor.BLUE), null, null, null);
        mIncomeViews.get(WorldColor.GREEN, ObjectiveMap.KEEP)
                .setCompoundDrawablesWithIntrinsicBounds(
                        WorldColorDrawableHelper.getDrawable(activity, R.drawable.income_keep,
                                WorldColor.GREEN), null, null, null);

        // Castles
        mIncomeViews.get(WorldColor.RED, ObjectiveMap.CASTLE)
                .setCompoundDrawablesWithIntrinsicBounds(
                        WorldColorDrawableHelper.getDrawable(activity, R.drawable.income_castle,
                                WorldColor.RED), null, null, null);
        mIncomeViews.get(WorldColor.BLUE, ObjectiveMap.CASTLE)
                .setCompoundDrawablesWithIntrinsicBounds(
                        WorldColorDrawableHelper.getDrawable(activity, R.drawable.income_castle,
                                WorldColor.BLUE), null, null, null);
        mIncomeViews.get(WorldColor.GREEN, ObjectiveMap.CASTLE)
                .setCompoundDrawablesWithIntrinsicBounds(
                        WorldColorDrawableHelper.getDrawable(activity, R.drawable.income_castle,
                                WorldColor.GREEN), null, null, null);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The receiver starts before the income subscription and before prepopulate; broadcasts it
        // delivers call onMatchDetailsReceived, which needs mSubscriptions to exist.
        mReceiver.start(getActivity());
        if (mSubscriptions == null) {
            mSubscriptions = new CompositeSubscription();
        }

        // Updates are moved to the main thread because onIncomesUpdated changes TextViews and
        // repaints the chart.
        mSubscriptions.add(mIncomeCalculator
                .getIncomeUpdatesSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onIncomesUpdated));

        // Prepopulate if it hasn't already.
        if (!mHasPrepopulated) {
            // Runs last because onMatchDetailsReceived adds to mSubscriptions, which is only set
            // up above.
            prepopulate();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mReceiver.stop();
        // Cancels the income subscription and any recalculation still running, so no update
        // reaches the views after the fragment stops.
        mSubscriptions.unsubscribe();
        mSubscriptions = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to the application's ref watcher so that it can report the
        // fragment if it is still held somewhere.
        WvwApplication.getRefWatcher(getActivity()).watch(this);
    }

    /**
     * Sets up renderers and renders chart view.
     */
    private void initializePieChart(ViewGroup chartHolder) {

        // Initialize the pie series. Add dummy values for each team for initial view.
        mSeries = new CategorySeries("");

        // Set up renderers.
        DefaultRenderer renderer = new DefaultRenderer();
        // Together with the flags below, this gives a static chart with no values, labels, legend,
        // panning or zooming; in-scroll mode lets it sit inside scrolling layouts.
        renderer.setStartAngle(180);
        renderer.setDisplayValues(false);
        renderer.setPanEnabled(false);
        renderer.setZoomEnabled(false);
        renderer.setShowLabels(false);
        renderer.setShowLegend(false);
        renderer.setInScroll(true);

        SimpleSeriesRenderer r = new SimpleSeriesRenderer();
        r.setColor(ContextCompat.getColor(getActivity(), R.color.wvw_world_red));
        renderer.addSeriesRenderer(r);
        // Each world starts at 1, so the chart shows three equal thirds until the first real
        // totals arrive.
        mSeries.add(CAT_RED, 1);

        r = new SimpleSeriesRenderer();
        r.setColor(ContextCompat.getColor(getActivity(), R.color.wvw_world_blue));
        renderer.addSeriesRenderer(r);
        mSeries.add(CAT_BLUE, 1);

        r = new SimpleSeriesRenderer();
        r.setColor(ContextCompat.getColor(getActivity(), R.color.wvw_world_green));
        renderer.addSeriesRenderer(r);
        mSeries.add(CAT_GREEN, 1);

        // The chart view keeps mSeries, so later changes to the series show up after a repaint.
        mChart = ChartFactory.getPieChartView(getActivity(), mSeries, renderer);
        chartHolder.addView(mChart);
    }

    private void prepopulate() {
        // Nothing is drawn when the cache is empty; the view keeps its placeholder values until a
        // broadcast delivers match details.
        Match matchDetails = InMemoryCache.getInstance().getCachedMatchDetails();
        if (matchDetails != null) {
            onMatchDetailsReceived(matchDetails);
        }
    }

    /**
     * Observer for income updates and this is where we actually do the updates.
     */
    private void onIncomesUpdated(ObjectiveMap<Integer> incomes) {

        // Iterate through the incomes.
        mIncomeViews.iterate((worldNumber, objectiveType, textView) -> {
            // A TOTAL entry gets "+" and every other entry "x"; for example, a tower value of 3 is
            // shown as "x3" and a total of 25 as "+25".
            String prefix = (objectiveType == ObjectiveMap.TOTAL) ? "+" : "x";
            textView.setText(prefix + String.valueOf(incomes.get(worldNumber, objectiveType)));
        });

        // Update the series values and repaint.
        mSeries.set(0, CAT_RED, incomes.get(WorldColor.RED, ObjectiveMap.TOTAL).intValue());
        // Indices 0 to 2 replace the placeholder slices added in initializePieChart; with totals
        // 30, 10 and 20 the slices become half, one sixth and one third of the pie.
        mSeries.set(1, CAT_BLUE, incomes.get(WorldColor.BLUE, ObjectiveMap.TOTAL).intValue());
        mSeries.set(2, CAT_GREEN, incomes.get(WorldColor.GREEN, ObjectiveMap.TOTAL).intValue());
        // The series is changed in place, so the chart has to be told to redraw.
        mChart.repaint();
    }

    /**
     * If we have match details, recalculate the results
     *
     * @param matchDetails details for the match.
     */
    @Override
    public void onMatchDetailsReceived(@NonNull Match matchDetails) {
        // The recalculation's subscription joins mSubscriptions so that onStop cancels it; this
        // method therefore has to be called only while the fragment is started, when
        // mSubscriptions is not null.
        mSubscriptions.add(mIncomeCalculator.recalculate(matchDetails));
    }
}
