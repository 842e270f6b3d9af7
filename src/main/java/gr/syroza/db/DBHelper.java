package gr.syroza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import gr.syroza.utils.Constants;

import java.io.IOException;

/**
 * Opens the app's database and creates the four tables SyrozaDB uses. The unique keys are the
 * ones its inserts rely on: a favorite is replaced per URID, type and locale; a repeated search
 * (what, where, locale) is refused; an autocomplete container is replaced per category; a stored
 * location is ignored when its coordinates are already there.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String CREATE_FAVORITES = "CREATE TABLE IF NOT EXISTS "
            + Constants.FAVORITES_TABLE + " ("
            + Constants.FAVORITES_URID_COLLUMN + " TEXT NOT NULL, "
            + Constants.FAVORITES_URID_TYPE_COLLUMN + " TEXT NOT NULL, "
            + Constants.FAVORITES_LOCALE + " TEXT NOT NULL, "
            + Constants.FAVORITES_JSON_COLLUMN + " TEXT, "
            + "UNIQUE (" + Constants.FAVORITES_URID_COLLUMN + ", "
            + Constants.FAVORITES_URID_TYPE_COLLUMN + ", "
            + Constants.FAVORITES_LOCALE + "))";

    private static final String CREATE_HISTORY = "CREATE TABLE IF NOT EXISTS "
            + Constants.HISTORY_TABLE + " ("
            + Constants.HISTORY_TABLE_WHAT_COLLUMN + " TEXT, "
            + Constants.HISTORY_TABLE_WHERE_COLLUMN + " TEXT, "
            + Constants.HISTORY_TABLE_LOCALE_COLLUMN + " TEXT, "
            + "UNIQUE (" + Constants.HISTORY_TABLE_WHAT_COLLUMN + ", "
            + Constants.HISTORY_TABLE_WHERE_COLLUMN + ", "
            + Constants.HISTORY_TABLE_LOCALE_COLLUMN + "))";

    private static final String CREATE_AUTOCOMPLETE = "CREATE TABLE IF NOT EXISTS "
            + Constants.AUTOCOMPLETE_TABLE + " ("
            + Constants.AUTOCOMPLETE_CATEGORY_COLLUMN + " TEXT NOT NULL UNIQUE, "
            + Constants.AUTOCOMPLETE_VERSION_COLLUMN + " INTEGER, "
            + Constants.AUTOCOMPLETE_JSON_COLLUMN + " TEXT)";

    private static final String CREATE_LOCATION = "CREATE TABLE IF NOT EXISTS "
            + Constants.LOCATION_TABLE + " ("
            + Constants.LOCATION_LONG_COLLUMN + " TEXT, "
            + Constants.LOCATION_LAT_COLLUMN + " TEXT, "
            + Constants.LOCATION_REGION_COLLUMN + " TEXT, "
            + "UNIQUE (" + Constants.LOCATION_LONG_COLLUMN + ", "
            + Constants.LOCATION_LAT_COLLUMN + "))";

    public DBHelper(Context context) {
        super(context, Constants.DB_NAME, null, Constants.DATABASE_VERSION);
    }

    /**
     * Opens the database once, which creates or upgrades it, so that a database that cannot be
     * created is reported here rather than at the first query.
     */
    public void InitializeDB() throws IOException {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.close();
        } catch (SQLiteException e) {
            throw new IOException("Unable to open " + Constants.DB_NAME, e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_FAVORITES);
        db.execSQL(CREATE_HISTORY);
        db.execSQL(CREATE_AUTOCOMPLETE);
        db.execSQL(CREATE_LOCATION);
    }

    /**
     * Keeps the stored favorites and history and creates whatever table is missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
