package com.bravetor.rsm.dashboardactivity;

import app.monitor.RemoteConnection;

import java.util.List;

/**
 * Events of a server connection, forwarded by the dashboard screen to its widgets and by a widget
 * to the settings dialog open on it.
 */
public interface AppEventListener {
	void onSensorRemoved(RemoteConnection rc, String path);

	void onGroupsAdded(RemoteConnection rc, List groups);

	void onSensorsAdded(RemoteConnection rc, List sensors);

	void onNodeRemoved(RemoteConnection rc, String path);
}
