/*
 * Decides, for an Rx retryWhen stream, whether each failed attempt is retried after a growing
 * delay or ends with the error. Every error counts toward the limit. An EmptyResponseException
 * that reports recovery stops retrying.
 */
package com.oblatec.gw2.wvw.api;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

import timber.log.Timber;

public class ApiRetryFunc implements Func1<Observable<? extends Throwable>, Observable<?>> {
    private final int mMaxRetries;
    private final int mInitialDelayMillis;
    /**
     * Held by the instance and only ever incremented, so one instance counts every error it is
     * given.
     */
    private int mRetryCount;

    public ApiRetryFunc(int maxRetries, int initialDelayMillis) {
        mMaxRetries = maxRetries;
        mInitialDelayMillis = initialDelayMillis;
        mRetryCount = 0;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> attempts) {
        return attempts
                .flatMap(e -> {
                    if (shouldRetry(e)) {
                        Timber.e(e, "API Error. Retrying. Attempt %d of %d.", mRetryCount, mMaxRetries);
                        // The delay grows linearly with the count; with an initial delay of 500
                        // ms, retries wait 500, 1000 and 1500 ms.
                        return Observable.timer(mRetryCount * mInitialDelayMillis, TimeUnit.MILLISECONDS);
                    }

                    return Observable.error(e);
                });
    }

    /**
     * Increments the count before checking it, so with maxRetries 3 the first three errors retry
     * and the fourth is passed on.
     */
    private boolean shouldRetry(Throwable e) {
        mRetryCount++;

        if (mRetryCount > mMaxRetries) {
            return false;
        }

        if (e instanceof SyncService.EmptyResponseException) {
            if (((SyncService.EmptyResponseException) e).didRecover()) {
                return false;
            }
        }

        return true;
    }
}
