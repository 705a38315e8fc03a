/*
 * Listens for local broadcasts about sync progress and new match details, and forwards them to a
 * data listener and an event listener. Both listeners are held through weak references, so the
 * receiver does not keep them alive, and events for a listener that has been collected are
 * dropped. start must run before stop, because stop uses the manager that start obtains.
 * Broadcasts that arrive while the receiver is stopped are ignored.
 */
package com.oblatec.gw2.wvw.data.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblatec.gw2.wvw.WvwApplication;
import com.oblatec.gw2.wvw.api.model.Match;

import java.lang.ref.WeakReference;

public class ApiBroadcastReceiver extends BroadcastReceiver {

	private static final String ACTION_SYNC_ERROR = "sync_error";
	private static final String ACTION_NO_INTERNET = "no_conn";
	private static final String ACTION_SYNC_CANCELED = "sync_canceled";
	private static final String ACTION_UPDATE_MATCH = "new_match_details";
	private static final String ACTION_SYNC_COMPLETE = "sync_finished";
	private static final String EXTRA_DETAILS = "extra_details";

	private WeakReference<ApiDataListener> mDataListener;
	private WeakReference<ApiEventListener> mEventListener;
	private LocalBroadcastManager mManager;
	private boolean mIsStopped;

	/**
	 * A null listener is replaced by the interface's no-op default, so later calls never need a
	 * null check for a missing argument.
	 */
	public ApiBroadcastReceiver(ApiDataListener dataListener, ApiEventListener eventListener) {
		if (dataListener == null) {
			dataListener = ApiDataListener.DEFAULT_IMPL;
		}
		if (eventListener == null) {
			eventListener = ApiEventListener.DEFAULT_IMPL;
		}

		mDataListener = new WeakReference<>(dataListener);
		mEventListener = new WeakReference<>(eventListener);
		// Stays stopped until start has registered the receiver.
		mIsStopped = true;
	}

	public void start(Context context) {
		// Passes this receiver to the application's RefWatcher before registering it.
		WvwApplication.getRefWatcher(context).watch(this);

		mManager = LocalBroadcastManager.getInstance(context);
		// Each action gets its own filter. The single unregisterReceiver call in stop removes all
		// five registrations at once.
		mManager.registerReceiver(this, new IntentFilter(ACTION_SYNC_ERROR));
		mManager.registerReceiver(this, new IntentFilter(ACTION_NO_INTERNET));
		mManager.registerReceiver(this, new IntentFilter(ACTION_SYNC_CANCELED));
		mManager.registerReceiver(this, new IntentFilter(ACTION_UPDATE_MATCH));
		mManager.registerReceiver(this, new IntentFilter(ACTION_SYNC_COMPLETE));
		mIsStopped = false;
	}

	public void stop() {
		mIsStopped = true;
		mManager.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Drops broadcasts delivered before start or after stop.
		if (mIsStopped) {
			return;
		}

		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		ApiDataListener dataListener = mDataListener.get();
		ApiEventListener eventListener = mEventListener.get();

		switch (action) {
			case ACTION_NO_INTERNET:
				if (eventListener != null) {
					eventListener.onNoConnection();
				}
				break;
			case ACTION_SYNC_ERROR:
				if (eventListener != null) {
					eventListener.onSyncError();
				}
				break;
			case ACTION_UPDATE_MATCH:
				// Match details arrive as a Parcelable under EXTRA_DETAILS. If the extras or the
				// match are missing, the broadcast is ignored without notice.
				if (extras == null) {
					break;
				}
				Match details = extras.getParcelable(EXTRA_DETAILS);
				if (details != null && dataListener != null) {
					dataListener.onMatchDetailsReceived(details);
				}
				break;
			case ACTION_SYNC_CANCELED:
				if (eventListener != null) {
					eventListener.onSyncCanceled();
				}
				break;
			case ACTION_SYNC_COMPLETE:
				if (eventListener != null) {
					eventListener.onSyncFinished();
				}
				break;
		}
	}
}
