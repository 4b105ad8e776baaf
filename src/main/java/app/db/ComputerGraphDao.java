/*
 * Stores per-server graph settings in two SQLite tables: one row per sensor with its color and
 * visibility, and one row per server holding a ';'-joined group order string. Each method takes an
 * open database from the caller and keys every read, write and delete by server id. The save
 * methods rely on CONFLICT_REPLACE, so the table's uniqueness constraints decide whether a save
 * adds a row or replaces one.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

abstract class ComputerGraphDao implements BaseColumns {
	
	public static final String TABLE_COMPUTER_GRAPH_GROUP_ORDER = "computerGraphGroupOrder";
	public static final String TABLE_COMPUTER_GRAPH_CONFIG = "computerGraphSensorConfig";
	
	public static final String COLUMN_SERVER_ID = "serverid";
	
	public static final String COLUMN_SENSOR = "sensor";
	public static final String COLUMN_COLOR = "color";
	public static final String COLUMN_VISIBLE = "visible";
	
	public static final String COLUMN_GROUP_ORDER = "groupOrder";
	
	/**
	 * Visibility is stored as 1 or 0. Under CONFLICT_REPLACE, any existing row that breaks a
	 * uniqueness constraint of the table is deleted before the new row goes in.
	 */
	static void saveSensorConfig(SQLiteDatabase db, long serverId, String sensor, int color, boolean visible) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_SERVER_ID, serverId);
		values.put(COLUMN_SENSOR, sensor);
		values.put(COLUMN_COLOR, color);
		values.put(COLUMN_VISIBLE, visible?1:0);
		db.insertWithOnConflict(TABLE_COMPUTER_GRAPH_CONFIG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	/**
	 * Returns an empty table when the server has no rows. Entries are keyed by sensor name, so if
	 * two rows share a name, the one read last wins. A null sensor name would make Hashtable.put
	 * throw.
	 */
	static Hashtable<String, SensorConfig> getSensorConfigs(SQLiteDatabase db, long serverId) {
		Cursor c = db.query(
				TABLE_COMPUTER_GRAPH_CONFIG, 
				new String[] {COLUMN_SENSOR, COLUMN_COLOR, COLUMN_VISIBLE},
				COLUMN_SERVER_ID +" = ?",
				new String[] {Long.toString(serverId)}, null, null, null
				);
		
		Hashtable<String, SensorConfig> configs = new Hashtable<String, SensorConfig>();
		
		c.moveToFirst();
		while(!c.isAfterLast()) {
			String sensor = c.getString(c.getColumnIndexOrThrow(COLUMN_SENSOR));
			SensorConfig config = new SensorConfig();
			config.sensor = sensor;
			config.color = c.getInt(c.getColumnIndexOrThrow(COLUMN_COLOR));
			// Any nonzero stored value counts as visible, which mirrors the 1/0 written by
			// saveSensorConfig.
			config.visible = c.getInt(c.getColumnIndexOrThrow(COLUMN_VISIBLE)) != 0;
			
			configs.put(sensor, config);
			
			c.moveToNext();
		}
		
		c.close();
		
		return configs;
	}
	
	/**
	 * Sensors are joined in list order, for example "cpu" and "gpu" give "cpu;gpu". An empty list
	 * stores "", and a null sensor is appended as the text "null".
	 */
	static void saveGroupOrder(SQLiteDatabase db, long serverId, ArrayList<SensorConfig> configs) {
		StringBuilder sb = new StringBuilder();
		boolean firstPass = true;
		for(SensorConfig config : configs) {
			if(!firstPass)
				sb.append(";");
			sb.append(config.sensor);
			firstPass = false;
		}
		ContentValues values = new ContentValues();
		values.put(COLUMN_SERVER_ID, serverId);
		values.put(COLUMN_GROUP_ORDER, sb.toString());
		db.insertWithOnConflict(TABLE_COMPUTER_GRAPH_GROUP_ORDER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	/**
	 * Returns null when the server has no row. The ';'-separated parts are read as integers; a part
	 * that is none (the "" of an empty list, a sensor name) is skipped.
	 */
	static int[] getGroupOrder(SQLiteDatabase db, long serverId) {
		Cursor c = db.query(
				TABLE_COMPUTER_GRAPH_GROUP_ORDER, 
				new String[] {COLUMN_GROUP_ORDER},
				COLUMN_SERVER_ID +" = ? ", 
				new String[] {Long.toString(serverId)}, null, null, null
				);
		
		int[] result = null;
		
		c.moveToFirst();
		if(!c.isAfterLast()) {
			String values = c.getString(c.getColumnIndexOrThrow(COLUMN_GROUP_ORDER));
			// String.split drops trailing empty parts, so "3;" gives one part and "" gives one
			// empty part.
			String[] parts = values.split(";");
			// The array is sized for every part, then cut to the count that parsed. For "3;x;5", n
			// ends at 2 and the result is [3, 5].
			result = new int[parts.length];
			int n = 0;
			for(int i=0;i < parts.length;i++) {
				try {
					result[n] = Integer.parseInt(parts[i]);
					n++;
				} catch (NumberFormatException e) {
				}
			}
			result = Arrays.copyOf(result, n);
		}
		
		c.close();
		
		return result;
	}
	
	/**
	 * Removes every sensor row for the server, not just one sensor.
	 */
	static void deleteSensorConfigs(SQLiteDatabase db, long serverId) {
		db.delete(TABLE_COMPUTER_GRAPH_CONFIG, COLUMN_SERVER_ID +" = ?", 
				new String[]{Long.toString(serverId)});
	}
	
	static void deleteGroupOrder(SQLiteDatabase db, long serverId) {
		db.delete(TABLE_COMPUTER_GRAPH_GROUP_ORDER, COLUMN_SERVER_ID +" = ?", 
				new String[]{Long.toString(serverId)});
	}
}
