/*
 * Static SQLite helpers for the certificate table, which maps each thumb to one encode string: add
 * inserts or replaces a row, update rewrites the encode of an existing row, and the two contains
 * methods test whether a matching row exists. Callers supply the open database.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

abstract class CertificateTable implements BaseColumns {
	static void add(SQLiteDatabase db, String thumb, String encode) {
		ContentValues args = new ContentValues();
		args.put(THUMB, thumb);
		args.put(ENCODE, encode);
		// Together with UNIQUE(thumb) in the schema, adding a thumb that already exists replaces
		// its row instead of failing.
		db.insertWithOnConflict(TABLE, null, args, SQLiteDatabase.CONFLICT_REPLACE);
	}

	static boolean update(SQLiteDatabase db, String thumb, String encode) {
		ContentValues args = new ContentValues();
		args.put(ENCODE, encode);
		// Returns true only if a row with this thumb existed; an unknown thumb changes nothing and
		// returns false.
		return (db.update(TABLE, args, "thumb = ?", new String[] { thumb }) != 0);
	}

	static boolean containsWithEncode(SQLiteDatabase db, String thumb, String encode) {
		Cursor cursor = db.query(TABLE, new String[] { THUMB }, "thumb = ? AND encode = ?", new String[] { thumb, encode }, null, null, null);
		cursor.moveToFirst();
		// After moveToFirst, isAfterLast is false exactly when the query matched at least one row.
		boolean check = (!cursor.isAfterLast());
		cursor.close();
		return check;
	}

	static boolean contains(SQLiteDatabase db, String thumb) {
		Cursor cursor = db.query(TABLE, new String[] { THUMB }, "thumb = ?", new String[] { thumb }, null, null, null);
		cursor.moveToFirst();
		boolean check = (!cursor.isAfterLast());
		cursor.close();
		return check;
	}

	public static final String THUMB = "thumb";
	public static final String ENCODE = "encode";
	public final static String TABLE = "certificate";
}
