package com.bravetor.rsm.dashboardactivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravetor.rsm.R;

import com.unnamed.b.atv.model.TreeNode;

import app.monitor.SensorNode;

/**
 * Row view for a group of the sensor tree: the node name. hasSensors tells whether any sensor the
 * picker shows lies below it.
 */
public class GroupNodeViewFactory extends TreeNode.BaseNodeViewHolder {
	public boolean hasSensors;

	public GroupNodeViewFactory(Context context) {
		super(context);
	}

	/**
	 * A row made after updateVisibility ran, e.g. when its parent is expanded, starts as hasSensors says.
	 */
	@Override
	public View getView() {
		View view=super.getView();
		view.setVisibility(hasSensors?View.VISIBLE:View.GONE);
		return view;
	}

	@Override
	public View createNodeView(TreeNode node, Object value) {
		View v=LayoutInflater.from(context).inflate(R.layout.sensor_select_group_node,null,false);
		((TextView)v.findViewById(R.id.sensor_select_group_text)).setText(((SensorNode)value).name);
		return v;
	}
}
