/*
 * Builds a card for one sensor node, with a header that toggles it open or closed. Child cards and
 * sensor rows are kept sorted by type code and then name. Open and closed changes go to an
 * ItemVisibilityListener under the node's path, while hidden flags are read from DatabaseHelper as
 * each item is added. A long press on the card or header opens HardwareDialog with the current
 * sensors and child nodes, and the dialog's answers show or hide the matching views directly.
 */
package com.bravetor.rsm.computeractivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.DatabaseHelper;
import app.monitor.DeviceInfo;
import app.monitor.Sensor;
import app.monitor.SensorNode;
import app.monitor.SensorTypes;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;
import com.bravetor.rsm.Typefaces;

import java.util.ArrayList;

/**
 * Collapsible card for one hardware node. childItems holds child HardwareItems shown in
 * hardwareContainer; sensorRows holds SensorRows shown in sensorContainer.
 */
class HardwareView implements View.OnLongClickListener, HardwareItem {

	ArrayList childItems = new ArrayList();
	ArrayList sensorRows = new ArrayList();
	LinearLayout sensorContainer;
	LinearLayout hardwareContainer;
	ViewGroup root;
	View openIcon;
	View closedIcon;
	TextView titleView;
	SensorNode info;
	boolean closed;
	ItemVisibilityListener callback;
	/**
	 * Key passed to DatabaseHelper.isItemHidden and HardwareDialog together with item paths.
	 */
	long id;

	HardwareView(Context context, long id, ItemVisibilityListener callback, SensorNode info, boolean closed) {
		this.callback = callback;
		this.id = id;
		this.closed = closed;
		this.info = info;

		root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.computer_hardware, null);
		root.setBackgroundResource(AppTools.lightTheme ? R.drawable.rounded_corner_clear : R.drawable.rounded_corner_dark);
		root.setOnLongClickListener(this);

		sensorContainer = (LinearLayout)root.findViewById(R.id.hardware_content_sensor);
		hardwareContainer = (LinearLayout)root.findViewById(R.id.hardware_content_hardware);
		TextView typeView = (TextView) root.findViewById(R.id.hardware_ui_type);
		typeView.setText(DeviceInfo.sensorTypeSymbol(info.type));
		typeView.setTypeface(Typefaces.logoTypeface);
		titleView = (TextView)root.findViewById(R.id.hardware_ui_title);
		titleView.setText(info.name);
		// A zero resource means no vendor logo, and the image view keeps its layout state.
		int iconRes = DeviceInfo.vendorLogo(info.name, AppTools.lightTheme);
		if (iconRes != 0) {
			ImageView imageView = (ImageView) root.findViewById(R.id.hardware_ui_manufacturer);
			imageView.setImageResource(iconRes);
			imageView.setVisibility(View.VISIBLE);
		}
		openIcon = root.findViewById(R.id.hardware_ui_open);
		closedIcon = root.findViewById(R.id.hardware_ui_closed);
		// The value passed equals this.closed, so the callback does not fire during construction.
		setClosed(closed);

