/*
 * Rx action that pushes each emitted integer into a rating bar as its rating, so an observable can
 * drive what the bar displays.
 */
package com.oblatec.gw2.wvw.fragment;

import android.widget.RatingBar;

import rx.functions.Action1;

public final class RatingBarRatingAction implements Action1<Integer> {
    private final RatingBar ratingBar;

    public RatingBarRatingAction(RatingBar ratingBar) {
        this.ratingBar = ratingBar;
    }

    @Override
    public final void call(Integer rating) {
        ratingBar.setRating(rating);
    }
}
