package com.oblatec.gw2.wvw.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.oblatec.gw2.wvw.api.SyncService;
import com.oblatec.gw2.wvw.helpers.Settings;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Widget that shows current scores at a glance
 *
 */
public class ScoresWidget extends AppWidgetProvider {
	/* (non-Javadoc)
	 * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context, android.appwidget.AppWidgetManager, int[])
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// The same event name is logged by IncomeWidget, so widget_type is the only field that
		// separates the scores refreshes.
		Bundle bundle = new Bundle();
		bundle.putString("widget_type", "scores");
		FirebaseAnalytics.getInstance(context).logEvent("widgetRefresh", bundle);

		int worldId = Settings.getWorldId(context);
		// This method only starts a sync. It asks for a match-details sync of the world id
		// stored in Settings.
		Intent intent = new Intent(context, SyncService.class);
		intent.putExtra(SyncService.ARG_SYNC_TYPE, SyncService.SYNC_TYPE_MATCH_DETAILS);
		intent.putExtra(SyncService.ARG_WORLD_ID, worldId);
		context.startService(intent);
	}
}
