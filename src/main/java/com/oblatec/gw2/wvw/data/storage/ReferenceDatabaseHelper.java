/*
 * Defines the reference database: a world table mapping numeric ids to names and an objective
 * table holding each objective's name, type, map and coordinates, both read and written by
 * Datastore. getInstance lazily creates one helper bound to the application context. onCreate
 * builds both tables, and onUpgrade runs, in order, each step whose version is above oldVersion.
 */
package com.oblatec.gw2.wvw.data.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import timber.log.Timber;

class ReferenceDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Table and column names shared with Datastore's queries.
     */
    protected static final String TABLE_WORLD           = "world_name";
    protected static final String TABLE_OBJECTIVE       = "objective_name";
    protected static final String WORLD_ID              = "id";
    protected static final String WORLD_NAME            = "name";
    protected static final String OBJECTIVE_ID          = "id";
    protected static final String OBJECTIVE_NAME        = "name";
    protected static final String OBJECTIVE_TYPE        = "type";
    protected static final String OBJECTIVE_MAP_TYPE    = "map_type";
    protected static final String OBJECTIVE_MAP_ID      = "map_id";
    protected static final String OBJECTIVE_SECTOR_ID   = "sector_id";
    protected static final String OBJECTIVE_COORD_X     = "coord_x";
    protected static final String OBJECTIVE_COORD_Y     = "coord_y";

    /**
     * Raising this triggers onUpgrade on existing files; onCreate must produce the same final
     * layout.
     */
    protected static final int DATABASE_VERSION         = 3;
    protected static final String DATABASE_NAME         = "gw2_wvw_reference";

    private static ReferenceDatabaseHelper mInstance;

    protected static ReferenceDatabaseHelper getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new ReferenceDatabaseHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    private ReferenceDatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        createObjectiveTable(database);

        // The id and name order here is what getAllWorldNames relies on when it reads columns 0
        // and 1.
        database.execSQL("CREATE TABLE "
                + TABLE_WORLD
                + " ("
                + WORLD_ID
                + " INTEGER PRIMARY KEY, "
                + WORLD_NAME
                + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        if (oldVersion < 2)
        {
            Timber.d("Upgrading reference database to v2");
            // Version 2 drops the objective table and rebuilds it in the current layout; its rows
            // are gone until addObjectives stores them again.
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_OBJECTIVE);
            createObjectiveTable(database);
            Timber.d("Finished updating reference database to v2");
        }

        if (oldVersion < 3)
        {
            // Drop the obsolete match table
            Timber.d("Upgrading reference database to v3");
            database.execSQL("DROP TABLE IF EXISTS match");
            Timber.d("Finished updating reference database to v3");
        }
    }

    /**
     * Used by both onCreate and the version-2 step, so both produce the same layout. The text id
     * primary key is what lets addObjectives replace rows by id.
     */
    private void createObjectiveTable(SQLiteDatabase database)
    {
        database.execSQL("CREATE TABLE " + TABLE_OBJECTIVE
                + " (" + OBJECTIVE_ID
                + " TEXT PRIMARY KEY, "
                + OBJECTIVE_NAME
                + " TEXT, " + OBJECTIVE_TYPE
                + " TEXT, " + OBJECTIVE_MAP_TYPE
                + " TEXT, " + OBJECTIVE_MAP_ID
                + " INTEGER, " + OBJECTIVE_SECTOR_ID
                + " INTEGER, " + OBJECTIVE_COORD_X
                + " REAL, " + OBJECTIVE_COORD_Y
                + " REAL)");
    }
}
