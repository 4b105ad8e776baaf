/*
 * Holds one dashboard widget's stored record: its ids, type, grid position, size in grid cells,
 * and a free-form JSON config. Both constructors read the notification settings out of config
 * once. toJson writes only the base keys and config, so a change to the notification fields
 * reaches its output only if it is also written into config. save and delete hand the record to
 * DatabaseHelper.
 */
package com.bravetor.rsm.dashboardactivity;

import app.db.DatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetConfig {
	public long id;
	public long dashboardId;
	public int type;
	public int position;
	public int width;
	public int height;
	public JSONObject config;
	public String ringtone;
	public int vibration;
	public int repeatDelay;
	public boolean hasRingtone;

	public WidgetConfig(long id, long dashboardId, int type, int position, int width, int height, JSONObject config) {
		this.id=id;
		this.dashboardId=dashboardId;
		this.type=type;
		this.position=position;
		this.width=width;
		this.height=height;
		// A null config becomes an empty object, so every notification field takes its default: no
		// ringtone, vibration 200, and repeat delay 120000.
		if (config==null) this.config=new JSONObject();
		else this.config=config;
		ringtone=this.config.optString("notification_ringtone","");
		vibration=this.config.optInt("notification_vibration", 200);
		repeatDelay=this.config.optInt("notification_repeat_delay", 2*60*1000);
		hasRingtone=this.config.optBoolean("notification_has_ringtone", false);
	}

	/**
	 * Every key is required. A missing or mistyped one throws JSONException. The notification
	 * keys inside config are optional, with the other constructor's defaults.
	 */
	public WidgetConfig(JSONObject json) throws JSONException {
		id=json.getInt("id");
		dashboardId=json.getLong("dashboard");
		type=json.getInt("type");
		position=json.getInt("position");
		width=json.getInt("width");
		height=json.getInt("height");
		// config is required here; unlike the other constructor, there is no empty-object
		// fallback.
		config=json.getJSONObject("config");
		ringtone=config.optString("notification_ringtone","");
		vibration=config.optInt("notification_vibration", 200);
		repeatDelay=config.optInt("notification_repeat_delay", 2*60*1000);
		hasRingtone=config.optBoolean("notification_has_ringtone", false);
	}

	public boolean delete() {
		return DatabaseHelper.deleteDashboardWidget(id);
	}

	public long save() {
		return DatabaseHelper.saveDashboardWidget(this);
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json=new JSONObject();
		json.put("id", id);
		json.put("dashboard",dashboardId);
		json.put("type", type);
		json.put("position", position);
		json.put("width", width);
		json.put("height", height);
		json.put("config", config);
		return json;
	}
}
