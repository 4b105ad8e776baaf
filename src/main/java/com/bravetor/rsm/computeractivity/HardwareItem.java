package com.bravetor.rsm.computeractivity;

import android.view.ViewGroup;

import app.monitor.Sensor;
import app.monitor.SensorNode;

/**
 * One item of the computer screen: a card, a table row or a leaf panel, bound to a node.
 */
interface HardwareItem {

	public void addChild(HardwareItem item);
	public void removeChild(String path);
	public SensorNode getNode();
	public void setSensor(Sensor sensor);
	public void clearSensor(String path);
	public void addSensorRow(SensorRow row);
	public void update();
	public ViewGroup getView();
	public void remove();
}
