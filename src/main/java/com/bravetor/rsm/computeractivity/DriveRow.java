/*
 * Holds one drive's table row, its usage bar and up to four sensors. setSensor sorts incoming
 * sensors into format, free, total and percent slots by path suffix. update writes the text of
 * each filled slot whose value changed and redraws the bar when the percent changes. The owning
 * panel places the row and bar through getView and getBar. Adding children or sensor rows and
 * removing children all throw.
 */
package com.bravetor.rsm.computeractivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import app.db.DatabaseHelper;
import app.monitor.DeviceInfo;
import app.monitor.FloatReading;
import app.monitor.LongSensor;
import app.monitor.Sensor;
import app.monitor.SensorNode;
import app.monitor.StringSensor;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;
import com.bravetor.rsm.Typefaces;

class DriveRow implements HardwareItem {

	private StringSensor formatSensor;
	private LongSensor freeSensor;
	private LongSensor totalSensor;
	private FloatReading percentSensor;
	private TableRow row;
	private ComputerHardwareDriveRowBar bar;
	SensorNode drive;
	private TextView nameText;
	private TextView typeText;
	private TextView formatText;
	private TextView freeText;
	private TextView totalText;
	private TextView percentText;

	/**
	 * id is the owning panel's id. Together with the drive path it looks up whether the row starts
	 * hidden.
	 */
	DriveRow(Context context, long id, SensorNode drive) {
		this.drive = drive;
		this.row = (TableRow) LayoutInflater.from(context).inflate(R.layout.computer_hardware_drive_item, null);
		this.bar = (ComputerHardwareDriveRowBar) LayoutInflater.from(context).inflate(R.layout.computer_hardware_drive_item_bar, null);

		this.nameText = (TextView) row.findViewById(R.id.computer_drive_name);
		this.typeText = (TextView) row.findViewById(R.id.computer_drive_type);
		this.formatText = (TextView) row.findViewById(R.id.computer_drive_format);
		this.freeText = (TextView) row.findViewById(R.id.computer_drive_free);
		this.totalText = (TextView) row.findViewById(R.id.computer_drive_total);
		this.percentText = (TextView) row.findViewById(R.id.computer_drive_percent);
		this.nameText.setText(drive.name);
		this.typeText.setTypeface(Typefaces.logoTypeface);
		// The type column shows the node type's symbol in the logo typeface.
		this.typeText.setText(DeviceInfo.sensorTypeSymbol(drive.type));
		if (DatabaseHelper.isItemHidden(id, drive.path)) {
			row.setVisibility(View.GONE);
		}
	}

	@Override
	public void setSensor(Sensor sensor) {
		String id = sensor.path;
		// Matching uses the path suffix only. A sensor with none of these suffixes is ignored, and
		// one whose class differs from its slot's type throws ClassCastException.
		if (id.endsWith("/format")) {
			formatSensor = (StringSensor) sensor;
		} else if (id.endsWith("/free")) {
			freeSensor = (LongSensor) sensor;
		} else if (id.endsWith("/total")) {
			totalSensor = (LongSensor) sensor;
		} else if (id.endsWith("/percent")) {
			percentSensor = (FloatReading) sensor;
			// The bar reads the same percent sensor, so only invalidate is needed when it changes.
			bar.setSensor(percentSensor);
		}
	}

	@Override
	public void update() {
		if (formatSensor != null && formatSensor.changed) {
			formatText.setText(formatSensor.value);
		}
		if (freeSensor != null && freeSensor.changed) {
			// Free and total values are long byte counts formatted by formatByteSize.
			freeText.setText(AppTools.formatByteSize(freeSensor.value));
		}
		if (totalSensor != null && totalSensor.changed) {
			totalText.setText(AppTools.formatByteSize(totalSensor.value));
		}
		if (percentSensor != null && percentSensor.changed) {
			// The percent uses the shared number formatter plus "%", and the bar is invalidated to
			// redraw from the sensor.
			percentText.setText(AppTools.formatTemperature(percentSensor.value) + "%");
			bar.invalidate();
		}
	}

	@Override
	public ViewGroup getView() {
		return row;
	}

	public ViewGroup getBar() {
		return bar;
	}

	@Override
	public SensorNode getNode() {
		return drive;
	}

	@Override
	public void remove() {
	}

	@Override
	public void clearSensor(String sensorId) {
		// Empty slots are skipped. Slots are checked in the order format, free, total, percent, and
		// only the first match is cleared; the text keeps its last value.
		if (formatSensor != null && sensorId.equals(formatSensor.path)) {
			formatSensor = null;
		} else if (freeSensor != null && sensorId.equals(freeSensor.path)) {
			freeSensor = null;
		} else if (totalSensor != null && sensorId.equals(totalSensor.path)) {
			totalSensor = null;
		} else if (percentSensor != null && sensorId.equals(percentSensor.path)) {
			percentSensor = null;
		}
	}

	@Override
	public void addChild(HardwareItem drive) {
		// A drive holds no nested items, so this and the next two operations throw.
		throw new RuntimeException("Not Implemented.");
	}

	@Override
	public void addSensorRow(SensorRow row) {
		throw new RuntimeException("Not Implemented.");
	}

	@Override
	public void removeChild(String id) {
		throw new RuntimeException("Not Implemented.");
	}

}
