/*
 * Stores favorites, search history, autocomplete payloads and saved locations in an SQLite
 * database reached through DBHelper, with one table for each kind. Each method gets a database
 * from the helper, runs one query, insert or delete, and closes its cursor. Gson builds the JSON
 * payloads, which pass through Util.encode before they are stored and Util.decode after they are
 * read. History and Location are capped: an insert first counts the rows, and once the count
 * reaches a threshold from Constants it deletes the row with the lowest ROWID. A static field
 * holds the last constructed instance, which getSyrozaDB hands out.
 */
package gr.syroza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;

import gr.syroza.models.FavoriteItem;
import gr.syroza.models.other.DetailsItem;
import gr.syroza.models.other.PredictiveSearchItem;
import gr.syroza.utils.Constants;
import gr.syroza.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SyrozaDB {

	protected static final String TAG = "SyrozaDB";

	/**
	 * Inner, not static, so an instance can only be created through a SyrozaDB instance.
	 */
	public class HistoryItem {

		private String locale;
		public String what;
		public String where;

		public HistoryItem(String what, String where, String locale) {
			this.what = what;
			this.where = where;
			this.locale = locale;
		}
	}

	/**
	 * Holds one Location row. Both constructors take lon before lat, so callers must pass
	 * longitude first.
	 */
	public class GeoPoint {
		public String lat;
		public String lon;
		public String region;

		public GeoPoint(String lon, String lat) {
			this.lat = lat;
			this.lon = lon;
		}

		public GeoPoint(String lon, String lat, String region) {
			this.lat = lat;
			this.region = region;
			this.lon = lon;
		}
	}

	// //////////////////////////////////////////
	// Instance variables
	// //////////////////////////////////////////
	private DBHelper mDbHelper = null;
	/**
	 * The context handed to DBHelper. It is held for as long as this object lives.
	 */
	private Context mContext = null;

	// //////////////////////////////////////////
	// Static variables
	// //////////////////////////////////////////
	private static SyrozaDB instance = null;

	// //////////////////////////////////////////
	// Constructor
	// //////////////////////////////////////////

	public SyrozaDB(Context context) {
		mContext = context;
		mDbHelper = new DBHelper(mContext);
		// Each new instance replaces the shared one, so getSyrozaDB returns the most recently
		// constructed instance, not only the first.
		instance = this;
		// Runs after instance has been set, so if setup throws, the static field already points at
		// this object.
		InitializeDatabase();
	}

	/**
	 * Turns an IOException from the helper's setup into an Error, so construction fails outright
	 * rather than leaving an object over a database that was never created. It returns this, but
	 * the constructor ignores the value.
	 */
	private SyrozaDB InitializeDatabase() throws SQLException {

		try {

			mDbHelper.InitializeDB();

		} catch (IOException ioe) {
			Log.e(TAG, ioe.toString() + "  Unable To Create Database");
			throw new Error("Unable To CreateDatabase");
		}

		return this;
	}

	/**
	 * The oldest row is the one with the lowest ROWID. The subquery with LIMIT 1 deletes at most
	 * one row, and deletes nothing when the table is empty.
	 */
	private void deleteOldestLocationItem() {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.delete(
				"Location",
				"ROWID IN (SELECT ROWID FROM Location ORDER BY ROWID ASC LIMIT 1)", null);
		db.close();
	}

	private void deleteOldestHistoryItem() {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.delete(
				"History",
				"ROWID IN (SELECT ROWID FROM History ORDER BY ROWID ASC LIMIT 1)", null);
		db.close();
	}

	// //////////////////////////////////////////
	// Static Methods
	// //////////////////////////////////////////

	/**
	 * Returns the shared instance, creating it on first use.
	 * 
	 * @param context
	 *            context used to open the database
	 */
	public static SyrozaDB getSyrozaDB(Context context) {
		// The context is used only when no instance exists yet; later calls ignore their argument.
		if (instance == null)
			instance = new SyrozaDB(context);

		return instance;
	}

	
	/**
	 * Returns true when any row matches all three of id, type and locale. The Json column is
	 * selected but never read, because only the existence of a row matters.
	 */
	public boolean isFavorite(String id, String type, String locale) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT Json"
					+ " FROM Favorites" +
					" WHERE URID = ? AND URID_Type = ? AND Locale =?", new String[] {id, type, locale});
			if(c.moveToFirst()){
				return true;
			}
		} finally {
			if (c != null)
				c.close();
		}
		return false;
	}
	
	/**
	 * ORDER BY ROWID DESC returns the most recently inserted favorites first. Each Json cell is
	 * decoded and then parsed into a FavoriteItem. A locale with no rows gives an empty list.
	 */
	public List<FavoriteItem> getAllFavorites(String locale) {
		List<FavoriteItem> ret = new ArrayList<FavoriteItem>();
		Gson gson = new Gson();
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT Json"
					+ " FROM Favorites" +
					" WHERE Locale =? " +
					" ORDER BY ROWID DESC", new String[] {locale});
			if (c.moveToFirst()) {
				do {
					String body = c.getString(c
							.getColumnIndex("Json"));
					body = Util.decode(body);
					FavoriteItem favorite = gson.fromJson(body, FavoriteItem.class);
					ret.add(favorite);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null)
				c.close();
		}
		return ret;
	}

	/**
	 * Deletes only the favorites stored under this locale; other locales keep theirs.
	 */
	public void clearFavorites(String locale) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
		db.delete("Favorites", "Locale =?", new String[] {locale});

		db.close();
	}

	/**
	 * The whole item is serialized into Json. URID, URID_Type and Locale are also stored as plain
	 * columns, so isFavorite and deleteFavorite can match rows without decoding anything. With
	 * CONFLICT_REPLACE, a row that violates a table constraint replaces the existing row instead
	 * of failing.
	 */
	public void insertFavorite(DetailsItem detailsItem, String urid, String type, String locale) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		FavoriteItem fav = new FavoriteItem(detailsItem, urid, type, locale);
		String body = new Gson().toJson(fav);
		body = Util.encode(body);
		ContentValues values = new ContentValues();
		values.put("Json", body);
		values.put("URID", urid);
		values.put("URID_Type", type);
		values.put("Locale", locale);
		db.insertWithOnConflict("Favorites", null, values, SQLiteDatabase.CONFLICT_REPLACE);

		db.close();
	}
	
	public void deleteFavorite( String urid, String uridType, String locale) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.delete("Favorites", "URID= ? AND URID_Type = ? AND Locale = ?", new String[] {urid, uridType, locale});

		db.close();
	}

	/**
	 * Counts every History row across all locales by opening a cursor over SELECT *. This means
	 * the cap in insertHistoryItem is shared by all locales.
	 */
	public int getHistoryCount() {
		int ret = 0;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT * FROM History", null);
			ret = c.getCount();
		} finally {
			if (c != null)
				c.close();
		}
		db.close();
		return ret;
	}

	public void clearHistory(String locale) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		String where = "Locale=?";
		db.delete("History", where, new String[] {locale});

		db.close();
	}

	/**
	 * The count is checked before the insert. With a threshold of N and N rows already stored, the
	 * oldest row is dropped and the new one is added, so the total stays at N. The row that is
	 * dropped may belong to a different locale. All three values, including locale, pass through
	 * Util.encode.
	 */
	public void insertHistoryItem(String what, String where, String locale) {
		// History keeps at most 10 entries
		if (this.getHistoryCount() >= Constants.HISTORY_THRESHOLD) {
			deleteOldestHistoryItem();
		}

		String stmt = "INSERT INTO History(\"Ti\",\""
				+ "Pou\",\""
				+ "Locale\") VALUES (?,?,?)";

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		try {
			db.execSQL(stmt, new Object[] { Util.encode(what),
					Util.encode(where), Util.encode(locale) });
		} catch (SQLiteConstraintException e) {
			Log.d(TAG, "Duplicate key");
		}

		db.close();

	}

	/**
	 * Returns this locale's history, newest first. Each of Ti, Pou and Locale is decoded before it
	 * is placed in a HistoryItem.
	 */
	public List<HistoryItem> getAllHistory(String locale) {
		List<HistoryItem> ret = new ArrayList<HistoryItem>();
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT * FROM History" 
					+ " WHERE Locale =? "
					+ " ORDER BY ROWID DESC", new String[] {locale});
			if (c.moveToFirst()) {
				do {
					String what = c.getString(c
							.getColumnIndex("Ti"));
					what = Util.decode(what);

					String where = c.getString(c
							.getColumnIndex("Pou"));
					where = Util.decode(where);
					
					String rowLocale = c.getString(c
							.getColumnIndex("Locale"));
					rowLocale = Util.decode(rowLocale);

					HistoryItem histItem = new HistoryItem(what, where, rowLocale);
					ret.add(histItem);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null)
				c.close();

		}
		db.close();
		return ret;

	}

	/**
	 * If several rows match, the loop leaves ret at the Version of the last row. When no row
	 * matches the category, the result is 0.
	 */
	public int getAutocompleteVersion(String category) {
		int ret = 0;
		String query = "SELECT Version FROM"
				+ " Autocomplete WHERE"
				+ " Category = ?";
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery(query, new String[] {String.valueOf(category)});
			if (c.moveToFirst()) {
				do {
					ret = c.getInt(c
							.getColumnIndex("Version"));
				} while (c.moveToNext());
			}
		} finally {
			if (c != null)
				c.close();
		}
		db.close();
		return ret;
	}

	public int getAutocompleteCount() {
		int ret = 0;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT * FROM Autocomplete", null);
			ret = c.getCount();
		} finally {
			if (c != null)
				c.close();
		}
		db.close();
		return ret;
	}

	/**
	 * Only the first matching row is parsed. The method returns null when the category has no row.
	 */
	public PredictiveSearchItem getAutocompleteObject(String category) {
		String query = "SELECT Json"
				+ " FROM Autocomplete WHERE"
				+ " Category = ?";
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Gson gson = new Gson();
		Cursor c = null;
		PredictiveSearchItem ps = null;
		try {
			c = db.rawQuery(query, new String[] {String.valueOf(category)});
			if (c.moveToFirst()) {
				String body = c.getString(c
						.getColumnIndex("Json"));
				body = Util.decode(body);
				ps = gson.fromJson(body, PredictiveSearchItem.class);
			}
		} finally {
			if (c != null)
				c.close();
		}
		db.close();
		return ps;
	}

	/**
	 * The Category key comes from getContainerName and the Version from getAtVersion, and these
	 * are the columns that getAutocompleteObject and getAutocompleteVersion filter and read. A
	 * conflicting row is replaced.
	 */
	public void insertAutocompleteTable(PredictiveSearchItem item) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String body = new Gson().toJson(item);
		body = Util.encode(body);
		ContentValues values = new ContentValues();
		values.put("Json", body);
		values.put("Version", item.getAtVersion());
		values.put("Category", item.getContainerName());
		db.insertWithOnConflict("Autocomplete", null, values, SQLiteDatabase.CONFLICT_REPLACE);

		db.close();
	}

	/**
	 * Empties the whole Autocomplete table, whatever the category.
	 */
	public void clearAutocomplete() {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.delete("Autocomplete", null, null);
		db.close();
	}

	/**
	 * Reads every Location row in table order, with no filter and no locale. The Long, Lat and
	 * Region values are each run through Util.decode.
	 */
	public List<GeoPoint> getAllLocations() {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		List<GeoPoint> ret = new ArrayList<GeoPoint>();
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT * FROM Location", null);
			if (c.moveToFirst()) {
				do {
					String lon = c.getString(c
							.getColumnIndex("Long"));
					lon = Util.decode(lon);
					String lat = c.getString(c
							.getColumnIndex("Lat"));
					lat = Util.decode(lat);
					String region = c.getString(c
							.getColumnIndex("Region"));
					region = Util.decode(region);
					GeoPoint point = new GeoPoint(lon, lat, region);
					ret.add(point);

				} while (c.moveToNext());
			}
		} finally {
			if (c != null)
				c.close();
		}
		db.close();
		return ret;
	}

	public void clearLocations() {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.delete("Location", null, null);
		db.close();
	}

	/**
	 * The cap check loads every row through the static instance and takes the list size. With
	 * CONFLICT_IGNORE, a conflicting row is silently dropped, even when the oldest row has already
	 * been deleted. Region is encoded, while Long and Lat are stored as passed.
	 */
	public void insertLocationItem(String lon, String lat, String region) {
		// Location keeps at most 20 entries
		if (instance.getAllLocations().size() >= Constants.LOCATION_THRESHOLD)
			deleteOldestLocationItem();

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Long", lon);
		values.put("Lat", lat);
		values.put("Region", Util.encode(region));

		db.insertWithOnConflict("Location", null, values, SQLiteDatabase.CONFLICT_IGNORE);

		db.close();
	}

	/**
	 * Counts all Location rows. This is the same number insertLocationItem gets from
	 * getAllLocations().size().
	 */
	public int getLocationCount() {
		int ret = 0;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT * FROM Location", null);
			ret = c.getCount();
		} finally {
			if (c != null)
				c.close();
		}
		db.close();
		return ret;
	}
}
