/*
 * A two-level map keyed by row, then by column. Each row's inner HashMap is created only when the
 * first value is put into that row. The sizes given to create are only initial capacities and do
 * not limit the keys.
 */
package com.oblatec.gw2.wvw.data;

import java.util.HashMap;
import java.util.Map;

public class Table<R, C, V> {

	public static <R, C, V> Table<R, C, V> create(int numRows, int numColumns) {
		Map<R, Map<C, V>> backingMap = new HashMap<>(numRows);
		Factory<C, V> factory = new Factory<>(numColumns);
		return new Table<>(backingMap, factory);
	}

	private final Map<R, Map<C, V>> backingMap;
	private final Factory<C, V> factory;

	private Table(Map<R, Map<C, V>> backingMap, Factory<C, V> factory) {
		this.backingMap = backingMap;
		this.factory = factory;
	}

	private Map<C, V> getOrCreateRow(R rowKey) {
		Map<C, V> row = backingMap.get(rowKey);
		if (row == null) {
			row = factory.get();
			backingMap.put(rowKey, row);
		}
		return row;
	}

	public void put(R rowKey, C columnKey, V value) {
		getOrCreateRow(rowKey).put(columnKey, value);
	}

	public V get(R rowKey, C columnKey) {
		// A missing row or column gives null. get never creates a row; only put does.
		return backingMap.containsKey(rowKey) ? backingMap.get(rowKey).get(columnKey) : null;
	}

	/**
	 * Drops every row, so the next put builds a fresh inner map.
	 */
	public void clear() {
		this.backingMap.clear();
	}

	private static class Factory<C, V> {
		final int expectedSize;

		Factory (int expectedSize) {
			this.expectedSize = expectedSize;
		}

		public Map<C, V> get() {
			return new HashMap<>(expectedSize);
		}
	}
}
