/*
 * Holds the runtime state of one graph widget: the sensors chosen in its JSON config and the live
 * samples (series) found for them on remote connections. The constructor reads the config;
 * addAllSources then walks each connection's sensor tree and turns every sensor whose path is
 * configured into a GraphSample, registering it with its connection. The first sample sets whether
 * values are handled as float, int or long, and updateRange folds the extremes of included series
 * into minValue and maxValue for that kind.
 */
package com.bravetor.rsm.dashboardactivity.widget.graph;

import com.bravetor.rsm.computeractivity.GraphSample;
import com.bravetor.rsm.dashboardactivity.widget.SensorItem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.monitor.FloatReading;
import app.monitor.IntReading;
import app.monitor.LongSensor;
import app.monitor.RemoteConnection;
import app.monitor.Sensor;
import app.monitor.SensorNode;

public class GraphModel {
	
	/**
	 * Picks which range fields updateRange fills; NONE until the first sample arrives.
	 */
	enum ValueKind {
		NONE, FLOAT, INT, LONG,
	}
	
	int sensorType = 0;
	boolean hasSeries = false;
	boolean changed = false;
	boolean enabled = true;
	float minValue = 0;
	float maxValue = 0;
	/**
	 * Int and long extremes are kept in these float fields and then copied into minValue and
	 * maxValue.
	 */
	float intMin = 0;
	float intMax = 0;
	float longMin = 0;
	float longMax = 0;
	ValueKind valueKind = ValueKind.NONE;

	boolean fixedRange = false;

	/**
	 * Samples keyed by sensor path, kept beside the ordered series list.
	 */
	private Hashtable seriesByName = new Hashtable();
	ArrayList series = new ArrayList();
	ArrayList sensors = new ArrayList();

	GraphModel(JSONObject json) {
		loadConfig(json);

		// These type codes make the graph fixed-range; all other types leave fixedRange false.
		switch (sensorType) {
		case 7:
		case 15:
		case 8:
		case 3:
			fixedRange = true;
		}
	}
	
	/**
	 * Linear search over the configured sensors; null when the id is not configured.
	 */
	private SensorItem findSensor(String longSensorId) {
		for (Object o : sensors) {
			SensorItem sensor = (SensorItem) o;
			if (sensor.getLongId().equals(longSensorId)) {
				return sensor;
			}
		}
		return null;
	}
	
	/**
	 * Replaces sensors with the config's entries. A missing "sensors" array is created empty and
	 * stored in config, so later readers find it; an entry lacking name, id or color is skipped.
	 */
	private void loadConfig(JSONObject config) {
		try {
			sensorType = config.getInt("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			sensors.clear();
			JSONArray sensorsJson = config.optJSONArray("sensors");
			if(sensorsJson == null) {
				sensorsJson = new JSONArray();
				config.put("sensors", sensorsJson);
			}
			for (int i = 0; i < sensorsJson.length(); i++) {
				JSONObject sensorJson = (JSONObject) sensorsJson.get(i);
				try {
					SensorItem item = new SensorItem();
					item.name = sensorJson.getString("name");
					item.setLongId(sensorJson.getString("id"));
					item.color = sensorJson.getInt("color");
					sensors.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Depth-first: child nodes are visited before this node's own sensors.
	 */
	private void addReadingsFrom(RemoteConnection remote, SensorNode node) {
		for (Object n : node.children) {
			SensorNode childNode = (SensorNode) n;
			addReadingsFrom(remote, childNode);
		}
		for (Object s : node.links) {
			Sensor sensor = (Sensor) s;
			addReading(remote, sensor);
		}
	}

	/**
	 * Ignores sensors that are not configured. Returns true only for the sample that makes the
	 * series list one long; with two configured sensors found, the first call returns true and the
	 * second false.
	 */
	boolean addReading(RemoteConnection remote, Sensor value) {
		SensorItem sensor = findSensor(value.path);
		if (sensor == null) {
			return false;
		}
		GraphSample sample = new GraphSample(value, sensor.color, true);
		hasSeries = true;
		if (valueKind == ValueKind.NONE) {
			if (sample.value instanceof FloatReading) {
				valueKind = ValueKind.FLOAT;
			} else if (sample.value instanceof IntReading) {
				valueKind = ValueKind.INT;
			} else if (sample.value instanceof LongSensor) {
				valueKind = ValueKind.LONG;
			}
		}
		seriesByName.put(sample.value.path, sample);
		series.add(sample);
		remote.registerValue(value);
		return series.size() == 1;
	}

	void addAllSources(List sources) {
		for (Object o : sources) {
			RemoteConnection remote = (RemoteConnection) o;
			addReadingsFrom(remote, remote.getRoot());
		}
	}

	/**
	 * The loop stops after the first removal, since going on iterating after removing from the
	 * list would throw ConcurrentModificationException. Returns true when no series remain, also
	 * when none existed.
	 */
	boolean removeSeries(String longSensorId) {
		seriesByName.remove(longSensorId);
		for (Object o : series) {
			GraphSample sample = (GraphSample) o;
			if (sample.value.path.equals(longSensorId)) {
				series.remove(sample);
				break;
			}
		}
		if (series.size() == 0) {
			hasSeries = false;
			return true;
		}
		return false;
	}

	/**
	 * Only the branch for valueKind runs; with NONE the range fields keep their values.
	 */
	public void updateRange() {
		
		if(valueKind == ValueKind.FLOAT) {

			// The maximum starts at the lowest float, so a series of negative values raises it.
			maxValue = -Float.MAX_VALUE;
			minValue = Float.MAX_VALUE;

			for (Object o : series) {
				GraphSample item = (GraphSample) o;
				if(item.included) {
					item.updateFloatRange();
					// Included ranges [1, 5] and [-2, 3] give minValue -2 and maxValue 5; with no
					// series included, minValue stays Float.MAX_VALUE and maxValue
					// -Float.MAX_VALUE.
					minValue = item.floatMin < minValue ? item.floatMin : minValue;
					maxValue = item.floatMax > maxValue ? item.floatMax : maxValue;
				}
			}
		} else if(valueKind == ValueKind.INT) {
			// The extremes start at opposite ends of the int range, so the first included series
			// sets both.
			intMax = Integer.MIN_VALUE;
			intMin = Integer.MAX_VALUE;

			for (Object o : series) {
				GraphSample item = (GraphSample) o;
				if(item.included) {
					item.updateIntRange();
					intMin = item.intMin < intMin ? item.intMin : intMin;
					intMax = item.intMax > intMax ? item.intMax : intMax;
				}
			}
			minValue = intMin;
			maxValue = intMax;
		}  else if(valueKind == ValueKind.LONG) {
			
			// As for ints, the extremes start at opposite ends of the long range so the first
			// included series sets both.
			longMax = Long.MIN_VALUE;
			longMin = Long.MAX_VALUE;

			for (Object o : series) {
				GraphSample item = (GraphSample) o;
				if(item.included) {
					item.updateLongRange();
					longMin = item.longMin < longMin ? item.longMin : longMin;
					longMax = item.longMax > longMax ? item.longMax : longMax;
				}
			}
			minValue = longMin;
			maxValue = longMax;
		}
	}
}
