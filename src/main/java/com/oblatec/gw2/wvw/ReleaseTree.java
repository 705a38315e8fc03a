/*
 * Forwards Timber logs that carry a RetrofitError to Crashlytics, with the request URL first;
 * every other log call is dropped.
 */
package com.oblatec.gw2.wvw;

import androidx.annotation.NonNull;

import com.crashlytics.android.Crashlytics;

import retrofit.RetrofitError;

import timber.log.Timber;

class ReleaseTree extends Timber.Tree {

  @Override
  protected void log(int priority, String tag, String message, Throwable throwable) {
    if (throwable instanceof RetrofitError) {
      logApiError((RetrofitError) throwable);
    }
  }

  private void logApiError(@NonNull RetrofitError error) {
    // Network-kind failures are skipped, so only the other kinds get reported.
    if (error.getKind() == RetrofitError.Kind.NETWORK) {
      return;
    }
    Crashlytics.log("Request URL: " + error.getUrl());
    Crashlytics.logException(error);
  }
}
