/*
 * Persists dashboards, the servers linked to each dashboard, and each dashboard's widgets in three
 * SQLite tables. The caller passes in an open database. The id value -1 marks an object that has
 * no row yet. Widget configuration is stored as JSON text and parsed back into a JSONObject on
 * read. Reads build plain objects from cursors and close the cursor before returning.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.bravetor.rsm.Dashboard;
import com.bravetor.rsm.dashboardactivity.WidgetConfig;
import com.bravetor.rsm.dashboardactivity.widget.Widget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

abstract class DashboardDao implements BaseColumns {
	
	public static final String TABLE_DASHBOARD = "dashboard";
	public static final String TABLE_DASHBOARD_SERVERS = "dashboardservers";
	public static final String TABLE_DASHBOARD_WIDGETS = "dashboardwidgets";
	
	public static final String COLUMN_DASHBOARD_ID = _ID;
	public static final String COLUMN_DASHBOARD_NAME = "name";
	public static final String COLUMN_DASHBOARD_SIZE = "size";
	public static final String COLUMN_DASHBOARD_DELAY = "delay";
	
	public static final String COLUMN_DASHBOARD_SERVER_DASHBOARD_ID = "dashboardid";
	public static final String COLUMN_DASHBOARD_SERVER_SERVER_ID = "serverid";
	
	public static final String COLUMN_DASHBOARD_WIDGET_ID = _ID;
	public static final String COLUMN_DASHBOARD_WIDGET_DASHBOARD_ID = "dashboardid";
	public static final String COLUMN_DASHBOARD_WIDGET_TYPE = "type";
	public static final String COLUMN_DASHBOARD_WIDGET_POSITION = "position";
	public static final String COLUMN_DASHBOARD_WIDGET_WIDTH = "width";
	public static final String COLUMN_DASHBOARD_WIDGET_HEIGHT = "height";
	public static final String COLUMN_DASHBOARD_WIDGET_CONFIG = "config";
	
	/**
	 * With id -1 the row is inserted and the new row id is written back into d. Otherwise the
	 * existing row is updated, and if no row matches, nothing changes. If the insert fails,
	 * insertWithOnConflict returns -1, so d.id stays -1.
	 */
	static long saveDashboard(SQLiteDatabase db, Dashboard d) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_DASHBOARD_NAME, d.name);
		values.put(COLUMN_DASHBOARD_SIZE, d.size);
		values.put(COLUMN_DASHBOARD_DELAY, d.delay);
		if(d.id == -1) {
			d.id = db.insertWithOnConflict(TABLE_DASHBOARD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} else {
			db.update(TABLE_DASHBOARD, values, COLUMN_DASHBOARD_ID +" = ?", new String[]{Long.toString(d.id)});
		}
		
		return d.id;
	}
	
	/**
	 * Returns null when no dashboard has this id.
	 */
	static Dashboard getDashboard(SQLiteDatabase db, long id) {
		Cursor c = db.query(
				TABLE_DASHBOARD, 
				new String[] {
						COLUMN_DASHBOARD_ID, 
						COLUMN_DASHBOARD_NAME, 
						COLUMN_DASHBOARD_SIZE, 
						COLUMN_DASHBOARD_DELAY
				},
				COLUMN_DASHBOARD_ID +" = ?", 
				new String[] {Long.toString(id)}, null, null, null
				);
		
		Dashboard d = null;
		
		c.moveToFirst();
		if(!c.isAfterLast()) {
			d = new Dashboard();
			d.id = c.getLong(c.getColumnIndexOrThrow(COLUMN_DASHBOARD_ID));
			d.name = c.getString(c.getColumnIndexOrThrow(COLUMN_DASHBOARD_NAME));
			d.size = c.getInt(c.getColumnIndexOrThrow(COLUMN_DASHBOARD_SIZE));
			d.delay = c.getInt(c.getColumnIndexOrThrow(COLUMN_DASHBOARD_DELAY));
		}
		
		c.close();
		
		return d;
	}
	
	/**
	 * No ORDER BY is given, so the list follows whatever order SQLite returns the rows in.
	 */
	static ArrayList<Dashboard> getAllDashboards(SQLiteDatabase db) {
		Cursor c = db.query(
				TABLE_DASHBOARD, 
				new String[] {
						COLUMN_DASHBOARD_ID, 
						COLUMN_DASHBOARD_NAME, 
						COLUMN_DASHBOARD_SIZE, 
						COLUMN_DASHBOARD_DELAY
				},
				null, 
				null, null, null, null
				);
		
		ArrayList<Dashboard>result = new ArrayList<Dashboard>();
		
		c.moveToFirst();
		while(!c.isAfterLast()) {
			Dashboard d = new Dashboard();
			d.id = c.getLong(c.getColumnIndexOrThrow(COLUMN_DASHBOARD_ID));
			d.name = c.getString(c.getColumnIndexOrThrow(COLUMN_DASHBOARD_NAME));
			d.size = c.getInt(c.getColumnIndexOrThrow(COLUMN_DASHBOARD_SIZE));
			d.delay = c.getInt(c.getColumnIndexOrThrow(COLUMN_DASHBOARD_DELAY));
			
			result.add(d);
			
			c.moveToNext();
		}
		
		c.close();
		
		return result;
	}
	
	/**
	 * Returns only the server ids linked to the dashboard, or an empty list when there are none.
	 */
	static ArrayList<Long> getDashboardServers(SQLiteDatabase db, long dashboardId) {
		Cursor c = db.query(
				TABLE_DASHBOARD_SERVERS, 
				new String[] {COLUMN_DASHBOARD_SERVER_DASHBOARD_ID, COLUMN_DASHBOARD_SERVER_SERVER_ID},
				COLUMN_DASHBOARD_SERVER_DASHBOARD_ID +" = ?", 
				new String[] {Long.toString(dashboardId)}, null, null, null
				);
		
		ArrayList<Long> result = new ArrayList<Long>();
		
		c.moveToFirst();
		while(!c.isAfterLast()) {
			result.add(c.getLong(c.getColumnIndexOrThrow(COLUMN_DASHBOARD_SERVER_SERVER_ID)));
			c.moveToNext();
		}
		
		c.close();
		
		return result;
	}
	
	/**
	 * With CONFLICT_REPLACE, the table's uniqueness constraints decide whether saving an existing
	 * link adds a duplicate or replaces the row.
	 */
	static void saveDashboardServer(SQLiteDatabase db, long dashboardId, long serverId) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_DASHBOARD_SERVER_DASHBOARD_ID, dashboardId);
		values.put(COLUMN_DASHBOARD_SERVER_SERVER_ID, serverId);
		db.insertWithOnConflict(TABLE_DASHBOARD_SERVERS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	/**
	 * True when at least one link row was removed. Both ids must match.
	 */
	static boolean deleteDashboardServer(SQLiteDatabase db, long dashboardId, long serverId) {
		long result = db.delete(TABLE_DASHBOARD_SERVERS, 
				COLUMN_DASHBOARD_SERVER_DASHBOARD_ID +" = ? and "+COLUMN_DASHBOARD_SERVER_SERVER_ID+" = ?",
				new String[]{Long.toString(dashboardId), Long.toString(serverId)});
		return result != 0;
	}
	
	/**
	 * Deletes only the dashboard row, by d.id. This method does not touch its server links or
	 * widgets.
	 */
	static boolean deleteDashboard(SQLiteDatabase db, Dashboard d) {
		long result = db.delete(TABLE_DASHBOARD, COLUMN_DASHBOARD_ID +" = ?",
				new String[]{Long.toString(d.id)});
		return result != 0;
	}
	
	/**
	 * Widgets come back sorted by ascending position. A row whose config is not valid JSON is
	 * logged and left out, so the list can be shorter than the row count.
	 */
	static ArrayList<WidgetConfig> getDashboardWidgets(SQLiteDatabase db, long dashboardId) {
		Cursor c = db.query(
				TABLE_DASHBOARD_WIDGETS, 
				new String[] {
						COLUMN_DASHBOARD_WIDGET_ID, 
						COLUMN_DASHBOARD_WIDGET_DASHBOARD_ID,
						COLUMN_DASHBOARD_WIDGET_TYPE,
						COLUMN_DASHBOARD_WIDGET_POSITION,
						COLUMN_DASHBOARD_WIDGET_WIDTH,
						COLUMN_DASHBOARD_WIDGET_HEIGHT,
						COLUMN_DASHBOARD_WIDGET_CONFIG
				},
				COLUMN_DASHBOARD_WIDGET_DASHBOARD_ID +" = ?", 
				new String[] {Long.toString(dashboardId)}, null, null, COLUMN_DASHBOARD_WIDGET_POSITION + " ASC"
				);
		
		ArrayList<WidgetConfig> result = new ArrayList<WidgetConfig>();
		
		c.moveToFirst();
		while(!c.isAfterLast()) {
			try {
				WidgetConfig wc = new WidgetConfig(
					c.getLong(c.getColumnIndexOrThrow(COLUMN_DASHBOARD_WIDGET_ID)),
					c.getLong(c.getColumnIndexOrThrow(COLUMN_DASHBOARD_WIDGET_DASHBOARD_ID)),
					c.getInt(c.getColumnIndexOrThrow(COLUMN_DASHBOARD_WIDGET_TYPE)),
					c.getInt(c.getColumnIndexOrThrow(COLUMN_DASHBOARD_WIDGET_POSITION)),
					c.getInt(c.getColumnIndexOrThrow(COLUMN_DASHBOARD_WIDGET_WIDTH)),
					c.getInt(c.getColumnIndexOrThrow(COLUMN_DASHBOARD_WIDGET_HEIGHT)),
					new JSONObject(c.getString(c.getColumnIndexOrThrow(COLUMN_DASHBOARD_WIDGET_CONFIG)))
				);
				result.add(wc);
			} catch (JSONException e) {
				Log.e("DASHBOARD PREFERENCE", "Error parsing Json config for widget.", e);
			}			
			c.moveToNext();
		}
		
		c.close();
		
		return result;
	}
	
	/**
	 * When wc.id is -1, the id column is left out so SQLite assigns a new one. Otherwise REPLACE
	 * overwrites the row with that id. The returned row id, or -1 on failure, is not stored back
	 * into wc, unlike saveDashboard, so callers must use the return value.
	 */
	static long saveDashboardWidget(SQLiteDatabase db, WidgetConfig wc) {
		ContentValues values = new ContentValues();
		if(wc.id != -1) {
			values.put(COLUMN_DASHBOARD_WIDGET_ID, wc.id);
		}
		values.put(COLUMN_DASHBOARD_WIDGET_DASHBOARD_ID, wc.dashboardId);
		values.put(COLUMN_DASHBOARD_WIDGET_TYPE, wc.type);
		values.put(COLUMN_DASHBOARD_WIDGET_POSITION, wc.position);
		values.put(COLUMN_DASHBOARD_WIDGET_WIDTH, wc.width);
		values.put(COLUMN_DASHBOARD_WIDGET_HEIGHT, wc.height);
		values.put(COLUMN_DASHBOARD_WIDGET_CONFIG, wc.config.toString());
		
		return db.insertWithOnConflict(TABLE_DASHBOARD_WIDGETS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	static boolean deleteDashboardWidget(SQLiteDatabase db, long widgetID) {
		long result = db.delete(TABLE_DASHBOARD_WIDGETS, COLUMN_DASHBOARD_WIDGET_ID +" = ?",
				new String[]{Long.toString(widgetID)});
		return result != 0;
	}
	
	/**
	 * Runs one update per widget and writes only the position column. Each update stands alone, so
	 * a failure partway through leaves earlier widgets already updated.
	 */
	static void updateWidgetPositions(SQLiteDatabase db, List<Widget> widgets) {
		for(Widget widget: widgets) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_DASHBOARD_WIDGET_POSITION, widget.config.position);
			
			db.update(
					TABLE_DASHBOARD_WIDGETS, 
					values,  // new values
					COLUMN_DASHBOARD_WIDGET_ID+"=?", // selection criteria for updated rows
					new String[] {String.valueOf(widget.config.id)}); // selection arguments
		}
	}
	
	/**
	 * Only the width and height columns are written, to the row of the config's id.
	 */
	static void updateWidgetSize(SQLiteDatabase db, WidgetConfig wc) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_DASHBOARD_WIDGET_WIDTH, wc.width);
		values.put(COLUMN_DASHBOARD_WIDGET_HEIGHT, wc.height);
		db.update(TABLE_DASHBOARD_WIDGETS, values, COLUMN_DASHBOARD_WIDGET_ID+"=?", new String[] {String.valueOf(wc.id)});
	}
	
}
