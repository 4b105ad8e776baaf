/*
 * One table row for a single disk SMART attribute: its name from the node, then value, data,
 * worst, threshold and status cells. setSensor routes each incoming sensor to a slot by its
 * numeric type, and update copies changed slot values into the cells as text. clearSensor empties
 * the first slot whose path matches. It is a leaf, so calls for children or sensor rows throw.
 */
package com.bravetor.rsm.computeractivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.bravetor.rsm.R;

import app.monitor.IntReading;
import app.monitor.Sensor;
import app.monitor.SensorNode;
import app.monitor.StringSensor;

class HddSmartItem implements HardwareItem {
	
	private TextView nameView;
	private TextView valueView;
	private TextView dataView;
	private TextView worstView;
	private TextView thresholdView;
	private TextView statusView;
	
	/**
	 * Null until setSensor assigns them; update and clearSensor skip null slots.
	 */
	private IntReading valueSensor;
	private IntReading dataSensor;
	private IntReading worstSensor;
	private IntReading thresholdSensor;
	private StringSensor statusSensor;
	
	SensorNode hardwareNode;
	
	private TableRow row;
	
	@Override
	public void addChild(HardwareItem item) {
		throw new RuntimeException("Not Implemented.");
	}
	
	@Override
	public void clearSensor(String path) {
		// Clears only the first slot, in this order, whose sensor path equals the given one. Empty
		// slots are skipped.
		if(valueSensor != null && path.equals(valueSensor.path)) {
			valueSensor = null;
			return;
		}
		if(dataSensor != null && path.equals(dataSensor.path)) {
			dataSensor = null;
			return;
		}
		if(worstSensor != null && path.equals(worstSensor.path)) {
			worstSensor = null;
			return;
		}
		if(thresholdSensor != null && path.equals(thresholdSensor.path)) {
			thresholdSensor = null;
			return;
		}
		if(statusSensor != null && path.equals(statusSensor.path)) {
			statusSensor = null;
			return;
		}
	}
	
	@Override
	public SensorNode getNode() {
		return hardwareNode;
	}

	@Override
	public void removeChild(String path) {
		throw new RuntimeException("Not Implemented.");
	}

	@Override
	public void setSensor(Sensor sensor) {
		// Type codes map to slots as the cases show, and a sensor with any other type is dropped.
		// A matching type whose object is not of the slot's class throws ClassCastException.
		switch(sensor.type) {
		case 105:
			valueSensor = (IntReading) sensor;
			break;
		case 106:
			worstSensor = (IntReading) sensor;
			break;
		case 107:
			dataSensor = (IntReading) sensor;
			break;
		case 108:
			statusSensor = (StringSensor) sensor;
			break;
		case 109:
			thresholdSensor = (IntReading) sensor;
			break;

		default:
			break;
		}
	}
	@Override
	public void addSensorRow(SensorRow row) {
		throw new RuntimeException("Not Implemented.");
	}

	@Override
	public void update() {
		// Integer slots are shown with Integer.toString, so a value of 42 appears as "42" with no
		// unit or padding; each cell is rewritten only when its reading reports changed.
		if(valueSensor != null && valueSensor.changed) valueView.setText(Integer.toString(valueSensor.value));
		if(dataSensor != null && dataSensor.changed) dataView.setText(Integer.toString(dataSensor.value));
		if(worstSensor != null && worstSensor.changed) worstView.setText(Integer.toString(worstSensor.value));
		if(thresholdSensor != null && thresholdSensor.changed) thresholdView.setText(Integer.toString(thresholdSensor.value));
		// The status slot holds a string and is written without conversion.
		if(statusSensor != null && statusSensor.changed) statusView.setText(statusSensor.value);
	}
	
	@Override
	public ViewGroup getView() {
		return row;
	}
	
	HddSmartItem(Context context, long computerId, ItemVisibilityListener listener, SensorNode info) {
		hardwareNode = info;
		
        LayoutInflater inflater = LayoutInflater.from(context);
        // The row is inflated without a parent; HddSmartPanel adds it to its table and sets its
        // background.
        row = (TableRow) inflater.inflate(R.layout.computer_hardware_hdd_smart_item,null);
        
        nameView = (TextView) row.findViewById(R.id.computer_hdd_smart_item_name);
        // The name is set once from the node, and update never refreshes it.
        nameView.setText(info.name);
        
        valueView = (TextView) row.findViewById(R.id.computer_hdd_smart_item_value);
        dataView = (TextView) row.findViewById(R.id.computer_hdd_smart_item_data);
        worstView = (TextView) row.findViewById(R.id.computer_hdd_smart_item_worst);
        thresholdView = (TextView) row.findViewById(R.id.computer_hdd_smart_item_threshold);
        statusView = (TextView) row.findViewById(R.id.computer_hdd_smart_item_status);
        
	}
	
	@Override
	public void remove() {
		
	}	
	
}
