/*
 * Per-server settings kept in four tables, each keyed by a serverid column: closed hardware ids,
 * hidden items, graph hidden items and named string preferences. Each method takes an open
 * database from the caller and runs a single query, insert or delete, except setPreference, which
 * deletes and then inserts. Cursors are closed before returning. Integer preferences are stored
 * and read back as decimal text, so the int methods build on the string ones.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;

abstract class ComputerSettingsTable implements BaseColumns {

	static boolean deletePreference(SQLiteDatabase db, long serverId, String preference) {
		// True when a row was removed, false when the preference was not set for this server.
		return (db.delete(TABLE_PREFERENCE, SERVERID + " = ? AND " + PREFERENCE + " = ?", new String[] { Long.toString(serverId), preference }) != 0);
	}

	static void deletePreferences(SQLiteDatabase db, long serverId) {
		db.delete(TABLE_PREFERENCE, SERVERID + " = ?", new String[] { Long.toString(serverId) });
	}

	static void deleteGraphHiddenItems(SQLiteDatabase db, long serverId) {
		db.delete(TABLE_GRAPH_HIDDEN_ITEM, SERVERID + " = ?", new String[] { Long.toString(serverId) });
	}

	static boolean deleteClosedHardware(SQLiteDatabase db, long serverId, String hardware) {
		return (db.delete(TABLE_CLOSED, SERVERID + " = ? AND " + CLOSED_HARDWARE + " = ?", new String[] { Long.toString(serverId), hardware }) != 0);
	}

	static boolean deleteAllClosedHardware(SQLiteDatabase db, long serverId) {
		// The row count from delete is ignored, so this returns true whether or not anything was
		// removed.
		db.delete(TABLE_CLOSED, SERVERID + " = ?", new String[] { Long.toString(serverId) });
		return true;
	}

	static void deleteHiddenItem(SQLiteDatabase db, long serverId, String item) {
		db.delete(TABLE_HIDDEN_ITEM, SERVERID + " = ? AND " + HIDDEN_HARDWARE_ITEM + " = ?", new String[] { Long.toString(serverId), item });
	}

	static void deleteHiddenItems(SQLiteDatabase db, long serverId) {
		db.delete(TABLE_HIDDEN_ITEM, SERVERID + " = ?", new String[] { Long.toString(serverId) });
	}

	static int getPreferenceInt(SQLiteDatabase db, long serverId, String preference, int defaultValue) {
		// The default passes through as text, so a missing key comes back unchanged (default 5
		// becomes "5", then 5). A stored value that is not a decimal integer makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(getPreference(db, serverId, preference, Integer.toString(defaultValue)));
	}

	static String getPreference(SQLiteDatabase db, long serverId, String preference, String defaultValue) {
		Cursor cursor = db.query(TABLE_PREFERENCE, new String[] { LAST_VALUE }, SERVERID + " = ? AND " + PREFERENCE + " = ?", new String[] { Long.toString(serverId),
				preference }, null, null, null);

		String result = null;
		cursor.moveToFirst();
		// With no matching row the default is returned. setPreference leaves one row per key, so
		// the first row is the value.
		if (!cursor.isAfterLast()) {
			result = cursor.getString(cursor.getColumnIndexOrThrow(LAST_VALUE));
		} else {
			result = defaultValue;
		}

		cursor.close();
		return result;
	}

	/**
	 * Returns a raw list of hardware id strings in cursor order, or an empty list when the server
	 * has none.
	 */
	static ArrayList getClosedHardware(SQLiteDatabase db, long serverId) {
		Cursor cursor = db.query(TABLE_CLOSED, new String[] { CLOSED_HARDWARE }, SERVERID + " = ?", new String[] { Long.toString(serverId) }, null, null, null);
		ArrayList hardwareIds = new ArrayList();

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			hardwareIds.add(cursor.getString(cursor.getColumnIndexOrThrow(CLOSED_HARDWARE)));
			cursor.moveToNext();
		}

		cursor.close();

		return hardwareIds;
	}

	static ArrayList getHiddenItems(SQLiteDatabase db, long serverId) {
		Cursor cursor = db.query(TABLE_HIDDEN_ITEM, new String[] { HIDDEN_HARDWARE_ITEM }, SERVERID + " = ?", new String[] { Long.toString(serverId) }, null, null,
				null);
		ArrayList items = new ArrayList();

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			items.add(cursor.getString(cursor.getColumnIndexOrThrow(HIDDEN_HARDWARE_ITEM)));
			cursor.moveToNext();
		}

		cursor.close();

		return items;
	}

	/**
	 * Same existence test as in CertificateTable: a row exists when the cursor is not after the
	 * last row once moved to first.
	 */
	static boolean isHardwareClosed(SQLiteDatabase db, long serverId, String hardware) {
		Cursor cursor = db.query(TABLE_CLOSED, new String[] { CLOSED_HARDWARE }, SERVERID + " = ? AND " + CLOSED_HARDWARE + " = ?", new String[] { Long.toString(serverId),
				hardware }, null, null, null);
		cursor.moveToFirst();
		boolean check = (!cursor.isAfterLast());
		cursor.close();
		return check;
	}

	static boolean isItemHidden(SQLiteDatabase db, long serverId, String item) {
		Cursor cursor = db.query(TABLE_HIDDEN_ITEM, new String[] { HIDDEN_HARDWARE_ITEM }, SERVERID + " = ? AND " + HIDDEN_HARDWARE_ITEM + " = ?", new String[] {
				Long.toString(serverId), item }, null, null, null);
		cursor.moveToFirst();
		boolean check = (!cursor.isAfterLast());
		cursor.close();
		return check;
	}

	static void addClosedHardware(SQLiteDatabase db, long serverId, String hardware) {
		ContentValues args = new ContentValues();
		args.put(SERVERID, serverId);
		args.put(CLOSED_HARDWARE, hardware);
		// With UNIQUE(serverid, hardware), adding a pair that already exists replaces it, so the
		// call neither fails nor creates a duplicate.
		db.insertWithOnConflict(TABLE_CLOSED, null, args, SQLiteDatabase.CONFLICT_REPLACE);
	}

	static void addHiddenItem(SQLiteDatabase db, long serverId, String item) {
		ContentValues args = new ContentValues();
		args.put(SERVERID, serverId);
		args.put(HIDDEN_HARDWARE_ITEM, item);
		// The same replace rule applies through UNIQUE(serverid, item), so hiding an item twice
		// leaves one row.
		db.insertWithOnConflict(TABLE_HIDDEN_ITEM, null, args, SQLiteDatabase.CONFLICT_REPLACE);
	}

	static void setPreferenceInt(SQLiteDatabase db, long serverId, String preference, int value) {
		// Stored as decimal text, for example 42 becomes "42", which getPreferenceInt parses back.
		setPreference(db, serverId, preference, Integer.toString(value));
	}

	static void setPreference(SQLiteDatabase db, long serverId, String preference, String value) {
		// The table's uniqueness covers serverid, preference and lastValue together, so a replace
		// alone would keep an older row with a different value. Deleting first leaves exactly one
		// row for the key. The delete and insert are two separate writes.
		deletePreference(db, serverId, preference);

		ContentValues args = new ContentValues();
		args.put(SERVERID, serverId);
		args.put(ComputerSettingsTable.PREFERENCE, preference);
		args.put(LAST_VALUE, value);
		db.insertWithOnConflict(ComputerSettingsTable.TABLE_PREFERENCE, null, args, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * These column names must match the CREATE TABLE statements in DatabaseHelper. Server ids are
	 * bound as decimal strings in where clauses but stored through ContentValues as long.
	 */
	public static final String SERVERID = "serverid";
	public static final String CLOSED_HARDWARE = "hardware";
	public static final String HIDDEN_HARDWARE_ITEM = "item";
	public static final String PREFERENCE = "preference";
	public static final String LAST_VALUE = "lastValue";

	public final static String TABLE_CLOSED = "computerclosed";
	public final static String TABLE_HIDDEN_ITEM = "computerhiddenitems";
	/**
	 * Within this class, only deleteGraphHiddenItems uses this table.
	 */
	public final static String TABLE_GRAPH_HIDDEN_ITEM = "computergraphhiddenitems";
	public final static String TABLE_PREFERENCE = "computerPreference";
}
