/*
 * Holds the samples of one graph group and the value range drawn for them. addSample and
 * removeSample keep the samples list and the path-keyed samplesByName map in step, and report when
 * the group gains its first sample or ends up empty; ComputerGraphPanel uses that to decide on a
 * table rebuild. The first sample's reading type fixes kind, and updateRange uses kind to pick
 * which GraphSample range method to call, so all samples are expected to share that type.
 */
package com.bravetor.rsm.computeractivity;

import java.util.ArrayList;
import java.util.Hashtable;

import app.monitor.FloatReading;
import app.monitor.IntReading;
import app.monitor.LongSensor;

public class GraphGroupState {

	static enum ValueKind {
		NONE,
		FLOAT,
		INT,
		LONG

	}

	int groupType = -1;
	/**
	 * True once a sample arrives; false again when the group is cleared or emptied.
	 */
	boolean active = false;
	boolean collapsed = false;
	boolean enabled = true;
	float minValue = 0f;
	float maxValue = 0f;
	int minInt = 0;
	int maxInt = 0;
	long minLong = 0;
	long maxLong = 0;

	ValueKind kind = ValueKind.NONE;
	boolean wide = false;

	Hashtable samplesByName = new Hashtable();
	ArrayList samples = new ArrayList();
	GraphGroupListener listener;

	GraphGroupState(int groupType, GraphGroupListener listener) {
		this.groupType = groupType;
		this.listener = listener;
		switch(groupType) {
		case 7:
		case 15:
		case 8:
		case 3:
			wide = true;
			break;
		}
	}

	boolean addSample(GraphSample sample) {
		active = true;
		// Only the first sample sets kind; a reading of none of the three types leaves it NONE,
		// and the next sample is tested again.
		if (kind == ValueKind.NONE) {
			if (sample.value instanceof FloatReading) {
				kind = ValueKind.FLOAT;
			}
			else if (sample.value instanceof IntReading) {
				kind = ValueKind.INT;
			}
			else if (sample.value instanceof LongSensor) {
				kind = ValueKind.LONG;
			}
		}
		samplesByName.put(sample.value.path, sample);
		samples.add(sample);
		return samples.size() == 1;
	}

	void clearSamples() {
		samplesByName.clear();
		samples.clear();
		active = false;
	}

	boolean removeSample(String id) {
		samplesByName.remove(id);
		// Removes only the first sample with this path; the break right after the removal keeps
		// the for-each loop from reading the changed list.
		for (Object object : samples) {
			GraphSample sample = (GraphSample)object;
			if (sample.value.path.equals(id)) {
				samples.remove(sample);
				break;
			}
		}
		// Reports true whenever the group ends up empty, also when it was already empty and id
		// matched nothing.
		if (samples.size() == 0) {
			active = false;
			return true;
		}
		return false;
	}

	/**
	 * Only included samples count. With none included, min stays at the kind's largest value and
	 * max at its lowest. Kind NONE leaves the range untouched.
	 */
	public void updateRange() {
		if (kind == ValueKind.FLOAT) {
			maxValue = -Float.MAX_VALUE;
			minValue = Float.MAX_VALUE;
			for (Object object : samples) {
				GraphSample sample = (GraphSample)object;
				if (sample.included) {
					sample.updateFloatRange();
					minValue = sample.floatMin < minValue ? sample.floatMin : minValue;
					maxValue = sample.floatMax > maxValue ? sample.floatMax : maxValue;
				}
			}
		}
		else if (kind == ValueKind.INT) {
			maxInt = Integer.MIN_VALUE;
			minInt = Integer.MAX_VALUE;
			for (Object object : samples) {
				GraphSample sample = (GraphSample)object;
				if (sample.included) {
					sample.updateIntRange();
					minInt = sample.intMin < minInt ? sample.intMin : minInt;
					maxInt = sample.intMax > maxInt ? sample.intMax : maxInt;
				}
			}
			// Integer and long ranges are copied into the float pair, so minValue and maxValue
			// hold the range for every kind.
			minValue = minInt;
			maxValue = maxInt;
		}
		else if (kind == ValueKind.LONG) {
			maxLong = Long.MIN_VALUE;
			minLong = Long.MAX_VALUE;
			for (Object object : samples) {
				GraphSample sample = (GraphSample)object;
				if (sample.included) {
					sample.updateLongRange();
					minLong = sample.longMin < minLong ? sample.longMin : minLong;
					maxLong = sample.longMax > maxLong ? sample.longMax : maxLong;
				}
			}
			minValue = minLong;
			maxValue = maxLong;
		}
	}

}
