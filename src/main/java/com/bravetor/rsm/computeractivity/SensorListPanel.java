package com.bravetor.rsm.computeractivity;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import app.db.DatabaseHelper;

import app.monitor.DeviceInfo;
import app.monitor.SensorNode;

import com.bravetor.rsm.R;

// Simple panel for collection of sensor views.
// Sensors are added dynamically
class SensorListPanel extends HardwareView {

	/**
	 * Creates panel
	 * 
	 * @param closed Passed on to the base panel.
	 */
	SensorListPanel(Context context, long hardwareId, ItemVisibilityListener callback, SensorNode info, boolean closed) {
		super(context, hardwareId, callback, info, closed);
	} //End SensorListPanel

	/** Find panel */
	private HardwareItem findPanel(String path) {
		// Linear search; the first panel with a matching path wins, null if none.
		for (Object obj : childItems) {
			HardwareItem viewPanel = (HardwareItem) obj;
			if (viewPanel.getNode().path.equals(path)) {
				return viewPanel; // Found node
			}
		}
		return null;
	} // End findPanel

	@Override
	public void addSensorRow(SensorRow row) {
		// One child panel per sensor type, e.g. type 5 under "x" gives path "x/sensortype5" and
		// node type 100005.
		String path = info.path + "/sensortype" + row.sensor.type;
		int type = row.sensor.type + 100000;
		HardwareItem sv = findPanel(path);
		// Note: Add panel on demand
		if (sv == null) {
			SensorNode node = new SensorNode(path, 0, //Rank=0
					DeviceInfo.sensorTypeLabel(root.getContext(), type),// Name
					type,
					info.path, info.connection);
			sv = new HardwareView(root.getContext(), id, callback, node, DatabaseHelper.isHardwareClosed(id, path));
			//Increase font size
			TextView nameView = (TextView) sv.getView().findViewById(R.id.hardware_ui_type);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
			addChild(sv);
		}
		// Every row, including the first, goes to the child panel.
		sv.addSensorRow(row);
	} //End addSensorRow
} //End Class
