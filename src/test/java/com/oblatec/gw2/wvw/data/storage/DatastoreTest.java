/*
 * Checks Datastore persistence: a match saved and read back, world-name lookups, upgrades from
 * first-version databases, and Match parceling. match builds three maps whose scores come from
 * their ids, so map 38 has red 38, blue 39 and green 40. Two of those maps carry red bloodlust.
 * create writes old-layout database files with raw SQL before Datastore opens them, so the upgrade
 * path runs on first use.
 */
package com.oblatec.gw2.wvw.data.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.oblatec.gw2.wvw.AppTestCase;
import com.oblatec.gw2.wvw.api.model.Bonus;
import com.oblatec.gw2.wvw.api.model.Match;
import com.oblatec.gw2.wvw.api.model.MatchAllWorlds;
import com.oblatec.gw2.wvw.api.model.MatchScore;
import com.oblatec.gw2.wvw.api.model.ObjectiveInfo;
import com.oblatec.gw2.wvw.api.model.ObjectiveState;
import com.oblatec.gw2.wvw.api.model.ObjectiveType;
import com.oblatec.gw2.wvw.api.model.WorldName;
import com.oblatec.gw2.wvw.api.model.WvwMap;
import com.oblatec.gw2.wvw.data.cache.InMemoryCache;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DatastoreTest extends AppTestCase {

  private static MatchScore scores(int red, int blue, int green) {
    MatchScore scores = new MatchScore();
    scores.red = red;
    scores.blue = blue;
    scores.green = green;
    return scores;
  }

  private static Bonus bloodlust(String owner) {
    Bonus bonus = new Bonus();
    bonus.type = "Bloodlust";
    bonus.owner = owner;
    return bonus;
  }

  private static WvwMap map(int id, String type, ObjectiveState objective, Bonus... bonuses) {
    WvwMap map = new WvwMap();
    map.id = id;
    map.type = type;
    // Deriving scores from the id makes each map recognisable by its numbers after a round trip,
    // such as blue 39 for map 38.
    map.scores = scores(id, id + 1, id + 2);
    map.objectives = new ObjectiveState[] {objective};
    map.bonuses = bonuses;
    return map;
  }

  private static Match match() {
    Match match = new Match();
    match.id = "1-4";
    match.start_time = "2026-12-12T02:00:00Z";
    match.end_time = "2026-12-19T02:00:00Z";
    match.scores = scores(300, 200, 100);
    match.all_worlds = new MatchAllWorlds();
    match.all_worlds.red = new int[] {1008, 1019};
    match.all_worlds.blue = new int[] {1003};
    match.all_worlds.green = new int[] {1016};
    match.setSyncTime(1234);
    ObjectiveState castle = new ObjectiveState();
    castle.id = "38-9";
    castle.type = ObjectiveType.CASTLE;
    castle.owner = "Red";
    castle.last_flipped = new Date(5000);
    ObjectiveState camp = new ObjectiveState();
    camp.id = "1099-104";
    camp.type = ObjectiveType.CAMP;
    camp.owner = "Blue";
    // Red holds bloodlust on RedHome and on BlueHome, so red's bonus count is 2 and blue's is 0.
    match.maps = new WvwMap[] {
        map(38, "Center", castle),
        map(1099, "RedHome", camp, bloodlust("Red")),
        map(96, "BlueHome", camp("96-39"), bloodlust("Red"))};
    return match;
  }

  private static ObjectiveState camp(String id) {
    ObjectiveState camp = new ObjectiveState();
    camp.id = id;
    camp.type = ObjectiveType.CAMP;
    camp.owner = "Green";
    return camp;
  }

  @Test
  public void aMatchRoundTripsThroughTheDatabase() {
    Datastore datastore = Datastore.getDatastore(app);
    datastore.setMatchDetails(match());
    // Clearing the cache forces getMatchDetails to read the database instead of returning the
    // saved object.
    InMemoryCache.getInstance().setCachedDetails(null);

    Match stored = datastore.getMatchDetails();
    assertEquals("1-4", stored.id);
    assertEquals("2026-12-12T02:00:00Z", stored.start_time);
    assertEquals("2026-12-19T02:00:00Z", stored.end_time);
    assertEquals(300, stored.scores.red);
    assertEquals(1234, stored.getSyncTime());
    assertArrayEquals(new int[] {1008, 1019}, stored.all_worlds.red);
    assertArrayEquals(new int[] {1016}, stored.all_worlds.green);
    assertEquals(3, stored.maps.length);
    // Reading from the database puts the result back into the in-memory cache.
    assertEquals(stored, InMemoryCache.getInstance().getCachedMatchDetails());
    for (WvwMap map : stored.maps) {
      if (map.type.equals("Center")) {
        assertEquals(38, map.id);
        assertEquals(39, map.scores.blue);
        ObjectiveState castle = map.objectives[0];
        assertEquals(ObjectiveType.CASTLE, castle.type);
        assertEquals("Red", castle.owner);
        assertEquals(5000, castle.last_flipped.getTime());
        // A timestamp that was never set stays null after the round trip.
        assertNull(castle.claimed_at);
      }
    }
    // Bonus types are matched without case; each map where a side holds it counts once.
    assertEquals(2, (int) datastore.getBonusCountAsync("bloodlust", "Red").toBlocking().first());
    assertEquals(0, (int) datastore.getBonusCountAsync("bloodlust", "Blue").toBlocking().first());
  }

  @Test
  public void worldNamesAreLookedUpByIdAndByName() {
    WorldName name = new WorldName();
    name.id = "2301";
    name.name = "Baruch Bay [SP]";
    Datastore datastore = Datastore.getDatastore(app);
    datastore.addWorldNames(Collections.singletonList(name));
    assertEquals("Baruch Bay [SP]", datastore.getWorldNameBlocking(2301));
    assertEquals(2301, datastore.getWorldIdFromName("Baruch Bay [SP]"));
    // Lookup by name is case-sensitive and gives -1 when nothing matches.
    assertEquals(-1, datastore.getWorldIdFromName("baruch bay [sp]"));
    // An unknown id emits null rather than an error.
    assertNull(datastore.getWorldName(1).toBlocking().first());
  }

  private SQLiteDatabase create(String name, int version, String... statements) {
    File file = app.getDatabasePath(name);
    // The database directory may not exist yet in a fresh app, and openOrCreateDatabase needs it.
    file.getParentFile().mkdirs();
    SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
    for (String statement : statements) {
      database.execSQL(statement);
    }
    // SQLiteOpenHelper compares this user version with its own to decide to upgrade from version
    // 1.
    database.setVersion(version);
    // The database is returned open, and callers close it so the helpers can open the file afresh.
    return database;
  }

  @Test
  public void databasesOfTheFirstVersionAreUpgradedToTheNewestLayout() {
    create(MatchDatabaseHelper.DATABASE_NAME, 1,
        "CREATE TABLE match (id TEXT PRIMARY KEY, red_score INTEGER, blue_score INTEGER, green_score INTEGER, red_world INTEGER)",
        "INSERT INTO match VALUES ('1-1', 1, 2, 3, 1008)",
        "CREATE TABLE objective (id INTEGER PRIMARY KEY, owner TEXT)",
        "CREATE TABLE map (type TEXT PRIMARY KEY, red_score INTEGER)").close();
    create(ReferenceDatabaseHelper.DATABASE_NAME, 1,
        "CREATE TABLE objective_name (id INTEGER PRIMARY KEY, name TEXT)",
        "CREATE TABLE world_name (id INTEGER PRIMARY KEY, name TEXT)",
        "INSERT INTO world_name VALUES (1008, 'Jade Quarry')",
        "CREATE TABLE match (id TEXT PRIMARY KEY)").close();

    // Reading through the data store opens both files, which runs their upgrades.
    Datastore datastore = Datastore.getDatastore(app);
    // The old match rows are dropped; the world names stay.
    assertNull(datastore.getMatchDetails());
    assertEquals("Jade Quarry", datastore.getWorldNameBlocking(1008));

    datastore.setMatchDetails(match());
    assertEquals(3, datastore.getMatchDetails().maps.length);
    ObjectiveInfo info = new ObjectiveInfo();
    info.id = "38-9";
    info.name = "Stonemist Castle";
    info.type = ObjectiveType.CASTLE;
    info.mapType = "Center";
    info.mapId = 38;
    info.coord = new float[] {10605, 14363};
    ObjectiveInfo ruins = new ObjectiveInfo();
    ruins.id = "38-62";
    ruins.type = ObjectiveType.RUINS;
    ruins.mapType = "Center";
    // The ruins entry has no name, map id or coordinates.
    datastore.addObjectives(Arrays.asList(info, ruins));
    List<ObjectiveInfo> stored = datastore.getAllObjectives().toBlocking().first();
    // Objectives come back in the order they were added: castle first, ruins second.
    assertEquals(ObjectiveType.CASTLE, stored.get(0).type);
    assertEquals(14363, stored.get(0).coord[1], 0);
    // An objective without coordinates keeps none of the previous one's.
    assertEquals(0, stored.get(1).coord[0], 0);
  }

  @Test
  public void objectivesKeepTheirOwnerAndTypeThroughAParcel() {
    Parcel parcel = Parcel.obtain();
    match().writeToParcel(parcel, 0);
    // Writing leaves the position at the end, so it is rewound to 0 before reading.
    parcel.setDataPosition(0);
    // The first map is Center, and its only objective is the castle.
    ObjectiveState castle = Match.CREATOR.createFromParcel(parcel).maps[0].objectives[0];
    assertEquals("Red", castle.owner);
    assertEquals(ObjectiveType.CASTLE, castle.type);
    assertEquals(5000, castle.last_flipped.getTime());
  }
}
