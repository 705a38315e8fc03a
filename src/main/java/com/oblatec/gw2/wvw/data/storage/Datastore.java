/*
 * Reads and writes two SQLite databases: a reference database of world and objective names, and a
 * match database holding the current match, its maps, objectives and bonuses. Callers obtain a
 * shared instance through getDatastore, which builds a new one once the weak reference has been
 * cleared. setMatchDetails writes a Match into the match tables and getMatchDetails rebuilds one
 * from them; both also put that Match into InMemoryCache. The Observable variants run the same
 * blocking queries on the IO scheduler and emit a single result.
 */
package com.oblatec.gw2.wvw.data.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.oblatec.gw2.wvw.WvwApplication;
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
import com.crashlytics.android.Crashlytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class Datastore
{
    private ReferenceDatabaseHelper mRefDb;
    private MatchDatabaseHelper mMatchDb;
    /**
     * Held weakly, so the instance can be garbage collected when no caller keeps it; getDatastore
     * then builds a new one.
     */
    private static WeakReference<Datastore> sDatastore = new WeakReference<>(null);
    private InMemoryCache mCache;

    private Datastore(ReferenceDatabaseHelper refDb, MatchDatabaseHelper matchDb, Context context)
    {
        mMatchDb = matchDb;
        mRefDb = refDb;
        mCache = InMemoryCache.getInstance();
        WvwApplication.getRefWatcher(context).watch(this);
    }

    public static Datastore getDatastore(Context context)
    {
        Datastore datastore = sDatastore.get();
        if (datastore == null)
        {
            // Both helpers and the instance get the application context, so no Activity is kept
            // alive through them.
            datastore = new Datastore(ReferenceDatabaseHelper.getInstance(context.getApplicationContext()),
                    MatchDatabaseHelper.getInstance(context.getApplicationContext()),
                    context.getApplicationContext());
            sDatastore = new WeakReference<>(datastore);
        }
        return datastore;
    }

    /**
     * Each objective becomes one row keyed by id; CONFLICT_REPLACE swaps out any row with the same
     * id, so reloading the list refreshes rows without duplicating them.
     */
    public void addObjectives(List<ObjectiveInfo> names)
    {
        SQLiteDatabase database         = mRefDb.getWritableDatabase();
        ContentValues values            = new ContentValues();

        for (ObjectiveInfo item : names)
        {
            // Cleared so that an objective without coordinates does not keep the previous one's.
            values.clear();
            values.put(ReferenceDatabaseHelper.OBJECTIVE_ID, item.id);
            values.put(ReferenceDatabaseHelper.OBJECTIVE_NAME, item.name);
            // The type is stored as text so that getAllObjectives can restore it with
            // ObjectiveType.valueOf.
            values.put(ReferenceDatabaseHelper.OBJECTIVE_TYPE, item.type.toString());
            values.put(ReferenceDatabaseHelper.OBJECTIVE_MAP_TYPE, item.mapType);
            values.put(ReferenceDatabaseHelper.OBJECTIVE_MAP_ID, item.mapId);
            values.put(ReferenceDatabaseHelper.OBJECTIVE_SECTOR_ID, item.sectorId);
            // Without coordinates both columns are left out of the insert and stay null in that
            // row.
            if (item.coord != null)
            {
                values.put(ReferenceDatabaseHelper.OBJECTIVE_COORD_X, item.coord[0]);
                values.put(ReferenceDatabaseHelper.OBJECTIVE_COORD_Y, item.coord[1]);
            }

            database.insertWithOnConflict(ReferenceDatabaseHelper.TABLE_OBJECTIVE, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Reads every objective row and emits the whole list once, then completes; on an empty table
     * moveToFirst fails, isAfterLast is true, and an empty list is emitted.
     */
    public Observable<List<ObjectiveInfo>> getAllObjectives()
    {
        return Observable.<List<ObjectiveInfo>>create((Subscriber<? super List<ObjectiveInfo>> s) ->
        {
            SQLiteDatabase db = mRefDb.getReadableDatabase();
            Cursor cursor = db.query(ReferenceDatabaseHelper.TABLE_OBJECTIVE,
                    new String[]{ ReferenceDatabaseHelper.OBJECTIVE_ID,
                            ReferenceDatabaseHelper.OBJECTIVE_NAME,
                            ReferenceDatabaseHelper.OBJECTIVE_TYPE,
                            ReferenceDatabaseHelper.OBJECTIVE_MAP_TYPE,
                            ReferenceDatabaseHelper.OBJECTIVE_MAP_ID,
                            ReferenceDatabaseHelper.OBJECTIVE_SECTOR_ID,
                            ReferenceDatabaseHelper.OBJECTIVE_COORD_X,
                            ReferenceDatabaseHelper.OBJECTIVE_COORD_Y},
                    null,
                    null,
                    null,
                    null,
                    null);

            cursor.moveToFirst();
            List<ObjectiveInfo> info = new ArrayList<>(cursor.getCount());
            while (!cursor.isAfterLast())
            {
                ObjectiveInfo item = new ObjectiveInfo();
                item.id = cursor.getString(0);
                item.name = cursor.getString(1);
                // valueOf needs the stored text to match a constant name exactly, or it throws
                // IllegalArgumentException.
                item.type = ObjectiveType.valueOf(cursor.getString(2));
                item.mapType = cursor.getString(3);
                item.mapId = cursor.getInt(4);
                item.sectorId = cursor.getInt(5);
                // A coordinate array is always allocated, so callers get an array even for rows
                // stored without coordinates.
                item.coord = new float[2];
                item.coord[0] = cursor.getFloat(6);
                item.coord[1] = cursor.getFloat(7);
                info.add(item);
                cursor.moveToNext();
            }
            s.onNext(info);
            cursor.close();
            s.onCompleted();

        }).subscribeOn(Schedulers.io());
    }

    /**
     * Looks up one world by id on the calling thread; returns null when no row has that id.
     */
    public String getWorldNameBlocking(int worldId)
    {
        String worldName = null;
        SQLiteDatabase db = mRefDb.getReadableDatabase();
        Cursor cursor = db.query(ReferenceDatabaseHelper.TABLE_WORLD,
                new String[]{ ReferenceDatabaseHelper.WORLD_NAME },
                "id=?",
                new String[]{ String.valueOf(worldId) },
                null,
                null,
                null);

        try
        {
            if (cursor.moveToFirst())
            {
                worldName = cursor.getString(0);
            }
        }
        catch (IllegalStateException e)
        {
            // A failed cursor read is logged and reported, and the method still closes the cursor
            // and returns null.
            Timber.e(e, "IllegalStateException");
            Crashlytics.logException(e);
        }

        cursor.close();
        return worldName;
    }

    /**
     * Runs getWorldNameBlocking on the IO scheduler at subscription time; the emitted name may be
     * null.
     */
    public Observable<String> getWorldName(final int worldId)
    {
        return Observable.create(new Observable.OnSubscribe<String>()
        {
            @Override
            public void call(Subscriber<? super String> s)
            {
                s.onNext(getWorldNameBlocking(worldId));
                s.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Loads every world on the calling thread; column 0 is the id and column 1 the name, following
     * the order in which ReferenceDatabaseHelper creates the world table.
     */
    public SparseArray<String> getAllWorldNames()
    {
        SQLiteDatabase db = mRefDb.getReadableDatabase();
        Cursor cursor = db.query(ReferenceDatabaseHelper.TABLE_WORLD,
                null,
                null,
                null,
                null,
                null,
                ReferenceDatabaseHelper.WORLD_NAME + " COLLATE NOCASE");

        SparseArray<String> names = new SparseArray<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            // The id column is read as text and parsed back to an int to serve as the SparseArray
            // key.
            names.put(Integer.parseInt(cursor.getString(0)), cursor.getString(1));
            cursor.moveToNext();
        }

        cursor.close();
        return names;
    }

    /**
     * values is reused without clear, which works because every iteration overwrites both keys; a
     * row with an existing id is replaced.
     */
    public void addWorldNames(List<WorldName> names)
    {
        SQLiteDatabase database = mRefDb.getWritableDatabase();
        ContentValues values = new ContentValues();
        for(WorldName name : names)
        {
            values.put(ReferenceDatabaseHelper.WORLD_ID, name.id);
            values.put(ReferenceDatabaseHelper.WORLD_NAME, name.name);

            database.insertWithOnConflict(ReferenceDatabaseHelper.TABLE_WORLD, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Returns -1 when no world has that name. The = comparison uses the column's default
     * case-sensitive collation, so "Foo" does not find "foo"; the NOCASE ordering only sorts the
     * matches.
     */
    public int getWorldIdFromName(String worldName)
    {
        SQLiteDatabase db = mRefDb.getReadableDatabase();

        int id = -1;

        Cursor cursor = db.query(ReferenceDatabaseHelper.TABLE_WORLD,
                new String[]{ ReferenceDatabaseHelper.WORLD_ID },
                ReferenceDatabaseHelper.WORLD_NAME
                        + "=?",
                new String[]{ worldName },
                null,
                null,
                ReferenceDatabaseHelper.WORLD_NAME
                        + " COLLATE NOCASE");
        if (cursor.moveToFirst())
        {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * Add the new match details to the datastore. Replacing any existing data
     * @param details The match details
     */
    public void setMatchDetails(Match details)
    {
        // The cache is updated first, so cache readers see the new match before the database
        // writes finish.
        mCache.setCachedDetails(details);
        SQLiteDatabase database = mMatchDb.getWritableDatabase();
        ContentValues values                    = new ContentValues();
        ContentValues objectiveValues           = new ContentValues();
        ContentValues mapValues                 = new ContentValues();
        ContentValues bonusValues               = new ContentValues();

        // Bonus rows are cleared first because they are only replaced by key; a bonus missing from
        // the new details would otherwise remain. Map and objective rows are not cleared and are
        // replaced only where keys match.
        database.execSQL("DELETE FROM bonus");

        values.put(MatchDatabaseHelper.MATCH_ID, details.id);
        values.put(MatchDatabaseHelper.MATCH_RED_SCORE, details.scores.red);
        values.put(MatchDatabaseHelper.MATCH_BLUE_SCORE, details.scores.blue);
        values.put(MatchDatabaseHelper.MATCH_GREEN_SCORE, details.scores.green);
        // Each team's world ids are stored as one string and turned back into ids by
        // deserializeWorldsFromString in getMatchDetails.
        values.put(MatchDatabaseHelper.MATCH_RED_IDS,
                MatchAllWorlds.serializeWorldsToString(details.all_worlds.red));
        values.put(MatchDatabaseHelper.MATCH_BLUE_IDS,
                MatchAllWorlds.serializeWorldsToString(details.all_worlds.blue));
        values.put(MatchDatabaseHelper.MATCH_GREEN_IDS,
                MatchAllWorlds.serializeWorldsToString(details.all_worlds.green));
        values.put(MatchDatabaseHelper.MATCH_START_TIME, details.start_time);
        values.put(MatchDatabaseHelper.MATCH_END_TIME, details.end_time);
        values.put(MatchDatabaseHelper.MATCH_SYNC_TIME, details.getSyncTime());

        // The match row is keyed by id, so CONFLICT_REPLACE replaces only a row with the same
        // match id.
        database.insertWithOnConflict(MatchDatabaseHelper.TABLE_MATCH, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);

        for (WvwMap map : details.maps)
        {
            mapValues.put(MatchDatabaseHelper.MAP_TYPE, map.type);
            mapValues.put(MatchDatabaseHelper.MAP_RED_SCORE, map.scores.red);
            mapValues.put(MatchDatabaseHelper.MAP_BLUE_SCORE, map.scores.blue);
            mapValues.put(MatchDatabaseHelper.MAP_GREEN_SCORE, map.scores.green);
            mapValues.put(MatchDatabaseHelper.MAP_ID, map.id);

            database.insertWithOnConflict(MatchDatabaseHelper.TABLE_MAP, null, mapValues,
                    SQLiteDatabase.CONFLICT_REPLACE);

            // map_type is set once per map and carried through the objective loop; the other
            // objective keys are overwritten for each objective.
            objectiveValues.put(MatchDatabaseHelper.OBJECTIVE_MAP_TYPE, map.type);
            for (ObjectiveState objective : map.objectives)
            {
                objectiveValues.put(MatchDatabaseHelper.OBJECTIVE_ID, objective.id);
                objectiveValues.put(MatchDatabaseHelper.OBJECTIVE_OWNER, objective.owner);
                objectiveValues.put(MatchDatabaseHelper.OBJECTIVE_TYPE, objective.type.toString());
                objectiveValues.put(MatchDatabaseHelper.OBJECTIVE_CLAIMED_BY, objective.claimed_by);

                // A missing date is stored as 0, and getMatchDetails turns 0 back into null; for
                // example, claimed_at null is written as 0 and read back as null.
                long timestampClaimed = objective.claimed_at == null ? 0 :
                        objective.claimed_at.getTime();
                long timestampFlipped = objective.last_flipped == null ? 0 :
                        objective.last_flipped.getTime();
                objectiveValues.put(MatchDatabaseHelper.OBJECTIVE_CLAIMED_AT, timestampClaimed);
                objectiveValues.put(MatchDatabaseHelper.OBJECTIVE_LAST_FLIPPED,
                        timestampFlipped);

                database.insertWithOnConflict(MatchDatabaseHelper.TABLE_OBJECTIVE, null,
                        objectiveValues, SQLiteDatabase.CONFLICT_REPLACE);
            }

            // As with objectives, the map type is set once and each bonus overwrites only type and
            // owner.
            bonusValues.put(MatchDatabaseHelper.BONUS_MAP_TYPE, map.type);
            for(Bonus bonus : map.bonuses)
            {
                bonusValues.put(MatchDatabaseHelper.BONUS_TYPE, bonus.type);
                bonusValues.put(MatchDatabaseHelper.BONUS_OWNER, bonus.owner);
                database.insertWithOnConflict(MatchDatabaseHelper.TABLE_BONUS, null,
                        bonusValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    /**
     * defer runs the query at subscription time on the IO scheduler; the emitted Match is null
     * when no match row exists.
     */
    public Observable<Match> getMatchDetailsAsync()
    {
        return Observable.defer(() -> Observable.just(getMatchDetails()))
        .subscribeOn(Schedulers.io());
    }

    /**
     * Rebuilds a Match in three passes on the calling thread: the match row, then every map row,
     * then a query of objectives for each map type. Returns null without touching the cache when
     * the match table is empty; otherwise stores the result in InMemoryCache.
     */
    public Match getMatchDetails()
    {
        SQLiteDatabase database = mMatchDb.getReadableDatabase();
        Match result = new Match();
        Cursor cursor = database.query(MatchDatabaseHelper.TABLE_MATCH, null, null, null, null,
                null, null);

        // Only the first match row is read.
        if (cursor.moveToFirst())
        {
            // Columns follow the table layout: end_time is stored before start_time
            result.id = cursor.getString(0);
            result.scores = new MatchScore();
            result.scores.red = cursor.getInt(1);
            result.scores.blue = cursor.getInt(2);
            result.scores.green = cursor.getInt(3);
            result.setSyncTime(cursor.getLong(4));
            result.all_worlds = new MatchAllWorlds();
            result.all_worlds.red = MatchAllWorlds.deserializeWorldsFromString(cursor.getString(5));
            result.all_worlds.blue = MatchAllWorlds.deserializeWorldsFromString(cursor.getString(6));
            result.all_worlds.green = MatchAllWorlds.deserializeWorldsFromString(cursor.getString(7));
            result.start_time = cursor.getString(9);
            result.end_time = cursor.getString(8);

        }
        else
        {
            cursor.close();
            return null;
        }
        cursor.close();

        cursor = database.query(MatchDatabaseHelper.TABLE_MAP, new String[]{
                MatchDatabaseHelper.MAP_TYPE,
                MatchDatabaseHelper.MAP_RED_SCORE,
                MatchDatabaseHelper.MAP_BLUE_SCORE,
                MatchDatabaseHelper.MAP_GREEN_SCORE,
                MatchDatabaseHelper.MAP_ID },
                null,
                null,
                null,
                null,
                null);

        if (cursor.moveToFirst())
        {
            // The array is sized from the row count and filled by cursor position, so rows 0 to
            // count-1 each fill their own slot.
            result.maps = new WvwMap[cursor.getCount()];
            WvwMap map;
            while (!cursor.isAfterLast())
            {
                map = new WvwMap();
                map.type = cursor.getString(0);
                map.scores = new MatchScore();
                map.scores.red = cursor.getInt(1);
                map.scores.blue = cursor.getInt(2);
                map.scores.green = cursor.getInt(3);
                map.id = cursor.getInt(4);
                result.maps[cursor.getPosition()] = map;
                cursor.moveToNext();
            }
        }
        else
        {
            // With no map rows, maps becomes an empty array rather than null, and the objective
            // loop below runs zero times.
            result.maps = new WvwMap[0];
        }
        cursor.close();

        ObjectiveState objective;
        String[] columns = new String[]{
                MatchDatabaseHelper.OBJECTIVE_ID,
                MatchDatabaseHelper.OBJECTIVE_CLAIMED_BY,
                MatchDatabaseHelper.OBJECTIVE_CLAIMED_AT,
                MatchDatabaseHelper.OBJECTIVE_LAST_FLIPPED,
                MatchDatabaseHelper.OBJECTIVE_TYPE,
                MatchDatabaseHelper.OBJECTIVE_OWNER };
        for (int i = 0; i < result.maps.length; i++)
        {
            // Objectives are matched to a map by map type; when a map has no objective rows, its
            // objectives field stays as WvwMap leaves it.
            cursor = database.query(MatchDatabaseHelper.TABLE_OBJECTIVE, columns,
                    MatchDatabaseHelper.OBJECTIVE_MAP_TYPE
                            + "=?",
                    new String[]{ result.maps[i].type },
                    null, null, null);

            if (cursor.moveToFirst())
            {
                result.maps[i].objectives = new ObjectiveState[cursor.getCount()];
                while (!cursor.isAfterLast())
                {
                    objective = new ObjectiveState();
                    objective.id = cursor.getString(0);
                    objective.claimed_by = cursor.getString(1);
                    // Indices follow the columns array above, not the table layout, so owner is at
                    // 5.
                    objective.owner = cursor.getString(5);
                    long timestamp = cursor.getLong(2);
                    // 0 means no date, matching the value setMatchDetails writes for null.
                    if (timestamp != 0)
                    {
                        objective.claimed_at = new Date(timestamp);
                    }
                    timestamp = cursor.getLong(3);
                    if (timestamp != 0)
                    {
                        objective.last_flipped = new Date(timestamp);
                    }
                    objective.type = ObjectiveType.valueOf(cursor.getString(4));
                    result.maps[i].objectives[cursor.getPosition()] = objective;
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        mCache.setCachedDetails(result);
        return result;
    }

    /**
     * Emits the number of bonus rows matching both type and owner, 0 if none. The type column is
     * declared NOCASE, so the type match ignores case, while the owner must match exactly.
     */
    public Observable<Integer> getBonusCountAsync(final String type, final String owner)
    {
        return Observable.create((Subscriber<? super Integer> s) ->
        {
            String query = MatchDatabaseHelper.BONUS_TYPE
                                   + "=? AND "
                                   + MatchDatabaseHelper.BONUS_OWNER
                                   + "=?";
            String[] args = new String[]{ type, owner };

            SQLiteDatabase database = mMatchDb.getReadableDatabase();
            Cursor cursor = database.query(MatchDatabaseHelper.TABLE_BONUS, null, query, args, null,
                    null, null);
            s.onNext(cursor.getCount());
            cursor.close();
            s.onCompleted();
        }).subscribeOn(Schedulers.io());
    }
}
