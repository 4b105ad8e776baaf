package com.bravetor.rsm.computeractivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.monitor.FloatReading;
import app.monitor.IntReading;
import app.monitor.LongSensor;
import app.monitor.Sensor;
import app.monitor.SensorTypes;
import app.monitor.StringSensor;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;

/**
 * One row of a plain sensor list: name, value and unit of a single sensor.
 */
class SensorRow {

	final Sensor sensor;
	final View view;
	private TextView valueView;

	SensorRow(Context context, Sensor sensor) {
		this.sensor = sensor;
		view = LayoutInflater.from(context).inflate(R.layout.computer_hardware_sensor_row, null);
		((TextView) view.findViewById(R.id.computer_sensor_row_name)).setText(sensor.name);
		((TextView) view.findViewById(R.id.computer_sensor_row_unit)).setText(SensorTypes.unitOf(SensorTypes.toSensorCode(sensor.type)));
		valueView = (TextView) view.findViewById(R.id.computer_sensor_row_value);
		view.setMinimumHeight(Dimens.rowMinimumHeight);
	}

	/** Rewrites the value only when a new one came. */
	void refresh() {
		if (!sensor.changed) {
			return;
		}
		if (sensor instanceof FloatReading) {
			float value = ((FloatReading) sensor).value;
			// Values stay in °C; useCelsius false means Fahrenheit.
			if (sensor.type == 2 && !AppTools.useCelsius) {
				value = AppTools.celsiusToFahrenheitFloat(value);
			}
			valueView.setText(AppTools.formatTemperature(value));
		} else if (sensor instanceof IntReading) {
			valueView.setText(Integer.toString(((IntReading) sensor).value));
		} else if (sensor instanceof LongSensor) {
			valueView.setText(AppTools.formatByteSize(((LongSensor) sensor).value));
		} else if (sensor instanceof StringSensor) {
			valueView.setText(((StringSensor) sensor).value);
		}
	}
}
