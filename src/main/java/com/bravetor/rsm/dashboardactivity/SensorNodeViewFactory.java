/*
 * Builds the row view for one sensor in the picker tree. The tree library hands each node's value
 * to createNodeView, which passes it on as a Sensor to createView. createView inflates the row,
 * sets the logo typeface, and shows the symbol for the sensor's type next to its name.
 */
package com.bravetor.rsm.dashboardactivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravetor.rsm.R;
import com.bravetor.rsm.Typefaces;

import com.unnamed.b.atv.model.TreeNode;

import app.monitor.Sensor;
import app.monitor.SensorTypes;

public class SensorNodeViewFactory extends TreeNode.BaseNodeViewHolder {

	public SensorNodeViewFactory(Context context) {
		super(context);
	}

	@Override
	public View createNodeView(TreeNode node, Object value) {
		return createView(node,(Sensor)value);
	}

	public View createView(TreeNode node, Sensor sensor) {
		View v=LayoutInflater.from(context).inflate(R.layout.sensor_select_sensor_node,null,false);
		TextView logoTv=v.findViewById(R.id.sensor_select_icon);
		logoTv.setTypeface(Typefaces.logoTypeface);
		// The type goes through toSensorCode first, and symbol takes that code rather than the raw
		// type.
		logoTv.setText(SensorTypes.symbol(SensorTypes.toSensorCode(sensor.type)));
		TextView titleTv=v.findViewById(R.id.sensor_select_text);
		titleTv.setText(sensor.name);
		return v;
	}
}
