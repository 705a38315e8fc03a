/*
 * Builds the income widget's RemoteViews for one match. An IncomeCalculator set to MapType.ALL is
 * run on the match, and its first ObjectiveMap gives red, blue and green counts of camps, towers,
 * keeps and castles, plus a total for each color. The method writes those into text views and
 * tints each color's icons with that world's color resource. Tapping the widget opens
 * LoadingActivity.
 */
package com.oblatec.gw2.wvw.widgets;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.oblatec.gw2.wvw.R;
import com.oblatec.gw2.wvw.activity.LoadingActivity;
import com.oblatec.gw2.wvw.api.model.MapType;
import com.oblatec.gw2.wvw.api.model.Match;
import com.oblatec.gw2.wvw.data.IncomeCalculator;
import com.oblatec.gw2.wvw.data.ObjectiveMap;
import com.oblatec.gw2.wvw.data.WorldColor;

import java.util.Iterator;

import rx.android.schedulers.AndroidSchedulers;

public class IncomeWidgetRenderer {
	public static RemoteViews render(final Context context, final Match match) {
		final String packageName = context.getPackageName();
		final RemoteViews views = new RemoteViews(packageName, R.layout.widget_income);

		// A new calculator is made on every render, so no income state carries over from a
		// previous match or refresh.
		final IncomeCalculator incomeCalculator = new IncomeCalculator(MapType.ALL);

		{ // Set on click to open the app
			final Intent splashActivityIntent = new Intent(context, LoadingActivity.class);
			// Request code 0 and flags 0 give every render the same PendingIntent for
			// LoadingActivity, so repeated renders reuse one intent rather than creating new ones.
			final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, splashActivityIntent, 0);
			views.setOnClickPendingIntent(R.id.income_widget_container, pendingIntent);
		}

		// The subject is subscribed before recalculate(match) runs, so its value is not missed. The
		// render blocks the calling thread until the subject emits its first ObjectiveMap.
		final Iterator<ObjectiveMap<Integer>> updates = incomeCalculator.getIncomeUpdatesSubject()
				.observeOn(AndroidSchedulers.mainThread())
				.toBlocking()
				.getIterator();
		// recalculate feeds the match into the calculator, and the subject subscribed above
		// publishes the result.
		incomeCalculator.recalculate(match);
		// Only the first emission is read; any later updates from the calculator are not shown in
		// this render.
		final ObjectiveMap<Integer> objectiveMap = updates.next();

		// Camp, tower, keep and castle counts get an "x" prefix, while totals get "+". A red count
		// of 3 reads "x3", and a total of 45 reads "+45".
		views.setTextViewText(R.id.income_red_camp, "x" + objectiveMap.get(WorldColor.RED, ObjectiveMap.CAMP));
		views.setTextViewText(R.id.income_red_tower, "x" + objectiveMap.get(WorldColor.RED, ObjectiveMap.TOWER));
		views.setTextViewText(R.id.income_red_keep, "x" + objectiveMap.get(WorldColor.RED, ObjectiveMap.KEEP));
		views.setTextViewText(R.id.income_red_castle, "x" + objectiveMap.get(WorldColor.RED, ObjectiveMap.CASTLE));
		views.setTextViewText(R.id.income_red_total, "+" + objectiveMap.get(WorldColor.RED, ObjectiveMap.TOTAL));

		views.setTextViewText(R.id.income_blue_camp, "x" + objectiveMap.get(WorldColor.BLUE, ObjectiveMap.CAMP));
		views.setTextViewText(R.id.income_blue_tower, "x" + objectiveMap.get(WorldColor.BLUE, ObjectiveMap.TOWER));
		views.setTextViewText(R.id.income_blue_keep, "x" + objectiveMap.get(WorldColor.BLUE, ObjectiveMap.KEEP));
		views.setTextViewText(R.id.income_blue_castle, "x" + objectiveMap.get(WorldColor.BLUE, ObjectiveMap.CASTLE));
		views.setTextViewText(R.id.income_blue_total, "+" + objectiveMap.get(WorldColor.BLUE, ObjectiveMap.TOTAL));

		views.setTextViewText(R.id.income_green_camp, "x" + objectiveMap.get(WorldColor.GREEN, ObjectiveMap.CAMP));
		views.setTextViewText(R.id.income_green_tower, "x" + objectiveMap.get(WorldColor.GREEN, ObjectiveMap.TOWER));
		views.setTextViewText(R.id.income_green_keep, "x" + objectiveMap.get(WorldColor.GREEN, ObjectiveMap.KEEP));
		views.setTextViewText(R.id.income_green_castle, "x" + objectiveMap.get(WorldColor.GREEN, ObjectiveMap.CASTLE));
		views.setTextViewText(R.id.income_green_total, "+" + objectiveMap.get(WorldColor.GREEN, ObjectiveMap.TOTAL));

		// Each color is resolved once here and reused for all four of that color's icons.
		final int red = ContextCompat.getColor(context, R.color.wvw_world_red);
		final int blue = ContextCompat.getColor(context, R.color.wvw_world_blue);
		final int green = ContextCompat.getColor(context, R.color.wvw_world_green);

		// setInt calls the named setColorFilter(int) method on the remote icon view, so the string
		// must match that method's name exactly.
		views.setInt(R.id.income_red_camp_icon, "setColorFilter", red);
		views.setInt(R.id.income_red_tower_icon, "setColorFilter", red);
		views.setInt(R.id.income_red_keep_icon, "setColorFilter", red);
		views.setInt(R.id.income_red_castle_icon, "setColorFilter", red);

		views.setInt(R.id.income_blue_camp_icon, "setColorFilter", blue);
		views.setInt(R.id.income_blue_tower_icon, "setColorFilter", blue);
		views.setInt(R.id.income_blue_keep_icon, "setColorFilter", blue);
		views.setInt(R.id.income_blue_castle_icon, "setColorFilter", blue);

		views.setInt(R.id.income_green_camp_icon, "setColorFilter", green);
		views.setInt(R.id.income_green_tower_icon, "setColorFilter", green);
		views.setInt(R.id.income_green_keep_icon, "setColorFilter", green);
		views.setInt(R.id.income_green_castle_icon, "setColorFilter", green);

		return views;
	}
}
