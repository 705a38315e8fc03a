/*
 * Feeds one fixed match into IncomeCalculator and checks the counts and totals it emits per side
 * and objective type. incomes builds a calculator for a map type, subscribes to its updates and
 * calls recalculate. It then waits up to five seconds for the first ObjectiveMap. The totals imply
 * 2 per camp, 4 per tower, 8 per keep and 12 per castle, with ruins adding nothing.
 */
package com.oblatec.gw2.wvw.data;

import static org.junit.Assert.assertEquals;

import com.oblatec.gw2.wvw.api.model.MapType;
import com.oblatec.gw2.wvw.api.model.Match;
import com.oblatec.gw2.wvw.api.model.ObjectiveState;
import com.oblatec.gw2.wvw.api.model.ObjectiveType;
import com.oblatec.gw2.wvw.api.model.WvwMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class IncomeCalculatorTest {

  private static ObjectiveState objective(ObjectiveType type, String owner) {
    ObjectiveState state = new ObjectiveState();
    state.type = type;
    state.owner = owner;
    return state;
  }

  private static WvwMap map(String type, ObjectiveState... objectives) {
    WvwMap map = new WvwMap();
    map.type = type;
    map.objectives = objectives;
    return map;
  }

  private static Match match() {
    Match match = new Match();
    // Center holds a red castle, a blue keep, a neutral camp and a green objective of unknown
    // type. RedHome holds two red camps, a green tower and blue ruins, and the third map a single
    // blue tower.
    match.maps = new WvwMap[] {
        map("Center", objective(ObjectiveType.CASTLE, "Red"), objective(ObjectiveType.KEEP, "Blue"),
            objective(ObjectiveType.CAMP, "Neutral"), objective(ObjectiveType.UNKNOWN, "Green")),
        map("RedHome", objective(ObjectiveType.CAMP, "Red"), objective(ObjectiveType.CAMP, "Red"),
            objective(ObjectiveType.TOWER, "Green"), objective(ObjectiveType.RUINS, "Blue")),
        map("EdgeOfTheMists", objective(ObjectiveType.TOWER, "Blue"))};
    return match;
  }

  private static ObjectiveMap<Integer> incomes(MapType type) {
    IncomeCalculator calculator = new IncomeCalculator(type);
    TestSubscriber<ObjectiveMap<Integer>> subscriber = new TestSubscriber<>();
    calculator.getIncomeUpdatesSubject().subscribe(subscriber);
    calculator.recalculate(match());
    subscriber.awaitValueCount(1, 5, TimeUnit.SECONDS);
    return subscriber.getOnNextEvents().get(0);
  }

  @Test
  public void allMapsCountEachOwnersObjectivesAndScoreThem() {
    ObjectiveMap<Integer> incomes = incomes(MapType.ALL);
    assertEquals(2, (int) incomes.get(WorldColor.RED, ObjectiveMap.CAMP));
    assertEquals(1, (int) incomes.get(WorldColor.RED, ObjectiveMap.CASTLE));
    // Two camps and a castle: 2 × 2 + 12 = 16.
    assertEquals(2 * 2 + 12, (int) incomes.get(WorldColor.RED, ObjectiveMap.TOTAL));
    assertEquals(1, (int) incomes.get(WorldColor.BLUE, ObjectiveMap.KEEP));
    assertEquals(1, (int) incomes.get(WorldColor.BLUE, ObjectiveMap.TOWER));
    assertEquals(8 + 4, (int) incomes.get(WorldColor.BLUE, ObjectiveMap.TOTAL));
    // The neutral camp counts for nobody, and the unknown objective is skipped.
    assertEquals(4, (int) incomes.get(WorldColor.GREEN, ObjectiveMap.TOTAL));
  }

  @Test
  public void oneMapTypeCountsOnlyThatMap() {
    ObjectiveMap<Integer> red = incomes(MapType.RED);
    // On RedHome alone, red has two camps (2 × 2 = 4), green a tower (4), and blue only ruins (0).
    assertEquals(4, (int) red.get(WorldColor.RED, ObjectiveMap.TOTAL));
    assertEquals(4, (int) red.get(WorldColor.GREEN, ObjectiveMap.TOTAL));
    assertEquals(0, (int) red.get(WorldColor.BLUE, ObjectiveMap.TOTAL));

    // Map types the app does not know count as the centre map.
    ObjectiveMap<Integer> center = incomes(MapType.CENTER);
    assertEquals(12, (int) center.get(WorldColor.RED, ObjectiveMap.TOTAL));
    // Blue's keep (8) plus the tower on the third map (4) gives 12.
    assertEquals(8 + 4, (int) center.get(WorldColor.BLUE, ObjectiveMap.TOTAL));
  }
}
