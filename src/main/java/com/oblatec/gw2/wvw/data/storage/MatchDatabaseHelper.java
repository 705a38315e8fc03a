/*
 * Defines the match database: four tables (match, map, objective, bonus) and the column-name
 * constants Datastore uses to query them. getInstance lazily creates one helper bound to the
 * application context. SQLiteOpenHelper calls onCreate on a new file to build the version-6 layout
 * directly, or onUpgrade on an older file. onUpgrade runs, in order, every step whose version is
 * above oldVersion, so a version-1 file goes through all five.
 */
package com.oblatec.gw2.wvw.data.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import timber.log.Timber;

/**
 * Helper class for creating and managing the database for holding the
 * world v world match details
 */
class MatchDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Column names repeat across tables ("id" in match and objective; "type" in map, objective and
     * bonus), so each constant is meaningful only with its own table.
     */
    protected static final String TABLE_MATCH             = "match";
    protected static final String TABLE_OBJECTIVE         = "objective";
    protected static final String TABLE_MAP               = "map";
    protected static final String TABLE_BONUS             = "bonus";
    protected static final String MATCH_ID                = "id";
    protected static final String MATCH_RED_SCORE         = "red_score";
    protected static final String MATCH_BLUE_SCORE        = "blue_score";
    protected static final String MATCH_GREEN_SCORE       = "green_score";
    protected static final String MATCH_SYNC_TIME         = "sync_time";
    protected static final String MATCH_RED_IDS           = "red_world_ids";
    protected static final String MATCH_BLUE_IDS          = "blue_world_ids";
    protected static final String MATCH_GREEN_IDS         = "green_world_ids";
    protected static final String MATCH_START_TIME        = "start_time";
    protected static final String MATCH_END_TIME          = "end_time";
    protected static final String OBJECTIVE_ID            = "id";
    protected static final String OBJECTIVE_TYPE          = "type";
    protected static final String OBJECTIVE_CLAIMED_BY    = "claimed_by";
    protected static final String OBJECTIVE_CLAIMED_AT    = "claimed_at";
    protected static final String OBJECTIVE_LAST_FLIPPED  = "last_flipped";
    protected static final String OBJECTIVE_OWNER         = "owner";
    protected static final String OBJECTIVE_MAP_TYPE      = "map_type";
    protected static final String MAP_TYPE                = "type";
    protected static final String MAP_RED_SCORE           = "red_score";
    protected static final String MAP_BLUE_SCORE          = "blue_score";
    protected static final String MAP_GREEN_SCORE         = "green_score";
    protected static final String MAP_ID                  = "map_id";
    protected static final String BONUS_MAP_TYPE          = "map_type";
    protected static final String BONUS_TYPE              = "type";
    protected static final String BONUS_OWNER             = "owner";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files; a matching step
     * belongs there, and onCreate must produce the same final layout.
     */
    protected static final int DATABASE_VERSION           = 6;
    protected static final String DATABASE_NAME           = "gw2_wvw_matches";

    /**
     * One shared helper, created on first use.
     */
    private static MatchDatabaseHelper mInstance;

    protected static MatchDatabaseHelper getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new MatchDatabaseHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    private MatchDatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        // This column order fixes the indices getMatchDetails reads, because it queries with a
        // null projection: id 0, the red, blue and green scores 1 to 3, sync_time 4, the red, blue
        // and green world ids 5 to 7, end_time 8, start_time 9. Reordering the columns would shift
        // every one of those reads.
        database.execSQL("CREATE TABLE " + TABLE_MATCH
                + " ("
                + MATCH_ID
                + " TEXT PRIMARY KEY, "
                + MATCH_RED_SCORE
                + " INTEGER, "
                + MATCH_BLUE_SCORE
                + " INTEGER, "
                + MATCH_GREEN_SCORE
                + " INTEGER, "
                + MATCH_SYNC_TIME
                + " INTEGER, "
                + MATCH_RED_IDS
                + " TEXT, "
                + MATCH_BLUE_IDS
                + " TEXT, "
                + MATCH_GREEN_IDS
                + " TEXT, "
                + MATCH_END_TIME
                + " TEXT, "
                + MATCH_START_TIME
                + " TEXT)");

        // The id primary key lets setMatchDetails replace objectives one id at a time.
        database.execSQL("CREATE TABLE "
                + TABLE_OBJECTIVE
                + " ("
                + OBJECTIVE_ID
                + " TEXT PRIMARY KEY, "
                + OBJECTIVE_TYPE
                + " TEXT, "
                + OBJECTIVE_OWNER
                + " TEXT, "
                + OBJECTIVE_CLAIMED_BY
                + " TEXT, "
                + OBJECTIVE_CLAIMED_AT
                + " INTEGER, "
                + OBJECTIVE_LAST_FLIPPED
                + " INTEGER, "
                + OBJECTIVE_MAP_TYPE
                + " TEXT)");

        // Keyed by map type alone, so each map type has at most one row.
        database.execSQL("CREATE TABLE "
                + TABLE_MAP
                + " ("
                + MAP_TYPE
                + " TEXT, "
                + MAP_RED_SCORE
                + " INTEGER, "
                + MAP_BLUE_SCORE
                + " INTEGER, "
                + MAP_GREEN_SCORE
                + " INTEGER, "
                + MAP_ID
                + " INTEGER, "
                + "PRIMARY KEY("
                + MAP_TYPE
                + "))");

        // Keyed by map type plus bonus type. The NOCASE collation applies to the key and to
        // lookups, so on one map "Bloodlust" and "bloodlust" would share a row, and
        // getBonusCountAsync matches either spelling.
        database.execSQL("CREATE TABLE " + TABLE_BONUS
                + " ("
                + BONUS_MAP_TYPE
                + " TEXT, "
                + BONUS_TYPE + " TEXT COLLATE NOCASE, "
                + BONUS_OWNER
                + " TEXT, "
                + "PRIMARY KEY("
                + BONUS_MAP_TYPE
                + ", "
                + BONUS_TYPE
                + "))");
        Timber.d("Created match database");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // Holds the comma-joined column list used by the version-3 copy.
        String temp;
        // Version 2 adds the bonus table and rebuilds the objective and map tables. Their old rows
        // are not copied: the old tables are renamed, new ones created, and the old ones dropped.
        if (oldVersion < 2)
        {
            Timber.d("Updating match database to version 2");
            database.execSQL("CREATE TABLE "
                    + TABLE_BONUS
                    + " ("
                    + BONUS_MAP_TYPE
                    + " TEXT, "
                    + BONUS_TYPE
                    + " TEXT, "
                    + BONUS_OWNER
                    + " TEXT, "
                    + "PRIMARY KEY("
                    + BONUS_MAP_TYPE
                    + ", "
                    + BONUS_TYPE
                    + "))");
            // Now to actually delete the old objective and map data, first rename the table
            database.execSQL("ALTER TABLE "
                    + TABLE_OBJECTIVE
                    + " RENAME TO obj_old");
            database.execSQL("ALTER TABLE "
                    + TABLE_MAP
                    + " RENAME TO map_old");

            // Create the new tables
            database.execSQL("CREATE TABLE "
                    + TABLE_OBJECTIVE
                    + " ("
                    + OBJECTIVE_ID
                    + " INTEGER, "
                    + OBJECTIVE_CLAIMED_BY
                    + " TEXT, "
                    + OBJECTIVE_CLAIMED_AT
                    + " TEXT, "
                    + OBJECTIVE_MAP_TYPE
                    + " TEXT, "
                    + "PRIMARY KEY("
                    + OBJECTIVE_ID
                    + "))");

            // When upgrading from version 1, steps 4 and 5 later replace these tables again, since
            // every later step also runs.
            database.execSQL("CREATE TABLE "
                    + TABLE_MAP
                    + " ("
                    + MAP_TYPE
                    + " TEXT, "
                    + MAP_RED_SCORE
                    + " INTEGER, "
                    + MAP_BLUE_SCORE
                    + " INTEGER, "
                    + MAP_GREEN_SCORE
                    + " INTEGER, "
                    + "PRIMARY KEY("
                    + MAP_TYPE
                    + "))");

            // Finally drop the old tables
            database.execSQL("DROP TABLE IF EXISTS obj_old");
            database.execSQL("DROP TABLE IF EXISTS map_old");
            Timber.d("Finished updating match database to version 2");
        }
        if (oldVersion < 3)
        {
            Timber.d("Updating match database to version 3");
            // Version 3 rebuilds the match table with a sync_time column, keeping only id and the
            // three scores.
            database.execSQL("ALTER TABLE "
                    + TABLE_MATCH
                    + " RENAME TO match_old");

            database.execSQL("CREATE TABLE "
                    + TABLE_MATCH
                    + " ("
                    + MATCH_ID
                    + " TEXT PRIMARY KEY, "
                    + MATCH_RED_SCORE
                    + " INTEGER, "
                    + MATCH_BLUE_SCORE
                    + " INTEGER, "
                    + MATCH_GREEN_SCORE
                    + " INTEGER, "
                    + MATCH_SYNC_TIME
                    + " INTEGER)");

            // temp becomes "id,red_score,blue_score,green_score" and serves as both the INSERT
            // column list and the SELECT list, so the columns line up one to one.
            temp = TextUtils.join(",", new String[]{ MATCH_ID, MATCH_RED_SCORE, MATCH_BLUE_SCORE,
                    MATCH_GREEN_SCORE });
            database.execSQL("INSERT INTO "
                    + TABLE_MATCH
                    + "("
                    + temp + ") SELECT "
                    + temp
                    + " FROM match_old ");
            // Every copied match starts with sync_time 0.
            database.execSQL("UPDATE " + TABLE_MATCH + " SET " + MATCH_SYNC_TIME +"=0");
            database.execSQL("DROP TABLE IF EXISTS match_old");
            Timber.d("Finished updating match database to version 3");
        }

        // Recreate the bonus and objective tables
        if (oldVersion < 4)
        {
            Timber.d("Updating match database to version 4");
            // Version 4 drops the bonus and objective tables without copying them; their rows come
            // back on the next setMatchDetails.
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_BONUS);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_OBJECTIVE);
            // Same definitions as onCreate, so upgraded and new files end up alike.
            database.execSQL("CREATE TABLE " + TABLE_BONUS
                                 + " (" + BONUS_MAP_TYPE
                                 + " TEXT, " + BONUS_TYPE
                                 + " TEXT COLLATE NOCASE, " + BONUS_OWNER
                                 + " TEXT, PRIMARY KEY("
                                 + BONUS_MAP_TYPE
                                 + ", "
                                 + BONUS_TYPE
                                 + "))");

            database.execSQL("CREATE TABLE " + TABLE_OBJECTIVE
                                 + " (" + OBJECTIVE_ID
                                 + " TEXT PRIMARY KEY, " + OBJECTIVE_TYPE
                                 + " TEXT, " + OBJECTIVE_OWNER
                                 + " TEXT, " + OBJECTIVE_CLAIMED_BY
                                 + " TEXT, " + OBJECTIVE_CLAIMED_AT
                                 + " INTEGER, " + OBJECTIVE_LAST_FLIPPED
                                 + " INTEGER, " + OBJECTIVE_MAP_TYPE
                                 + " TEXT)");
            Timber.d("Finished updating match database to version 4");
        }

        // Updating the map table to include world map ids
        if (oldVersion < 5)
        {
            Timber.d("Updating match database to version 5");
            // Version 5 recreates the map table with the map_id column, dropping existing map
            // rows.
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_MAP);
            database.execSQL("CREATE TABLE "
                + TABLE_MAP
                + " ("
                + MAP_TYPE
                + " TEXT, "
                + MAP_RED_SCORE
                + " INTEGER, "
                + MAP_BLUE_SCORE
                + " INTEGER, "
                + MAP_GREEN_SCORE
                + " INTEGER, "
                + MAP_ID
                + " INTEGER, "
                + "PRIMARY KEY("
                + MAP_TYPE
                + "))");
            Timber.d("Finished updating match database to version 5");
        }

        if (oldVersion < 6)
        {
            Timber.d("Updating match database to version 6");
            // Version 6 drops the stored match and recreates the table with the world-id and time
            // columns. The layout matches onCreate exactly, so the index-based reads in
            // getMatchDetails hold on upgraded files.
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_MATCH);
            database.execSQL("CREATE TABLE "
                    + TABLE_MATCH
                    + " ("
                    + MATCH_ID
                    + " TEXT PRIMARY KEY, "
                    + MATCH_RED_SCORE
                    + " INTEGER, "
                    + MATCH_BLUE_SCORE
                    + " INTEGER, "
                    + MATCH_GREEN_SCORE
                    + " INTEGER, "
                    + MATCH_SYNC_TIME
                    + " INTEGER, "
                    + MATCH_RED_IDS
                    + " TEXT, "
                    + MATCH_BLUE_IDS
                    + " TEXT, "
                    + MATCH_GREEN_IDS
                    + " TEXT, "
                    + MATCH_END_TIME
                    + " TEXT, "
                    + MATCH_START_TIME
                    + " TEXT)");
            Timber.d("Finished updating match database to version 6");
        }
    }
}
