package com.bravetor.rsm.computeractivity;

/**
 * Receives hide or show choices for child groups and sensors, each named by its path.
 */
interface VisibilityListener {

	public void setGroupHidden(String groupPath, boolean hidden);
	public void setSensorHidden(String sensorPath, boolean hidden);
}
