/*
 * Pairs one sensor reading with its chart colour and included flag, and caches the reading's
 * minimum and maximum. Each update method recalculates the reading, then casts it to one reading
 * type, so callers must pick the method that matches the reading; GraphGroupState.updateRange
 * chooses by its kind.
 */
package com.bravetor.rsm.computeractivity;

import app.monitor.FloatReading;
import app.monitor.IntReading;
import app.monitor.LongSensor;
import app.monitor.Sensor;

public class GraphSample {

	public Sensor value;
	public int color;
	public boolean included;
	public float floatMin;
	public float floatMax;
	public int intMin;
	public int intMax;
	public long longMin;
	public long longMax;

	public GraphSample(Sensor value, int color, boolean included) {
		this.value = value;
		this.color = color;
		this.included = included;
	}

	public void updateFloatRange() {
		value.recalculate();
		floatMin = ((FloatReading)value).getMinimum();
		floatMax = ((FloatReading)value).getMaximum();
	}

	public void updateIntRange() {
		value.recalculate();
		intMin = ((IntReading)value).getMinimum();
		intMax = ((IntReading)value).getMaximum();
	}

	public void updateLongRange() {
		value.recalculate();
		longMin = ((LongSensor)value).getMinimum();
		longMax = ((LongSensor)value).getMaximum();
	}

}
