/*
 * Counts the objectives each world color holds in a match, optionally only on one map type, and
 * turns those counts into weighted point totals. recalculate runs the work on the computation
 * scheduler and pushes the finished ObjectiveMap to a PublishSubject that callers get from
 * getIncomeUpdatesSubject. Errors are only logged. A PublishSubject does not replay earlier
 * values, so subscribers must attach before recalculate emits or they miss that result.
 */
package com.oblatec.gw2.wvw.data;

import com.oblatec.gw2.wvw.api.model.MapType;
import com.oblatec.gw2.wvw.api.model.Match;
import com.oblatec.gw2.wvw.api.model.ObjectiveState;
import com.oblatec.gw2.wvw.api.model.ObjectiveType;
import com.oblatec.gw2.wvw.api.model.WvwMap;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class IncomeCalculator {

	private static final int CAMP_POINTS = 2;
	private static final int TOWER_POINTS = 4;
	private static final int KEEP_POINTS = 8;
	private static final int CASTLE_POINTS = 12;
	private MapType mMapType;
	private PublishSubject<ObjectiveMap<Integer>> mIncomesUpdateSubject;

	public IncomeCalculator(MapType type) {
		mMapType = type;
		mIncomesUpdateSubject = PublishSubject.create();
	}

	public PublishSubject<ObjectiveMap<Integer>> getIncomeUpdatesSubject() {
		return mIncomesUpdateSubject;
	}

	/**
	 * defer delays recalculateInternal until subscription, so the counting runs on the computation
	 * thread rather than the caller's. Unsubscribing the returned Subscription drops a result that
	 * is still pending.
	 */
	public Subscription recalculate(Match match) {
		return Observable.defer(() -> Observable.just(recalculateInternal(match)))
				.subscribeOn(Schedulers.computation())
				.subscribe(mIncomesUpdateSubject::onNext, this::onError);
	}

	private void onError(Throwable error) {
		Timber.e(error, "Error calculating incomes");
	}

	private ObjectiveMap<Integer> recalculateInternal(Match match) {
		ObjectiveMap<Integer> newIncomes = getCounts(match);
		// Each world's TOTAL is a weighted sum of its counts, stored in the same map as the
		// counts. For example, 3 camps, 1 tower and 1 keep give 3*2 + 1*4 + 1*8 = 18.
		for (int i = 0; i < ObjectiveMap.NUM_WORLDS; i++) {
			int newTotal = 0;
			newTotal += CAMP_POINTS * newIncomes.get(i, ObjectiveMap.CAMP);
			newTotal += TOWER_POINTS * newIncomes.get(i, ObjectiveMap.TOWER);
			newTotal += KEEP_POINTS * newIncomes.get(i, ObjectiveMap.KEEP);
			newTotal += CASTLE_POINTS * newIncomes.get(i, ObjectiveMap.CASTLE);
			newIncomes.put(i, ObjectiveMap.TOTAL, newTotal);
		}
		return newIncomes;
	}

	private ObjectiveMap<Integer> getCounts(Match match) {
		ObjectiveMap<Integer> objectiveCounts = new ObjectiveMap<>();
		// Every cell starts at 0 because Table.get returns null for cells never put. Without this,
		// the increment below would fail when it unboxes null.
		objectiveCounts.iterate((i, j, ignored) -> objectiveCounts.put(i, j, 0));
		for (WvwMap map : match.maps) {
			if (mMapType == MapType.ALL || mMapType == map.getMapType()) {
				for (ObjectiveState obj : map.objectives) {
					// Objectives with no type or an unknown type add nothing to any count.
					if (obj.type == null || obj.type == ObjectiveType.UNKNOWN) {
						continue;
					}
					int objectiveType = obj.type.getObjectiveMapType();
					@WorldColor int worldColor;
					switch (obj.owner) {
						case ObjectiveState.OWNER_BLUE:
							worldColor = WorldColor.BLUE;
							break;
						case ObjectiveState.OWNER_GREEN:
							worldColor = WorldColor.GREEN;
							break;
						case ObjectiveState.OWNER_RED:
							worldColor = WorldColor.RED;
							break;
						default:
							// Objectives owned by anyone other than blue, green or red are not
							// counted. Inside the loop, continue moves on to the next objective
							// rather than only leaving the switch.
							continue; // skip this obj
					}
					objectiveCounts.put(worldColor, objectiveType, objectiveCounts.get(worldColor, objectiveType) + 1);
				}
			}
		}
		return objectiveCounts;
	}
}
