/*
 * Persists server entries in one SQLite table, mapping each row to a Server object both ways. The
 * password is stored through PasswordCipher, encrypted on save and decrypted on load, so the
 * column holds text that only the cipher can turn back into the password. getServer and
 * getAllServers map columns identically, so a column change must be made in both.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.bravetor.rsm.Server;

import java.util.ArrayList;

import app.monitor.PasswordCipher;

abstract class ServerDao implements BaseColumns {
	
	public static final String TABLE_SERVER = "server";
	public static final String COLUMN_SERVER_ID = _ID;
	public static final String COLUMN_SERVER_NAME = "name";
	public static final String COLUMN_SERVER_UNIQUE_ID = "serverid";
	public static final String COLUMN_SERVER_IP = "ip";
	public static final String COLUMN_SERVER_PORT = "port";
	public static final String COLUMN_SERVER_HAS_PASSWORD = "pwdsaved";
	public static final String COLUMN_SERVER_PASSWORD = "pwd";
	public static final String COLUMN_SERVER_TYPE = "type";
	
	/**
	 * The context is used only to encrypt the password. When hasPassword is false, the password
	 * column is set to null whatever the Server holds. As in the dashboard code, id -1 means
	 * insert and write the new row id back into s, and any other id means update that row.
	 */
	static long saveServer(Context context, SQLiteDatabase db, Server s) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_SERVER_NAME, s.name);
		values.put(COLUMN_SERVER_UNIQUE_ID, s.uniqueId);
		values.put(COLUMN_SERVER_IP, s.ip);
		values.put(COLUMN_SERVER_PORT, s.port);
		values.put(COLUMN_SERVER_HAS_PASSWORD, s.hasPassword?1:0);
		values.put(COLUMN_SERVER_PASSWORD, s.hasPassword ? PasswordCipher.encrypt(context, s.getPassword()) : null);
		values.put(COLUMN_SERVER_TYPE, s.osType);
		if(s.id == -1) {
			s.id = db.insertWithOnConflict(TABLE_SERVER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} else {
			db.update(TABLE_SERVER, values, COLUMN_SERVER_ID +" = ?", new String[]{Long.toString(s.id)});
		}
		
		return s.id;
	}
	
	/**
	 * Returns null when no row has this id. The cursor is closed on both the found and the
	 * not-found path.
	 */
	static Server getServer(SQLiteDatabase db, long id) {
		Cursor c = db.query(
				TABLE_SERVER, 
				new String[] {
						COLUMN_SERVER_ID, 
						COLUMN_SERVER_NAME, 
						COLUMN_SERVER_UNIQUE_ID, 
						COLUMN_SERVER_IP, 
						COLUMN_SERVER_PORT, 
						COLUMN_SERVER_HAS_PASSWORD, 
						COLUMN_SERVER_PASSWORD,
						COLUMN_SERVER_TYPE
				},
				COLUMN_SERVER_ID +" = ?", 
				new String[] {Long.toString(id)}, null, null, null
				);
		
		c.moveToFirst();
		if(!c.isAfterLast()) {
			Server s = new Server();
			s.id = c.getLong(c.getColumnIndexOrThrow(COLUMN_SERVER_ID));
			s.name = c.getString(c.getColumnIndexOrThrow(COLUMN_SERVER_NAME));
			s.uniqueId = c.getString(c.getColumnIndexOrThrow(COLUMN_SERVER_UNIQUE_ID));
			s.ip = c.getString(c.getColumnIndexOrThrow(COLUMN_SERVER_IP));
			s.port = c.getInt(c.getColumnIndexOrThrow(COLUMN_SERVER_PORT));
			s.hasPassword = c.getInt(c.getColumnIndexOrThrow(COLUMN_SERVER_HAS_PASSWORD)) != 0;
			String pwd = c.getString(c.getColumnIndexOrThrow(COLUMN_SERVER_PASSWORD));
			// Only a non-empty stored value is decrypted. Null or "" is passed to setPassword
			// unchanged.
			if(pwd != null && !pwd.isEmpty()) {
				pwd = PasswordCipher.decrypt(pwd);
			}
			s.setPassword(pwd);
			s.osType = c.getInt(c.getColumnIndexOrThrow(COLUMN_SERVER_TYPE));
			
			c.close();
			
			return s;
		}
		
		c.close();		
			
		return null;
	}
	
	/**
	 * The row mapping, including the decryption rule, matches getServer. With no rows, the result
	 * is an empty list.
	 */
	static ArrayList<Server> getAllServers(SQLiteDatabase db) {
		Cursor c = db.query(
				TABLE_SERVER, 
				new String[] {
						COLUMN_SERVER_ID, 
						COLUMN_SERVER_NAME, 
						COLUMN_SERVER_UNIQUE_ID, 
						COLUMN_SERVER_IP, 
						COLUMN_SERVER_PORT, 
						COLUMN_SERVER_HAS_PASSWORD, 
						COLUMN_SERVER_PASSWORD,
						COLUMN_SERVER_TYPE
				},
				null, 
				null, null, null, null
				);
		
		ArrayList<Server>result = new ArrayList<Server>();
		
		c.moveToFirst();
		while(!c.isAfterLast()) {
			Server s = new Server();
			s.id = c.getLong(c.getColumnIndexOrThrow(COLUMN_SERVER_ID));
			s.name = c.getString(c.getColumnIndexOrThrow(COLUMN_SERVER_NAME));
			s.uniqueId = c.getString(c.getColumnIndexOrThrow(COLUMN_SERVER_UNIQUE_ID));
			s.ip = c.getString(c.getColumnIndexOrThrow(COLUMN_SERVER_IP));
			s.port = c.getInt(c.getColumnIndexOrThrow(COLUMN_SERVER_PORT));
			s.hasPassword = c.getInt(c.getColumnIndexOrThrow(COLUMN_SERVER_HAS_PASSWORD)) != 0;
			String pwd = c.getString(c.getColumnIndexOrThrow(COLUMN_SERVER_PASSWORD));
			if(pwd != null && !pwd.isEmpty()) {
				pwd = PasswordCipher.decrypt(pwd);
			}
			s.setPassword(pwd);
			s.osType = c.getInt(c.getColumnIndexOrThrow(COLUMN_SERVER_TYPE));				
			
			result.add(s);
			
			c.moveToNext();
		}
		
		c.close();
		
		return result;
	}
	
	/**
	 * True when a row with s.id was removed.
	 */
	static boolean deleteServer(SQLiteDatabase db, Server s) {
		long result = db.delete(TABLE_SERVER, COLUMN_SERVER_ID +" = ?",
				new String[]{Long.toString(s.id)});
		return result != 0;
	}
}
