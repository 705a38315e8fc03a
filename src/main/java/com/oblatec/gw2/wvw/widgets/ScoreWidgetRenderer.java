/*
 * Builds the scores widget's RemoteViews from one match. The method reads the red, blue and green
 * scores, looks up each side's world names through RxWorldNameProvider backed by the Datastore,
 * and blocks until each list of names is joined. It then fills three progress bars scaled to the
 * highest score, plus name and formatted score text. Tapping the widget opens LoadingActivity.
 */
package com.oblatec.gw2.wvw.widgets;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.oblatec.gw2.wvw.R;
import com.oblatec.gw2.wvw.activity.LoadingActivity;
import com.oblatec.gw2.wvw.api.model.Match;
import com.oblatec.gw2.wvw.data.RxWorldNameProvider;
import com.oblatec.gw2.wvw.data.storage.Datastore;

public class ScoreWidgetRenderer {
	public static RemoteViews render(final Context context, final Match match, final int worldId) {
		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_scores);

		final Datastore datastore = Datastore.getDatastore(context);
		final RxWorldNameProvider worldNameProvider = new RxWorldNameProvider(datastore);

		{ // Set on click to open the app
			final Intent splashActivityIntent = new Intent(context, LoadingActivity.class);
			final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, splashActivityIntent, 0);
			views.setOnClickPendingIntent(R.id.score_widget_container, pendingIntent);
		}

		final int redValue = match.scores.red;
		final int blueValue = match.scores.blue;
		final int greenValue = match.scores.green;

		// The top score sets the bar maximum, so the leader's bar is full. Scores of 300, 200 and
		// 100 give bars at 100%, about 67% and about 33%.
		final int max = Math.max(Math.max(redValue, blueValue), greenValue);

		// toList collects every name the provider emits into one list, which is joined as "A, B".
		// The call blocks until the provider finishes.
		final String redTeamNames = worldNameProvider.getNamesForRedWorlds(match).toList()
				.map(s -> TextUtils.join(", ", s))
				.toBlocking().firstOrDefault("Unknown");
		final String blueTeamNames = worldNameProvider.getNamesForBlueWorlds(match).toList()
				.map(s -> TextUtils.join(", ", s))
				.toBlocking().firstOrDefault("Unknown");
		final String greenTeamNames = worldNameProvider.getNamesForGreenWorlds(match).toList()
				.map(s -> TextUtils.join(", ", s))
				.toBlocking().firstOrDefault("Unknown");

		views.setProgressBar(R.id.scores_redBar, max, redValue, false);
		views.setProgressBar(R.id.scores_blueBar, max, blueValue, false);
		views.setProgressBar(R.id.scores_greenBar, max, greenValue, false);

		views.setTextViewText(R.id.scores_redName, redTeamNames);
		views.setTextViewText(R.id.scores_blueName, blueTeamNames);
		views.setTextViewText(R.id.scores_greenName, greenTeamNames);

		// "%,d" groups digits using the default locale. In an English locale, 1234567 prints as
		// "1,234,567".
		views.setTextViewText(R.id.scores_redScore, String.format("%,d", redValue));
		views.setTextViewText(R.id.scores_blueScore, String.format("%,d", blueValue));
		views.setTextViewText(R.id.scores_greenScore, String.format("%,d", greenValue));

		return views;
	}
}
