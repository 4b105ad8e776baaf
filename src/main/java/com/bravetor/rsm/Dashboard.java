package com.bravetor.rsm;

import app.db.DatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A stored dashboard: size is the number of grid columns, delay the update interval sent to its
 * servers. toJson and the JSON constructor use the same keys; the JSON constructor leaves id at -1
 * so that an import saves a new row.
 */
public class Dashboard {
	public long id = -1;
	public String name;
	public int size;
	public int delay;

	public Dashboard() {
	}

	public Dashboard(JSONObject json) throws JSONException {
		name=json.getString("name");
		size=json.getInt("size");
		delay=json.getInt("delay");
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json=new JSONObject();
		json.put("name", name);
		json.put("size", size);
		json.put("delay", delay);
		return json;
	}

	public long save() {
		return DatabaseHelper.saveDashboard(this);
	}

	public static ArrayList<Dashboard> loadAll() {
		return DatabaseHelper.getDashboards();
	}
}
