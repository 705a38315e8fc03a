/*
 * Holds one value per world color and objective category in a 3 by 5 grid backed by Table. Rows
 * are keyed by WorldColor and columns by the constants below. IncomeCalculator fills the grid with
 * objective counts plus a weighted TOTAL column.
 */
package com.oblatec.gw2.wvw.data;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ObjectiveMap<T> {

	public static final int CAMP = 0;
	public static final int TOWER = 1;
	public static final int KEEP = 2;
	public static final int CASTLE = 3;
	public static final int TOTAL = 4;

	/**
	 * UNKNOWN has the same index as TOTAL, so both address the same column.
	 */
	public static final int UNKNOWN = 4;
	public static final int NUM_OBJECTIVES = 5;
	public static final int NUM_WORLDS = 3;

	@IntDef({CAMP, TOWER, KEEP, CASTLE, TOTAL, UNKNOWN})
	@Retention(RetentionPolicy.SOURCE)
	public @interface ObjectiveType {}

	private Table<Integer, Integer, T> mTable;

	public ObjectiveMap() {
		mTable = Table.create(NUM_WORLDS, NUM_OBJECTIVES);
	}

	public void put(@WorldColor int worldColor, @ObjectiveType int type, T count) {
		mTable.put(worldColor, type, count);
	}

	public T get(@WorldColor int worldColor, @ObjectiveType int type) {
		return mTable.get(worldColor, type);
	}

	public void clear() {
		mTable.clear();
	}

	/**
	 * Visits all 15 cells row by row, RED to GREEN and CAMP to TOTAL. Cells that were never put
	 * are passed to the target as null.
	 */
	public void iterate(ObjectiveIterationTarget<T> target) {
		for (@WorldColor int i = 0; i < NUM_WORLDS; i++) {
			for (@ObjectiveType int j = 0; j < NUM_OBJECTIVES; j++) {
				target.onNext(i, j, mTable.get(i, j));
			}
		}
	}

	public interface ObjectiveIterationTarget<T> {
		void onNext(int worldColor, int objective, T element);
	}
}