		View header = root.findViewById(R.id.hardware_ui_header);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setClosed(! HardwareView.this.closed);
			}

		});
		// Long presses on the header and on the card both open the visibility dialog.
		header.setOnLongClickListener(this);
	}

	@Override
	public void addChild(HardwareItem child) {
		// Finds the insertion point: stops before the first child with a higher code, or with the
		// same code and a name sorting after. With codes [1, 3] and a new code 2, index is 1; an
		// equal code and name goes after the existing child.
		int index = 0;
		int newCode = DeviceInfo.codeIndex(child.getNode());
		for (Object object : childItems) {
			HardwareItem item = (HardwareItem)object;
			int oldCode = DeviceInfo.codeIndex(item.getNode());
			if (oldCode > newCode) {
				break;
			}
			if (oldCode == newCode && item.getNode().name.compareTo(child.getNode().name) > 0) {
				break;
			}
			index++;
		}
		childItems.add(index, child);
		// The view goes to the same index, so container order matches childItems.
		hardwareContainer.addView(child.getView(), index);
		// Hidden children are still added and only set GONE, so they can be shown again.
		if (DatabaseHelper.isItemHidden(id, child.getNode().path)) {
			child.getView().setVisibility(View.GONE);
		}
	}

	@Override
	public void clearSensor(String id) {
		// Only the first row with this path is removed; the container is then refilled from
		// sensorRows, and the break ends the loop before it reads the changed list.
		for (Object object : sensorRows) {
			SensorRow sensorRow = (SensorRow)object;
			if (sensorRow.sensor.path.equals(id)) {
				sensorRows.remove(sensorRow);
				sensorContainer.removeAllViews();
				for (Object o : sensorRows) {
					sensorRow = (SensorRow)o;
					sensorContainer.addView(sensorRow.view);
				}
				break;
			}
		}
	}

	@Override
	public SensorNode getNode() {
		return info;
	}

	@Override
	public void removeChild(String id) {
		for (Object object : childItems) {
			HardwareItem child = (HardwareItem)object;
			if (child.getNode().path.equals(id)) {
				// The child is told to remove itself before it leaves the list and the container
				// is refilled in list order.
				child.remove();
				childItems.remove(child);
				hardwareContainer.removeAllViews();
				for (Object o : childItems) {
					child = (HardwareItem)o;
					hardwareContainer.addView(child.getView());
				}
				break;
			}
		}
	}

	@Override
	public void setSensor(Sensor sensor) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public void addSensorRow(SensorRow sensorRow) {
		// Same ordering as addChild, using the sensor's type code and name.
		int index = 0;
		int newCode = SensorTypes.codeOf(sensorRow.sensor);
		for (Object object : sensorRows) {
			SensorRow old = (SensorRow)object;
			int oldCode = SensorTypes.codeOf(old.sensor);
			if (oldCode > newCode) {
				break;
			}
			if (oldCode == newCode && old.sensor.name.compareTo(sensorRow.sensor.name) > 0) {
				break;
			}
			index++;
		}
		sensorRows.add(index, sensorRow);
		sensorContainer.addView(sensorRow.view, index);
		if (DatabaseHelper.isItemHidden(id, sensorRow.sensor.path)) {
			sensorRow.view.setVisibility(View.GONE);
		}
	}

	@Override
	public void update() {
	}

	@Override
	public void remove() {
	}

	@Override
	public ViewGroup getView() {
		return root;
	}

	/**
	 * The callback fires only when the state actually changes. Both containers are visible only
	 * when closed is false.
	 */
	void setClosed(boolean closed) {
		if (this.closed != closed) {
			callback.setItemClosed(info.path, closed);
		}
		this.closed = closed;
		closedIcon.setVisibility(closed ? View.VISIBLE : View.GONE);
		openIcon.setVisibility(this.closed ? View.GONE : View.VISIBLE);
		sensorContainer.setVisibility(this.closed ? View.GONE : View.VISIBLE);
		hardwareContainer.setVisibility(this.closed ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean onLongClick(View view) {
		// Lists of the current sensors and child nodes are handed to the dialog.
		ArrayList sensors = new ArrayList();
		for (Object object : sensorRows) {
			sensors.add(((SensorRow)object).sensor);
		}
		ArrayList nodes = new ArrayList();
		for (Object object : childItems) {
			HardwareItem child = (HardwareItem)object;
			nodes.add(child.getNode());
		}
		HardwareDialog.show(view.getContext(), id, nodes, sensors, new VisibilityListener() {

			@Override
			public void setGroupHidden(String groupPath, boolean hidden) {
				// Every child with a matching path is updated, not only the first.
				for (Object object : childItems) {
					HardwareItem child = (HardwareItem)object;
					if (child.getNode().path.equals(groupPath)) {
						child.getView().setVisibility(hidden ? View.GONE : View.VISIBLE);
					}
				}
			}

			@Override
			public void setSensorHidden(String sensorPath, boolean hidden) {
				for (Object object : sensorRows) {
					SensorRow sensorRow = (SensorRow)object;
					if (sensorRow.sensor.path.equals(sensorPath)) {
						sensorRow.view.setVisibility(hidden ? View.GONE : View.VISIBLE);
					}
				}
			}

		});
		return true;
	}

}
