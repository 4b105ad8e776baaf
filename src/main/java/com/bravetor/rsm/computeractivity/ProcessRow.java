/*
 * A table row for one process, whose rank is the number in the last part of its node path.
 * setSensor keeps the name, RAM and CPU readings by type code, and update copies each into its
 * text view only when that reading is flagged as changed. The child and sensor-row methods throw,
 * because a row holds no children.
 */
package com.bravetor.rsm.computeractivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import app.monitor.FloatReading;
import app.monitor.LongSensor;
import app.monitor.Sensor;
import app.monitor.SensorNode;
import app.monitor.StringSensor;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;

// One row in process table
class ProcessRow implements HardwareItem {
	SensorNode info;
	private TableRow row;
	private TextView nameView, cpuView, ramView;
	private StringSensor nameData;
	private FloatReading cpuData;
	private LongSensor ramData;
	/**
	 * Read by ProcessListPanel to order rows.
	 */
	int rank;

	/**
	 * Creates the row for a process node; the rank is the last part of its path.
	 */
	ProcessRow(Context context, long hardwareId, SensorNode node) {

		// For example, a path "a/b/3" gives rank 3; a last part that is not a number throws
		// NumberFormatException.
		String[] parts = node.path.split("/");
		rank = Integer.parseInt(parts[parts.length - 1]);
		info = node;
		LayoutInflater inflater = LayoutInflater.from(context);
		row = (TableRow) inflater.inflate(R.layout.computer_hardware_process_item, null);

		nameView = (TextView) row.findViewById(R.id.computer_process_item_name);
		cpuView = (TextView) row.findViewById(R.id.computer_process_item_cpu);
		ramView = (TextView) row.findViewById(R.id.computer_process_item_ram);
		// The node name shows until a changed name reading replaces it.
		nameView.setText(node.name);
	}

	@Override
	public SensorNode getNode() {
		return info;
	}

	@Override
	public void addChild(HardwareItem item) {
		throw new RuntimeException("Not Implemented.");
	}

	@Override
	public void removeChild(String path) {
		throw new RuntimeException("Not Implemented.");

	}

	@Override
	public void clearSensor(String path) {
		// Empty slots are skipped. Matched against each reading's path in turn; only the first match
		// is cleared.
		if (nameData != null && path.equals(nameData.path)) {
			nameData = null;
		} else if (cpuData != null && path.equals(cpuData.path)) {
			cpuData = null;
		} else if (ramData != null && path.equals(ramData.path)) {
			ramData = null;
		}
	}

	@Override
	public void setSensor(Sensor sensor) {
		// Other type codes are ignored; a reading whose class does not match its code throws
		// ClassCastException.
		switch (sensor.type) {
			case 300: // process name
				nameData = (StringSensor) sensor;
				break;
			case 301: // process ram
				ramData = (LongSensor) sensor;
				break;
			case 302: // process cpu
				cpuData = (FloatReading) sensor;
				break;
		}

	}

	@Override
	public void addSensorRow(SensorRow row) {
		throw new RuntimeException("Not Implemented.");
	}

	@Override
	public void update() {
		if (nameData != null && nameData.changed) {
			nameView.setText(nameData.value);
		}
		if (cpuData != null && cpuData.changed) {
			// The CPU value is truncated, not rounded, e.g. 12.7 shows as "12%".
			cpuView.setText((int) cpuData.value + "%");
		}
		if (ramData != null && ramData.changed) {
			ramView.setText(AppTools.formatByteSize(ramData.value));
		}
	}

	@Override
	public ViewGroup getView() {
		return row;
	}

	@Override
	public void remove() {
	}
}
