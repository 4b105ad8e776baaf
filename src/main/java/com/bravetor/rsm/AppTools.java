/*
 * Static helpers shared across the app: backup export and import, preference access, unit
 * conversion, byte-size and number formatting, binary stream encoding, hashing, and a few device
 * and theme queries. Backups are JSON built from preferences and DatabaseHelper data.
 * encodeBackupPayload turns that JSON into text, and a six-character prefix is added in front.
 * importBackup reads the prefix and routes the string to importDashboard or applyConfiguration,
 * which undo the encoding with decodeBackupPayload. The length-prefixed string writer and reader
 * pair up through the little-endian int helpers, and the UTF-8 paths share utf8WarningPending so
 * the encoding fallback is logged at most once.
 */
package com.bravetor.rsm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import app.db.DatabaseHelper;
import app.monitor.FloatReading;

import com.bravetor.rsm.computeractivity.ComputerSensorCpuGraph;
import com.bravetor.rsm.computeractivity.ComputerSensorGraph;
import com.bravetor.rsm.dashboardactivity.WidgetConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declared abstract so it cannot be instantiated directly; every member is static.
 */
public abstract class AppTools {
	/**
	 * The first UTF-8 fallback in writeLengthPrefixedString, utf8ByteLength or
	 * readLengthPrefixedString clears this, so later fallbacks skip the log line.
	 */
	public static boolean utf8WarningPending = true;

	public static boolean lightTheme = true;

	public static boolean useCelsius = true;

	public static boolean largeScreen = false;

	enum ImportResult {
		DASHBOARD, // Resultado de la importación fue un dashboard
		CONFIGURATION, // Resultado de la importación fue configuración+BDs
		ERROR // Falló la importación
	};

	/**
	 * Dispatches on the six-character prefix written by exportDashboard or exportConfiguration.
	 * Any other text, including an empty string, yields ERROR; a null d throws
	 * NullPointerException.
	 */
	static ImportResult importBackup(Context ctx, String d) {
		if (d.startsWith("DAS001")) {
			// Back-up de un dashboard
			return importDashboard(ctx, d);
		} else if (d.startsWith("RSM001")) {
			// Back-up de configuración global
			return applyConfiguration(ctx, d);
		} else {
			// Otro cosa, no es un back-up
			return ImportResult.ERROR;
		}
	}

