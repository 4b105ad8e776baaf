package com.bravetor.rsm.computeractivity;

/**
 * Applies a visibility choice to a group or to one sensor, both matched by id.
 */
interface VisibilityListener {

	public void setGroupVisible(String groupPath, boolean visible);
	public void setSensorVisible(String sensorPath, boolean visible);
}
