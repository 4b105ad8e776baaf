/*
 * Defines the SQLite schema and a static facade over it. The constructor stores itself in a static
 * field. Every static method gets the writable database through that instance and passes it to a
 * table helper or DAO, so a DatabaseHelper must be constructed before any static call.
 * deleteServer clears each per-server table before it removes the server row. backupDatabase and
 * restoreDatabase close the instance and work through a temporary copy of the database file, and
 * they move data as gzip-compressed Base64 text.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.bravetor.rsm.Dashboard;
import com.bravetor.rsm.Server;
import com.bravetor.rsm.dashboardactivity.WidgetConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * The most recently constructed helper. Each new DatabaseHelper replaces it, and a static call
	 * made before any construction throws NullPointerException.
	 */
	private static DatabaseHelper instance = null;

	public DatabaseHelper(Context context) {
		// File name rsm.bin and schema version 1. Backup and restore reach the same file by name
		// through getDatabasePath.
		super(context, "rsm.bin", null, 1);
		instance = this;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses IF NOT EXISTS, so running onCreate again creates missing tables and
		// leaves existing tables and their rows alone.
		db.execSQL("CREATE TABLE IF NOT EXISTS server ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, serverid TEXT NOT NULL, ip TEXT, port INTEGER, pwdsaved INTEGER, pwd TEXT, type INTEGER );");
		db.execSQL("CREATE TABLE IF NOT EXISTS computerclosed ( serverid INTEGER, hardware TEXT,UNIQUE(serverid, hardware));");
		db.execSQL("CREATE TABLE IF NOT EXISTS computergraphhiddenitems ( serverid INTEGER, item TEXT,UNIQUE(serverid, item));");
		db.execSQL("CREATE TABLE IF NOT EXISTS computerhiddenitems ( serverid INTEGER, item TEXT,UNIQUE(serverid, item));");
		// Uniqueness includes lastValue, so one preference could otherwise hold several values.
		// This is why setPreference deletes before it inserts.
		db.execSQL("CREATE TABLE IF NOT EXISTS computerPreference ( serverid INTEGER, preference TEXT NOT NULL,lastValue TEXT NOT NULL,UNIQUE(serverid, preference, lastValue));");
		db.execSQL("CREATE TABLE IF NOT EXISTS certificate ( _id INTEGER PRIMARY KEY AUTOINCREMENT, thumb TEXT NOT NULL, encode TEXT,UNIQUE(thumb));");
		db.execSQL("CREATE TABLE IF NOT EXISTS computerGraphSensorConfig ( serverid INTEGER, sensor TEXT,color INTEGER,visible INTEGER,UNIQUE(serverid, sensor));");
		db.execSQL("CREATE TABLE IF NOT EXISTS computerGraphGroupOrder ( serverid INTEGER, groupOrder TEXT,UNIQUE(serverid));");
		db.execSQL("CREATE TABLE IF NOT EXISTS dashboard ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, size INTEGER NOT NULL, delay INTEGER NOT NULL);");
		db.execSQL("CREATE TABLE IF NOT EXISTS dashboardservers ( dashboardid INTEGER, serverid INTEGER, UNIQUE(dashboardid, serverid));");
		db.execSQL("CREATE TABLE IF NOT EXISTS dashboardwidgets ( _id INTEGER PRIMARY KEY AUTOINCREMENT, dashboardid INTEGER, type INTEGER, position INTEGER, width INTEGER, height INTEGER, config TEXT );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only creates tables that are absent; existing tables keep their columns.
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/*
	 * Certificate
	 */
	public static void addCertificate(String thumb, String encode) {
		// Replaces any existing row with the same thumb.
		CertificateTable.add(instance.getWritableDatabase(), thumb, encode);
	}

	public static boolean updateCertificate(String thumb, String encode) {
		return CertificateTable.update(instance.getWritableDatabase(), thumb, encode);
	}

	public static boolean hasCertificateWithEncode(String thumb, String encode) {
		// True only when both thumb and encode match one stored row; hasCertificate checks the
		// thumb alone.
		return CertificateTable.containsWithEncode(instance.getWritableDatabase(), thumb, encode);
	}

	public static boolean hasCertificate(String thumb) {
		return CertificateTable.contains(instance.getWritableDatabase(), thumb);
	}

	/*
	 * Server
	 */
	public static boolean deleteServer(Server server) {

		// Settings keyed by this server's id are cleared before the row is deleted, so none of
		// them stay behind. These deletes are separate writes, not one transaction.
		DatabaseHelper.clearClosedHardware(server.id);
		DatabaseHelper.clearHiddenItems(server.id);
		DatabaseHelper.clearGraphGroupOrder(server.id);
		DatabaseHelper.clearGraphSensorConfig(server.id);
		DatabaseHelper.clearGraphHiddenItems(server.id);
		DatabaseHelper.clearPreferences(server.id);

		// The server row is removed last, and its result is the return value; the clears above
		// report nothing.
		return ServerDao.deleteServer(instance.getWritableDatabase(), server);
	}

	public static long insertServer(Context context, Server server) {
		return ServerDao.saveServer(context, instance.getWritableDatabase(), server);
	}

	public static Server getServer(long serverId) {
		return ServerDao.getServer(instance.getWritableDatabase(), serverId);
	}

	public static ArrayList getServers() {
		return ServerDao.getAllServers(instance.getWritableDatabase());
	}

	/*
	 * Closed Hardware
	 */

	public static ArrayList getClosedHardware(long serverId) {
		return ComputerSettingsTable.getClosedHardware(instance.getWritableDatabase(), serverId);
	}

	public static void addClosedHardware(long serverId, String hardware) {
		ComputerSettingsTable.addClosedHardware(instance.getWritableDatabase(), serverId, hardware);
	}

	public static boolean removeClosedHardware(long serverId, String hardware) {
		return ComputerSettingsTable.deleteClosedHardware(instance.getWritableDatabase(), serverId, hardware);
	}

	public static boolean clearClosedHardware(long serverId) {
		// Always true, because deleteAllClosedHardware ignores the row count.
		return ComputerSettingsTable.deleteAllClosedHardware(instance.getWritableDatabase(), serverId);
	}

	public static boolean isHardwareClosed(long serverId, String hardware) {
		return ComputerSettingsTable.isHardwareClosed(instance.getWritableDatabase(), serverId, hardware);
	}

	/*
	 * Hidden items
	 */

	public static ArrayList getHiddenItems(long serverId) {
		return ComputerSettingsTable.getHiddenItems(instance.getWritableDatabase(), serverId);
	}

	public static void addHiddenItem(long serverId, String item) {
		ComputerSettingsTable.addHiddenItem(instance.getWritableDatabase(), serverId, item);
	}

	public static void removeHiddenItem(long serverId, String item) {
		ComputerSettingsTable.deleteHiddenItem(instance.getWritableDatabase(), serverId, item);
	}

	public static void clearHiddenItems(long serverId) {
		ComputerSettingsTable.deleteHiddenItems(instance.getWritableDatabase(), serverId);
	}

	public static boolean isItemHidden(long serverId, String item) {
		return ComputerSettingsTable.isItemHidden(instance.getWritableDatabase(), serverId, item);
	}

	/*
	 * Graph
	 */

	public static Hashtable getGraphSensorConfigs(long serverId) {
		return ComputerGraphDao.getSensorConfigs(instance.getWritableDatabase(), serverId);
	}

	public static int[] getGraphGroupOrder(long serverId) {
		return ComputerGraphDao.getGroupOrder(instance.getWritableDatabase(), serverId);
	}

	public static void clearGraphHiddenItems(long serverId) {
		ComputerSettingsTable.deleteGraphHiddenItems(instance.getWritableDatabase(), serverId);
	}

	public static void clearGraphGroupOrder(long serverId) {
		ComputerGraphDao.deleteGroupOrder(instance.getWritableDatabase(), serverId);
	}

	public static void setGraphGroupOrder(long serverId, ArrayList groupOrder) {
		ComputerGraphDao.saveGroupOrder(instance.getWritableDatabase(), serverId, groupOrder);
	}

	public static void setGraphSensorConfig(long serverId, String sensorIdentifier, int color, boolean visible) {
		ComputerGraphDao.saveSensorConfig(instance.getWritableDatabase(), serverId, sensorIdentifier, color, visible);
	}

	public static void clearGraphSensorConfig(long serverId) {
		ComputerGraphDao.deleteSensorConfigs(instance.getWritableDatabase(), serverId);
	}

	/*
	 * Preferences
	 */
	public static void clearPreferences(long serverId) {
		ComputerSettingsTable.deletePreferences(instance.getWritableDatabase(), serverId);
	}

	public static void setPreferenceInt(long serverId, String preference, int value) {
		ComputerSettingsTable.setPreferenceInt(instance.getWritableDatabase(), serverId, preference, value);
	}

	public static int getPreferenceInt(long serverId, String preference, int defaultValue) {
		return ComputerSettingsTable.getPreferenceInt(instance.getWritableDatabase(), serverId, preference, defaultValue);
	}

	/*
	 * Widgets / Dashboard
	 */

	public static ArrayList getDashboards() {
		return DashboardDao.getAllDashboards(instance.getWritableDatabase());
	}

	public static Dashboard getDashboard(long dashboardId) {
		return DashboardDao.getDashboard(instance.getWritableDatabase(), dashboardId);
	}

	public static ArrayList<Long> getDashboardServers(long dashboardId) {
		return DashboardDao.getDashboardServers(instance.getWritableDatabase(), dashboardId);
	}

	public static ArrayList<WidgetConfig> getDashboardWidgets(long dashboardId) {
		return DashboardDao.getDashboardWidgets(instance.getWritableDatabase(), dashboardId);
	}

	public static long saveDashboardWidget(WidgetConfig config) {
		return DashboardDao.saveDashboardWidget(instance.getWritableDatabase(), config);
	}

	public static long saveDashboard(Dashboard dashboard) {
		return DashboardDao.saveDashboard(instance.getWritableDatabase(), dashboard);
	}

	public static boolean deleteDashboard(Dashboard dashboard) {
		return DashboardDao.deleteDashboard(instance.getWritableDatabase(), dashboard);
	}

	public static void addDashboardServer(long dashboardId, long serverId) {
		DashboardDao.saveDashboardServer(instance.getWritableDatabase(), dashboardId, serverId);
	}

	/**
	 * The arguments arrive as (serverId, dashboardId) and are passed on as (dashboardId,
	 * serverId).
	 */
	public static boolean removeDashboardServer(long serverId, long dashboardId) {
		return DashboardDao.deleteDashboardServer(instance.getWritableDatabase(), dashboardId, serverId);
	}

	public static boolean deleteDashboardWidget(long widgetId) {
		return DashboardDao.deleteDashboardWidget(instance.getWritableDatabase(), widgetId);
	}

	public static void updateWidgetPositions(List widgets) {
		DashboardDao.updateWidgetPositions(instance.getWritableDatabase(), widgets);
	}

	public static void resizeWidget(WidgetConfig config) {
		DashboardDao.updateWidgetSize(instance.getWritableDatabase(), config);
	}

	/*
	 * Backup / Restore
	 */
	public static String backupDatabase(Context context) {
		// Closes the helper's connection before the file is copied. Static calls reopen through
		// the helper built at the end.
		instance.close();

		File dbfile = context.getDatabasePath("rsm.bin");
		// A scratch file beside the live database. Any leftover copy is removed before reuse.
		File tmpDb = context.getDatabasePath("tmp.bin");

		if (tmpDb.exists()) {
			tmpDb.delete();
		}
		FileChannel src = null;
		FileChannel dst = null;
		try {
			src = new FileInputStream(dbfile).getChannel();
			dst = new FileOutputStream(tmpDb).getChannel();
			// Copies the whole file, src.size() bytes starting at position 0, into the scratch
			// copy.
			dst.transferFrom(src, 0, src.size());
			src.close();
			dst.close();
			// The copy is opened directly by path, so the edits below never touch the live
			// database.
			SQLiteDatabase db = SQLiteDatabase.openDatabase(tmpDb.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

			// the exported copy carries no saved passwords
			ContentValues args = new ContentValues();
			args.put("pwdsaved", 0);
			args.put("pwd", "");
			// A null where clause updates every server row, blanking every saved password in the
			// exported copy.
			db.update("server", args, null, new String[0]);
			try {
				// VACUUM rebuilds the copy without its free pages, which also shrinks it. A
				// failure is logged, and the backup continues with the unvacuumed file.
				db.execSQL("VACUUM");
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.close();
			// compressToBase64 returns null on failure, so this path can also return null.
			String base64 = DatabaseHelper.compressToBase64(tmpDb);
			tmpDb.delete();
			// Constructing a new helper resets the static instance; the database reopens on the
			// next static call.
			new DatabaseHelper(context);
			return base64;
		} catch (IOException e) {
			e.printStackTrace();
			// Channels opened before the failure are closed here.
			try {
				if (src != null) {
					src.close();
				}
				if (dst != null) {
					dst.close();
				}
			} catch (IOException ce) {
				ce.printStackTrace();
			}
		}
		// Reached only after an IOException: the helper is rebuilt, the scratch copy is removed,
		// and the caller gets null.
		new DatabaseHelper(context);
		tmpDb.delete();
		return null;
	}

	public static boolean restoreDatabase(Context context, String base64) {
		// As in backup, the live connection is closed before rsm.bin is overwritten.
		instance.close();
		File dbfile = context.getDatabasePath("rsm.bin");
		File tmpDb = context.getDatabasePath("tmp.bin");
		if (tmpDb.exists()) {
			tmpDb.delete();
		}
		ByteArrayInputStream bais = null;
		GZIPInputStream gzipIn = null;
		FileOutputStream out = null;
		FileChannel src = null;
		FileChannel dst = null;
		try {
			// Malformed input throws IllegalArgumentException, which the catch below turns into
			// false.
			byte[] compressed = Base64.decode(base64, Base64.DEFAULT);
			bais = new ByteArrayInputStream(compressed);
			gzipIn = new GZIPInputStream(bais);

			// Inflates in 10240-byte chunks until read returns -1.
			byte[] buffer = new byte[10240];
			int bytesRead;

			// Decoded bytes go to tmp.bin first, so a corrupt payload fails before the live file
			// is opened for writing.
			out = new FileOutputStream(tmpDb);

			while ((bytesRead = gzipIn.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Any decoding or inflating failure returns false here, after the finally block closes
			// the streams, and rsm.bin is left unchanged.
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				if (gzipIn != null) {
					gzipIn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (bais != null) {
					bais.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			src = new FileInputStream(tmpDb).getChannel();
			// Opening a FileOutputStream truncates rsm.bin; transferFrom then writes the whole
			// scratch copy over it from position 0.
			dst = new FileOutputStream(dbfile).getChannel();
			dst.transferFrom(src, 0, src.size());

			// The new helper opens the restored file on the next call. SQLiteOpenHelper compares
			// the file's stored version with 1 and calls onCreate, onUpgrade or onDowngrade when
			// they differ.
			new DatabaseHelper(context);

			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// The helper is rebuilt even when copying fails, so static calls keep a live instance.
			new DatabaseHelper(context);
			return false;
		} finally {
			try {
				if (src != null) {
					src.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (dst != null) {
					dst.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the file through a chain of streams: raw bytes go into GZIPOutputStream, then
	 * Base64OutputStream with NO_WRAP so there are no line breaks, then an in-memory buffer.
	 * restoreDatabase reverses this with Base64.decode and GZIPInputStream. Returns null if any
	 * exception occurs.
	 */
	private static String compressToBase64(File f) {

		ByteArrayOutputStream baos = null;
		GZIPOutputStream gzipOs = null;
		Base64OutputStream base64os = null;
		InputStream is = null;
		try {
			is = new FileInputStream(f.getAbsolutePath());
			byte[] buffer = new byte[10240];
			int count;
			baos = new ByteArrayOutputStream();
			base64os = new Base64OutputStream(baos, Base64.NO_WRAP);
			gzipOs = new GZIPOutputStream(base64os);

			// Copies the file in 10240-byte chunks into the gzip stream.
			while ((count = is.read(buffer)) != -1)
				gzipOs.write(buffer, 0, count);
			// flush the stream
			gzipOs.flush();
			// finish writes the gzip trailer. Without it, GZIPInputStream on restore would hit an
			// unexpected end of input.
			gzipOs.finish();
			base64os.flush();
			baos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (gzipOs != null)
					gzipOs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				// Closing gzip, then Base64, flushes the final compressed bytes and the Base64
				// padding into baos. For this reason baos is read only after the finally block.
				if (base64os != null)
					base64os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (baos != null)
					baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The content is Base64 text, which is plain ASCII, so converting with the default charset
		// gives the same string under common charsets.
		return baos.toString();
	}

}
