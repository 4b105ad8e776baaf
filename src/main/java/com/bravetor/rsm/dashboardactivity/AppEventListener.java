package com.bravetor.rsm.dashboardactivity;

import app.monitor.RemoteConnection;

import java.util.List;

/**
 * The server events the dashboard screen forwards to its widgets and their settings dialogs.
 */
public interface AppEventListener {
	public void onSensorRemoved(RemoteConnection rc, String nodeId);
	public void onGroupsAdded(RemoteConnection rc, List groups);
	public void onSensorsAdded(RemoteConnection rc, List sensors);
	public void onNodeRemoved(RemoteConnection rc, String nodeId);
}