	/**
	 * Restores global settings from an RSM001 backup. The four booleans and four colour keys are
	 * required: getBoolean or getInt throws on a missing key, which the catch turns into ERROR,
	 * but preferences written before the failing key keep their new values. screenlock and
	 * screenlock2 are optional. The database restore runs last, and a false result from it also
	 * reports ERROR.
	 */
	private static ImportResult applyConfiguration(Context ctx, String d) {
		// Quitar los 6 primeros caracteres y desencriptar
		d = decodeBackupPayload(d.substring(6));
		if (d == null)
			return ImportResult.ERROR;
		// Interpretar como JSON
		try {
			JSONObject config = new JSONObject(d);

			putBooleanPref(ctx, "useFahreneit", config.getBoolean("useFahreneit"));
			putBooleanPref(ctx, "witheTheme3", config.getBoolean("witheTheme3"));
			putBooleanPref(ctx, "fullscreen", config.getBoolean("fullscreen"));
			putBooleanPref(ctx, "landscapelock", config.getBoolean("landscapelock"));
			if (config.has("screenlock"))
				putBooleanPref(ctx, "screenlock", config.getBoolean("screenlock"));
			if (config.has("screenlock2"))
				putStringPref(ctx, "screenlock2", config.getString("screenlock2"));

			// De los colores
			putIntPref(ctx, ComputerSensorGraph.PRIMARY_COLOR_KEY, config.getInt(ComputerSensorGraph.PRIMARY_COLOR_KEY));
			putIntPref(ctx, ComputerSensorGraph.SECONDARY_COLOR_KEY, config.getInt(ComputerSensorGraph.SECONDARY_COLOR_KEY));

			putIntPref(ctx, ComputerSensorCpuGraph.LOGICAL_CORE1_COLOR_KEY, config.getInt(ComputerSensorCpuGraph.LOGICAL_CORE1_COLOR_KEY));
			putIntPref(ctx, ComputerSensorCpuGraph.LOGICAL_CORE2_COLOR_KEY, config.getInt(ComputerSensorCpuGraph.LOGICAL_CORE2_COLOR_KEY));

			// Restaurar BD
			if (!DatabaseHelper.restoreDatabase(ctx, config.getString("db")))
				return ImportResult.ERROR;

			return ImportResult.CONFIGURATION;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ImportResult.ERROR;
	}

	/**
	 * Builds the JSON that applyConfiguration reads back, using defaults for preferences never
	 * set, so an export taken before any setting changed still carries values. Returns null if a
	 * put or the database backup throws, or if encoding fails; otherwise returns RSM001 followed
	 * by the encoded payload.
	 */
	public static String exportConfiguration(Context ctx) {
		JSONObject out = new JSONObject();
		try {
			out.put("useFahreneit", getBooleanPref(ctx, "useFahreneit", false));
			out.put("witheTheme3", getBooleanPref(ctx, "witheTheme3", true));
			out.put("fullscreen", getBooleanPref(ctx, "fullscreen", false));
			out.put("landscapelock", getBooleanPref(ctx, "landscapelock", false));
			out.put("screenlock2", getStringPref(ctx, "screenlock2", "disabled"));
			// Colores de las gráficas
			out.put(ComputerSensorGraph.PRIMARY_COLOR_KEY, getIntPref(ctx, ComputerSensorGraph.PRIMARY_COLOR_KEY,
					ctx.getResources().getColor(R.color.computerCpuCore)));
			out.put(ComputerSensorGraph.SECONDARY_COLOR_KEY, getIntPref(ctx, ComputerSensorGraph.SECONDARY_COLOR_KEY,
					ctx.getResources().getColor(R.color.computerCpuCore)));
			out.put(ComputerSensorCpuGraph.LOGICAL_CORE1_COLOR_KEY, getIntPref(ctx, ComputerSensorCpuGraph.LOGICAL_CORE1_COLOR_KEY,
					ctx.getResources().getColor(R.color.computerCpuLogicalCore1)));
			out.put(ComputerSensorCpuGraph.LOGICAL_CORE2_COLOR_KEY, getIntPref(ctx, ComputerSensorCpuGraph.LOGICAL_CORE2_COLOR_KEY,
					ctx.getResources().getColor(R.color.computerCpuLogicalCore2)));
			// Back-up BD
			out.put("db", DatabaseHelper.backupDatabase(ctx));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		String outs = encodeBackupPayload(out.toString());
		// Fallo
		if (outs == null)
			return null;
		return "RSM001" + outs;
	}

	/**
	 * Copies a dashboard, its widget rows and its server links under a new dashboard id.
	 */
	public static void cloneDashboard(long source) {
		try {
			Dashboard ddash = DatabaseHelper.getDashboard(source);
			// Clone dashboard
			ddash.id = -1;
			// The value save returns becomes the copy's id. The name can only include that id
			// after this first save, so a second save stores the renamed copy.
			ddash.id = ddash.save();
			ddash.name = ddash.name + " " + ddash.id;
			ddash.save();
			// Configuración de los dashboard
			for (WidgetConfig config : DatabaseHelper.getDashboardWidgets(source)) {
				// Each widget read from the source gets id -1, as the dashboard did before its
				// first save, and the clone's dashboard id, so the saved rows attach to the copy.
				config.id = -1;
				config.dashboardId = ddash.id;
				DatabaseHelper.saveDashboardWidget(config);
			}
			// The copy is linked to the same servers
			for (long serverId : DatabaseHelper.getDashboardServers(source))
				DatabaseHelper.addDashboardServer(ddash.id, serverId);
		} catch (Exception e) {
			// A failure stops the copy at that step and is only printed; rows already saved stay.
			e.printStackTrace();
		}
	}

	/**
	 * Serialises one dashboard and its widgets in the {dashboard, widgets} shape importDashboard
	 * expects; server links are not written. Returns null on failure, otherwise DAS001 followed by
	 * the encoded payload.
	 */
	public static String exportDashboard(long dashboardId) {
		JSONObject out = new JSONObject();
		try {
			Dashboard ddash = DatabaseHelper.getDashboard(dashboardId);
			JSONArray widgetsj = new JSONArray();
			for (WidgetConfig config : DatabaseHelper.getDashboardWidgets(dashboardId))
				widgetsj.put(config.toJson());
			out.put("dashboard", ddash.toJson());
			out.put("widgets", widgetsj);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		String outs = encodeBackupPayload(out.toString());
		// Fallo
		if (outs == null)
			return null;
		return "DAS001" + outs;
	}

	/**
	 * Every widget object is parsed before dashboard.save runs, so malformed widget JSON returns
	 * ERROR before anything is written. Each widget then takes the saved dashboard's id and id -1.
	 */
	private static ImportResult importDashboard(Context ctx, String d) {
		// Eliminar los 6 primeros caracteres
		d = d.substring(6);
		// Desencriptar los datos
		d = decodeBackupPayload(d);
		if (d == null)
			return ImportResult.ERROR;
		// Interpretar como JSON
		try {
			JSONObject obj = new JSONObject(d);
			Dashboard dashboard = new Dashboard(obj.getJSONObject("dashboard"));
			JSONArray slots = obj.getJSONArray("widgets");
			ArrayList<WidgetConfig> widgets = new ArrayList<WidgetConfig>();
			for (int i = 0; i < slots.length(); i++)
				widgets.add(new WidgetConfig(slots.getJSONObject(i)));
			long did = dashboard.save();
			for (WidgetConfig config : widgets) {
				config.dashboardId = did;
				config.id = -1;
				DatabaseHelper.saveDashboardWidget(config);
			}
			return ImportResult.DASHBOARD;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ImportResult.ERROR;
	}

	/**
	 * Builds the text form of a backup. The default-charset bytes of d are each XORed with 0xFF,
	 * which flips every bit ('A', 0x41, becomes 0xBE). The result is gzip-compressed and
	 * Base64-encoded on a single line. decodeBackupPayload undoes these steps in reverse order.
	 * Returns null on any exception.
	 */
	private static String encodeBackupPayload(String d) {
		// XOR
		byte[] buf = d.getBytes();
		for (int i = 0; i < buf.length; i++)
			buf[i] ^= 0xFF;
		// "Comprimir"
		GZIPOutputStream gzos = null;
		ByteArrayOutputStream os = null;
		try {
			os = new ByteArrayOutputStream();
			gzos = new GZIPOutputStream(os);
			gzos.write(buf, 0, buf.length);
			gzos.flush();
			// finish writes the gzip trailer into os; reading os before it would give a truncated
			// stream that GZIPInputStream cannot read to the end.
			gzos.finish();
			return Base64.encodeToString(os.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (gzos != null)
				try {
					gzos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (os != null)
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Reverses encodeBackupPayload: Base64 decode (DEFAULT flags also accept wrapped lines),
	 * gunzip, then XOR each decompressed byte with 0xFF. The inversion is applied per read block
	 * of up to 10240 bytes, which is equivalent because XOR works byte by byte. Bad Base64,
	 * non-gzip data or any other exception gives null.
	 */
	private static String decodeBackupPayload(String d) {
		InputStream gzis = null;
		ByteArrayInputStream is = null;
		ByteArrayOutputStream os = null;
		try {
			// Decode Base64
			byte[] buf = Base64.decode(d, Base64.DEFAULT);
			is = new ByteArrayInputStream(buf);
			gzis = new GZIPInputStream(is);
			buf = new byte[10240];
			int len;
			os = new ByteArrayOutputStream();
			while ((len = gzis.read(buf)) != -1) {
				// XOR
				for (int i = 0; i < len; i++)
					buf[i] ^= 0xFF;
				os.write(buf, 0, len);
			}
			os.flush();
			// Uses the default charset, the same one getBytes used when encoding.
			return new String(os.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (gzis != null)
				try {
					gzis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (os != null)
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * apply writes to disk asynchronously, but the new value is visible to the get*Pref helpers
	 * right away.
	 */
	public static void putBooleanPref(Context ctx, String key, boolean value) {
		SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor r = pr.edit();
		r.putBoolean(key, value);
		r.apply();
	}

	public static void putLongPref(Context ctx, String key, long value) {
		SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor r = pr.edit();
		r.putLong(key, value);
		r.apply();
	}

	public static void putStringPref(Context ctx, String key, String value) {
		SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor r = pr.edit();
		r.putString(key, value);
		r.apply();
	}

	public static void putIntPref(Context ctx, String key, int value) {
		SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor r = pr.edit();
		r.putInt(key, value);
		r.apply();
	}

	/**
	 * Example: 100 gives 212, and -40 gives -40.
	 */
	public static double celsiusToFahrenheit(double d) {
		return d * 1.8 + 32;
	}

	/**
	 * Widens to double, converts, and narrows the result back to float.
	 */
	public static float celsiusToFahrenheitFloat(float d) {
		return (float) celsiusToFahrenheit(d);
	}

	/**
	 * Writes the four bytes least significant first. Example: 513 (0x201) becomes 01 02 00 00, and
	 * a negative value keeps its sign bits in the last byte.
	 */
	public static void writeIntLittleEndian(OutputStream os, int value)
			throws IOException {
		byte[] buf = new byte[] { 0, 0, 0, 0 };
		buf[3] = (byte) ((value >> 24) & 0xFF);
		buf[2] = (byte) ((value >> 16) & 0xFF);
		buf[1] = (byte) ((value >> 8) & 0xFF);
		buf[0] = (byte) (value & 0xFF);
		os.write(buf);
	}

	/**
	 * Frames s as a four-byte little-endian count followed by the bytes, the layout
	 * readLengthPrefixedString reads. The count is of encoded bytes, not characters, so a two-byte
	 * UTF-8 character adds 2.
	 */
	public static void writeLengthPrefixedString(OutputStream os, String s)
			throws IOException {
		byte[] buf;
		try {
			buf = s.getBytes("UTF-8");
		} catch (Exception e) {
			// TODO: Java implementation must support UTF-8
			if (utf8WarningPending) {
				utf8WarningPending = false;
				Log.e("Tools",
						"UTF-8 not supported, using default encoding");
			}
			buf = s.getBytes();
		}
		writeIntLittleEndian(os, buf.length);
		os.write(buf);
	}

	/**
	 * Picks the largest 1024-based unit the value reaches and keeps one decimal: it divides by a
	 * tenth of the unit, rounds, and divides by 10. Example: 1536 / 102.4 = 15 gives 1.5KB, and
	 * 2048 gives 2.0KB. 150000 / 102.4 rounds to 1465, giving 146.5; that is at least 100, so the
	 * int cast drops the decimal and the result is 146KB. Values below 1024, including negatives,
	 * print as raw bytes.
	 */
	public static String formatByteSize(long l) {
		if (l >= 1099511627776d) {
			double off = ((double) (Math.round(l / 109951162777.6)) / 10);
			if (off >= 100)
				return ((int) off) + "TB";
			return off + "TB";
		} else if (l >= 1073741824) {
			double off = ((double) (Math.round(l / 107374182.4)) / 10);
			if (off >= 100)
				return ((int) off) + "GB";
			return off + "GB";
		} else if (l >= 1048576) {
			double off = ((double) (Math.round(l / 104857.6)) / 10);
			if (off >= 100)
				return ((int) off) + "MB";
			return off + "MB";
		} else if (l >= 1024) {
			double off = ((double) (Math.round(l / 102.4)) / 10);
			if (off >= 100)
				return ((int) off) + "KB";
			return off + "KB";
		}
		return l + "B";
	}

	/**
	 * Same thresholds and rounding as formatByteSize, but each unit above bytes is written as a
	 * single marker character; below 1024 the suffix stays B.
	 */
	public static String formatByteSizeSuperscript(long l) {
		if (l >= 1099511627776d) {
			double off = ((double) (Math.round(l / 109951162777.6)) / 10);
			if (off >= 100)
				return ((int) off) + "\u02e1";
			return off + "\u02e1";
		} else if (l >= 1073741824) {
			double off = ((double) (Math.round(l / 107374182.4)) / 10);
			if (off >= 100)
				return ((int) off) + "\u02e8";
			return off + "\u02e8";
		} else if (l >= 1048576) {
			double off = ((double) (Math.round(l / 104857.6)) / 10);
			if (off >= 100)
				return ((int) off) + "\u02e0";
			return off + "\u02e0";
		} else if (l >= 1024) {
			double off = ((double) (Math.round(l / 102.4)) / 10);
			if (off >= 100)
				return ((int) off) + "\u02df";
			return off + "\u02df";
		}
		return l + "B";
	}

	/**
	 * Same rounding again with another set of single-character unit markers, including one for
	 * plain bytes instead of B.
	 */
	public static String formatByteSizeModifier(long l) {
		if (l >= 1099511627776d) {
			double off = ((double) (Math.round(l / 109951162777.6)) / 10);
			if (off >= 100)
				return ((int) off) + "\u02ed";
			return off + "\u02ed";
		} else if (l >= 1073741824) {
			double off = ((double) (Math.round(l / 107374182.4)) / 10);
			if (off >= 100)
				return ((int) off) + "\u02ec";
			return off + "\u02ec";
		} else if (l >= 1048576) {
			double off = ((double) (Math.round(l / 104857.6)) / 10);
			if (off >= 100)
				return ((int) off) + "\u02eb";
			return off + "\u02eb";
		} else if (l >= 1024) {
			double off = ((double) (Math.round(l / 102.4)) / 10);
			if (off >= 100)
				return ((int) off) + "\u02ea";
			return off + "\u02ea";
		}
		return l + "\u02e9";
	}

	/**
	 * Returns only the suffix formatByteSizeSuperscript would append, using the same thresholds,
	 * so it can be paired with the number from formatByteSizePlain.
	 */
	public static String byteSizeUnitSuperscript(long l) {
		if (l >= 1099511627776d)
			return "\u02e1";
		else if (l >= 1073741824)
			return "\u02e8";
		else if (l >= 1048576)
			return "\u02e0";
		else if (l >= 1024)
			return "\u02df";
		return "B";
	}

	/**
	 * Suffix-only counterpart of formatByteSizeModifier, with the same thresholds.
	 */
	public static String byteSizeUnitModifier(long l) {
		if (l >= 1099511627776d)
			return "\u02ed";
		else if (l >= 1073741824)
			return "\u02ec";
		else if (l >= 1048576)
			return "\u02eb";
		else if (l >= 1024)
			return "\u02ea";
		return "\u02e9";
	}

	/**
	 * Number part of formatByteSize with no unit. Double.toString keeps a trailing .0, so 2048
	 * gives 2.0, while 150000 gives 146.
	 */
	public static String formatByteSizePlain(long l) {
		if (l >= 1099511627776d) {
			double off = ((double) (Math.round(l / 109951162777.6)) / 10);
			if (off >= 100)
				return Integer.toString((int) off);
			else
				return Double.toString(off);
		} else if (l >= 1073741824) {
			double off = ((double) (Math.round(l / 107374182.4)) / 10);
			if (off >= 100)
				return Integer.toString((int) off);
			else
				return Double.toString(off);
		} else if (l >= 1048576) {
			double off = ((double) (Math.round(l / 104857.6)) / 10);
			if (off >= 100)
				return Integer.toString((int) off);
			return Double.toString(off);
		} else if (l >= 1024) {
			double off = ((double) (Math.round(l / 102.4)) / 10);
			if (off >= 100)
				return Integer.toString((int) off);
			else
				return Double.toString(off);
		}
		return Long.toString(l);
	}

	/**
	 * Converts pixels to inches per axis using the physical dpi values, then applies Pythagoras.
	 * Example: 1080 x 1920 px at 400 dpi gives 2.7 and 4.8 inches, and sqrt(7.29 + 23.04) is about
	 * 5.51.
	 */
	public static float screenDiagonalInches(Activity act) {
		// Determine the screen diagonal's size in inches
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float screenWidthInches = screenWidth / dm.xdpi;
		float screenHeightInches = screenHeight / dm.ydpi;
		float screenDiagonalInches = (float) Math.sqrt(screenWidthInches
				* screenWidthInches + screenHeightInches * screenHeightInches);
		return screenDiagonalInches;
	}

	/**
	 * Counts encoded bytes, the same count writeLengthPrefixedString writes as its prefix.
	 * Example: "é" is one character but two bytes.
	 */
	public static int utf8ByteLength(String s) {
		try {
			return s.getBytes("UTF-8").length;
		} catch (Exception e) {
			// Por si no hay soporte UTF-8
			if (utf8WarningPending) {
				utf8WarningPending = false;
				Log.e("Tools",
						"UTF-8 not supported, using default encoding");
			}
			return s.getBytes().length;
		}
	}

	/**
	 * Each getter reads the default SharedPreferences. A key stored under a different type makes
	 * the typed getter throw ClassCastException.
	 */
	public static long getLongPref(Context ctx, String key, long defval) {
		SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pr.getLong(key, defval);
	}

	public static int getIntPref(Context ctx, String key, int defval) {
		SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pr.getInt(key, defval);
	}

	public static boolean getBooleanPref(Context ctx, String key, boolean defval) {
		SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pr.getBoolean(key, defval);
	}

	public static String getStringPref(Context ctx, String key, String defval) {
		SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pr.getString(key, defval);
	}

	/**
	 * Indica si el dispositivo está siendo cargado
	 * @param context Contexto de la aplicación
	 * @return Si está siendo cargado
	 */
	public static boolean isCharging(Context context) {
		// Registering a null receiver for this sticky broadcast returns the last battery intent
		// without keeping a listener. From API 33 registerReceiver is given an explicit exported
		// flag.
		IntentFilter intentfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		android.content.Intent batteryStatus;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			batteryStatus = context.registerReceiver(null, intentfilter, Context.RECEIVER_EXPORTED);
		} else {
			batteryStatus = context.registerReceiver(null, intentfilter);
		}
		// Falls back to -1 when the extra is absent, which matches none of the three plug types,
		// so the result is false.
		int intcharged = batteryStatus.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, -1);
		return intcharged == android.os.BatteryManager.BATTERY_PLUGGED_USB
				|| intcharged == android.os.BatteryManager.BATTERY_PLUGGED_AC
				|| intcharged == android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS;
	}

	/**
	 * Truncates the reading to int and left-pads it with one padding character per missing digit,
	 * up to four digits. Example: 7.9 becomes 7 with three pads. Any negative value is below 10
	 * and also gets three pads; 1000 and above come back unpadded.
	 */
	public static String padFourWide(FloatReading fr) {
		int value = (int) fr.value;
		if (value < 10)
			return "\u2007\u2007\u2007" + value;
		else if (value < 100)
			return "\u2007\u2007" + value;
		else if (value < 1000)
			return "\u2007" + value;
		return Integer.toString(value);
	}

	/**
	 * Three-digit version of padFourWide: 5 gets two pads, 42 gets one, and 100 or more gets none.
	 */
	public static String padThreeWide(FloatReading fr) {
		int value = (int) fr.value;
		if (value < 10)
			return "\u2007\u2007" + value;
		else if (value < 100)
			return "\u2007" + value;
		return Integer.toString(value);
	}

	private static DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");

	private static DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");

	private static DecimalFormat wholeNumberFormat = new DecimalFormat("0");

	/**
	 * Precision shrinks as magnitude grows: 5.678 gives 5.68, 45.67 gives 45.7, and 123.4 gives
	 * 123. Any negative value is below 10 and gets two decimals. Exactly 0 skips formatting and
	 * returns "0". The formats use the default locale's symbols, so the decimal separator can be a
	 * comma.
	 */
	public static String formatTemperature(float temperature) {
		if (temperature == 0)
			return "0";
		else if (temperature < 10)
			return twoDecimalFormat.format(temperature);
		else if (temperature < 100)
			return oneDecimalFormat.format(temperature);
		else
			return wholeNumberFormat.format(temperature);
	}

	/**
	 * Inverse of celsiusToFahrenheit: 212 gives 100.
	 */
	public static double fahrenheitToCelsius(double d) {
		return (d - 32) / 1.8;
	}

	/**
	 * resolveRefs is true, so a theme attribute that points to a colour resource is followed and
	 * data holds the colour value.
	 */
	public static int getBackgroundColor(Context ctx) {
		TypedValue tv = new TypedValue();
		ctx.getTheme().resolveAttribute(android.R.attr.colorBackground, tv,
				true);
		return tv.data;
	}

	/**
	 * Example: 3723000 ms is 1 hour with 123000 ms left, which is 2 minutes with 3000 ms left,
	 * which is 3 seconds, giving "1:02:03". Hours are not padded or wrapped at 24, and leftover
	 * milliseconds are dropped.
	 */
	public static String formatDuration(long millis) {
		long hours = millis / (1000 * 60 * 60);
		long remainder = millis - hours * (1000 * 60 * 60);
		long minutes = remainder / (1000 * 60);
		remainder -= minutes * (1000 * 60);
		long seconds = remainder / 1000;
		return hours
				+ ":"
				+ (minutes < 10 ? "0" + minutes : minutes)
				+ ":"
				+ (seconds < 10 ? "0" + seconds : seconds);
	}

	/**
	 * Rebuilds the value writeIntLittleEndian wrote, shifting each byte 8 bits further left; i
	 * tracks the shift and j counts bytes. Example: bytes 01 02 00 00 give 513. End of stream
	 * before four bytes throws IOException.
	 */
	public static int readIntLittleEndian(InputStream is) throws IOException {
		int value = 0;
		for (int i = 0, j = 0; j < 4; j++) {
			final int b = is.read();
			if (b == -1)
				throw new IOException();
			value |= b << i;
			i += 8;
		}
		return value;
	}

	/**
	 * A declared length with its top byte at 0x80 or above reads as negative and is rejected. Data
	 * is read in chunks of at most 8192 bytes, so memory grows with the bytes actually received
	 * rather than with the declared length. The loop repeats because read may return fewer bytes
	 * than asked. A length of 0 gives chunkSize 0, the loop never runs, and the result is an empty
	 * string.
	 */
	public static String readLengthPrefixedString(InputStream is)
			throws IOException {
		int length = readIntLittleEndian(is);
		if (length < 0)
			throw new IOException();
		// Leer por bloques: el buffer crece sólo con los datos recibidos
		int chunkSize = Math.min(length, 8192);
		byte[] chunk = new byte[chunkSize];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(chunkSize);
		for (int i = 0; i < length;) {
			int read = is.read(chunk, 0, Math.min(chunkSize, length - i));
			// Fin del flujo antes de leer toda la cadena
			if (read == -1)
				throw new IOException();
			bos.write(chunk, 0, read);
			i += read;
		}
		byte[] buf = bos.toByteArray();
		try {
			return new String(buf, "UTF-8");
		} catch (Exception e) {
			// Por si no hay soporte UTF-8
			if (utf8WarningPending) {
				utf8WarningPending = false;
				Log.e("Tools",
						"UTF-8 not supported, using default encoding");
			}
			return new String(buf);
		}
	}

	/**
	 * Hashes the default-charset bytes of str and returns 32 lowercase hex digits, or null if MD5
	 * is unavailable.
	 */
	public static String md5Hex(String str) {
		MessageDigest m;
		try {
			m = MessageDigest.getInstance("MD5");
			byte[] data = str.getBytes();
			m.update(data, 0, data.length);
			return toHexString(m.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Hashes the certificate's DER encoding; the result is 40 lowercase hex digits without
	 * separators.
	 */
	public static String sha1Fingerprint(X509Certificate cert)
			throws NoSuchAlgorithmException, CertificateEncodingException {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		digest.update(cert.getEncoded());
		return toHexString(digest.digest());
	}

	/**
	 * Maps four version codes to list icons; any other value, including 0, gets the unknown icon.
	 */
	static int windowsVersionIcon(int v) {
		switch (v) {
		case 0x0401:
			return R.drawable.ic_list_winxp;
		case 0x0402:
			return R.drawable.ic_list_vista;
		case 0x0403:
			return R.drawable.ic_list_win7;
		case 0x0404:
			return R.drawable.ic_list_winuwp;
		default:
			return R.drawable.ic_list_unknown;
		}
	}

	/**
	 * Writes two lowercase digits per byte, high nibble first. The mask before the shift matters
	 * because bytes are signed: 0xFF is -1, and (-1 & 0xF0) >> 4 is 15, giving "ff". Empty input
	 * gives an empty string.
	 */
	public static String toHexString(byte[] bytes) {
		final char[] HEX_CHARS = "0123456789abcdef".toCharArray();
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; ++i) {
			sb.append(HEX_CHARS[(bytes[i] & 0xF0) >> 4]);
			sb.append(HEX_CHARS[bytes[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * CLEAR_TASK together with NEW_TASK finishes the activities already in the task, so Starter
	 * starts as the root of a fresh task.
	 */
	static void restartToStarter(Activity act) {
		// Reiniciar la actividad
		final Intent intent = new Intent(act, Starter.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		act.startActivity(intent);
	}

}
