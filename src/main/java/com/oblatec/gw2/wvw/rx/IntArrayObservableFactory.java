package com.oblatec.gw2.wvw.rx;

import rx.Observable;

public class IntArrayObservableFactory {

    /**
     * Emits the array's values in order, then completes.
     */
    public static Observable<Integer> fromIntArray(int[] values) {
        return Observable.range(0, values.length).map(i -> values[i]);
    }

    private IntArrayObservableFactory() {
    }
}
