/*
 * Checks the refresh-interval preference and the two home-screen widgets. chooseMinutes opens the
 * fragment's interval dialog, finds its picker with findPicker, sets a value and confirms it. The
 * interval test then reads the stored milliseconds and counts the dialogs shown. The widget test
 * places both widgets through Robolectric's widget manager, then waits until their views show the
 * synced match.
 */
package com.oblatec.gw2.wvw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.oblatec.gw2.wvw.activity.SettingsActivity;
import com.oblatec.gw2.wvw.api.SyncService;
import com.oblatec.gw2.wvw.preference.DurationPreference;
import com.oblatec.gw2.wvw.widgets.IncomeWidget;
import com.oblatec.gw2.wvw.widgets.ScoresWidget;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

public class SettingsAndWidgetsTest extends AppTestCase {

  private void chooseMinutes(PreferenceFragment settings, int minutes) {
    DurationPreference interval = (DurationPreference) settings.findPreference("pref_key_refresh_interval");
    interval.performClick(settings.getPreferenceScreen());
    AlertDialog dialog = (AlertDialog) interval.getDialog();
    findPicker(dialog.getWindow().getDecorView()).setValue(minutes);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    device.run(50);
  }

  /**
   * Depth-first search of the view tree for the first NumberPicker. It returns null when there is
   * none, and chooseMinutes then fails with a NullPointerException.
   */
  private static NumberPicker findPicker(View view) {
    if (view instanceof NumberPicker) {
      return (NumberPicker) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        NumberPicker picker = findPicker(((ViewGroup) view).getChildAt(i));
        if (picker != null) {
          return picker;
        }
      }
    }
    return null;
  }

  @Test
  public void choosingAnIntervalStoresItAndWarnsOnceAboutShortOnes() {
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_auto_refresh", true).commit();
    SettingsActivity activity = open(new Intent(app, SettingsActivity.class));
    PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager()
        .findFragmentById(android.R.id.content);

    chooseMinutes(settings, 10);
    // The picker works in minutes and the preference in milliseconds: 10 × 60000 = 600000.
    assertEquals(600000, PreferenceManager.getDefaultSharedPreferences(app).getLong("pref_key_refresh_interval", 0));
    // Choosing ten minutes brings up the interval warning.
    assertTrue(device.texts().contains(app.getString(R.string.dialog_interval_warn_title)));
    // Counting the shown dialogs here lets the next choice prove that the warning does not come
    // back.
    int dialogs = ShadowDialog.getShownDialogs().size();

    chooseMinutes(settings, 5);
    assertEquals(300000, PreferenceManager.getDefaultSharedPreferences(app).getLong("pref_key_refresh_interval", 0));
    // Only the interval dialog itself was shown again.
    assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
  }

  @Test
  public void placedWidgetsSyncTheSavedWorldAndShowItsMatch() {
    syncWorld(1008);
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    int scores = widgets.createWidget(ScoresWidget.class, R.layout.widget_scores);
    int incomes = widgets.createWidget(IncomeWidget.class, R.layout.widget_income);
    device.run(50);
    // Each placed widget starts one match-details sync for the saved world 1008, two in all.
    assertEquals(2, device.startedServices.size());
    for (Intent sync : device.startedServices) {
      assertEquals(SyncService.SYNC_TYPE_MATCH_DETAILS, sync.getIntExtra(SyncService.ARG_SYNC_TYPE, -1));
      assertEquals(1008, sync.getIntExtra(SyncService.ARG_WORLD_ID, -1));
    }

    // Both widgets fill in asynchronously, so both views are polled together for up to 10000 ms.
    assertTrue(device.runUntil(() -> "215,000".equals(text(widgets.getViewFor(scores), R.id.scores_redScore))
        && "+56".equals(text(widgets.getViewFor(incomes), R.id.income_red_total)), 10000));
    assertEquals("Yak's Bend", text(widgets.getViewFor(scores), R.id.scores_blueName));
    assertEquals("x4", text(widgets.getViewFor(incomes), R.id.income_red_keep));
    assertEquals("+10", text(widgets.getViewFor(incomes), R.id.income_blue_total));
  }
}
