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
 * Collapsible card for one hardware node. sensorViews holds child HardwareItems shown in
 * hardwareContainer; hardwareViews holds ComponentEvents shown in sensorContainer.
 */
class HardwareView implements View.OnLongClickListener, HardwareItem {

	ArrayList sensorViews = new ArrayList();
	ArrayList hardwareViews = new ArrayList();
	LinearLayout sensorContainer;
	LinearLayout hardwareContainer;
	ViewGroup root;
	View openIcon;
	View closedIcon;
	TextView titleView;
	SensorNode info;
	boolean open;
	ItemVisibilityListener callback;
	long id;

	HardwareView(Context context, long id, ItemVisibilityListener callback, SensorNode info, boolean open) {
		this.callback = callback;
		this.id = id;
		this.open = open;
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
		// 0 means no logo, so the image keeps its layout visibility.
		int iconRes = DeviceInfo.vendorLogo(info.name, AppTools.lightTheme);
		if (iconRes != 0) {
			ImageView imageView = (ImageView) root.findViewById(R.id.hardware_ui_manufacturer);
			imageView.setImageResource(iconRes);
			imageView.setVisibility(View.VISIBLE);
		}
		openIcon = root.findViewById(R.id.hardware_ui_open);
		closedIcon = root.findViewById(R.id.hardware_ui_closed);
		// The value passed equals this.open, so the callback does not fire during construction.
		setOpen(open);

		View header = root.findViewById(R.id.hardware_ui_header);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setOpen(! HardwareView.this.open);
			}

		});
		header.setOnLongClickListener(this);
	}

	@Override
	public void addChild(HardwareItem sensor) {
		int index = 0;
		int newCode = DeviceInfo.codeIndex(sensor.getNode());
		for (Object object : sensorViews) {
			HardwareItem item = (HardwareItem)object;
			int oldCode = DeviceInfo.codeIndex(item.getNode());
			if (oldCode > newCode) {
				break;
			}
			if (oldCode == newCode && item.getNode().name.compareTo(sensor.getNode().name) > 0) {
				break;
			}
			index++;
		}
		sensorViews.add(index, sensor);
		hardwareContainer.addView(sensor.getView(), index);
		// Hidden items are still added to the container, just with GONE visibility.
		if (DatabaseHelper.isItemHidden(id, sensor.getNode().path)) {
			sensor.getView().setVisibility(View.GONE);
		}
	}

	@Override
	public void clearSensor(String id) {
		// Removes the first match, then rebuilds the container from the list. The break avoids
		// iterating a list that was just changed.
		for (Object object : hardwareViews) {
			ComponentEvent hardwareEvent = (ComponentEvent)object;
			if (hardwareEvent.sensor.path.equals(id)) {
				hardwareViews.remove(hardwareEvent);
				sensorContainer.removeAllViews();
				for (Object o : hardwareViews) {
					hardwareEvent = (ComponentEvent)o;
					sensorContainer.addView(hardwareEvent.view);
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
		for (Object object : sensorViews) {
			HardwareItem sensorView = (HardwareItem)object;
			if (sensorView.getNode().path.equals(id)) {
				// The child's remove() runs before it is detached.
				sensorView.remove();
				sensorViews.remove(sensorView);
				hardwareContainer.removeAllViews();
				for (Object o : sensorViews) {
					sensorView = (HardwareItem)o;
					hardwareContainer.addView(sensorView.getView());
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
	public void handleEvent(ComponentEvent hardwareEvent) {
		int index = 0;
		int newCode = SensorTypes.codeOf(hardwareEvent.sensor);
		for (Object object : hardwareViews) {
			ComponentEvent old = (ComponentEvent)object;
			int oldCode = SensorTypes.codeOf(old.sensor);
			if (oldCode > newCode) {
				break;
			}
			if (oldCode == newCode && old.sensor.name.compareTo(hardwareEvent.sensor.name) > 0) {
				break;
			}
			index++;
		}
		hardwareViews.add(index, hardwareEvent);
		sensorContainer.addView(hardwareEvent.view, index);
		if (DatabaseHelper.isItemHidden(id, hardwareEvent.sensor.path)) {
			hardwareEvent.view.setVisibility(View.GONE);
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
	 * when open is false.
	 */
	void setOpen(boolean open) {
		if (this.open != open) {
			callback.setItemVisible(info.path, open);
		}
		this.open = open;
		closedIcon.setVisibility(open ? View.VISIBLE : View.GONE);
		openIcon.setVisibility(this.open ? View.GONE : View.VISIBLE);
		sensorContainer.setVisibility(this.open ? View.GONE : View.VISIBLE);
		hardwareContainer.setVisibility(this.open ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean onLongClick(View view) {
		// The dialog receives the children's nodes and the components' sensors, collected at the
		// time of the long press.
		ArrayList hardware = new ArrayList();
		for (Object object : hardwareViews) {
			hardware.add(((ComponentEvent)object).sensor);
		}
		ArrayList sensors = new ArrayList();
		for (Object object : sensorViews) {
			HardwareItem sensor = (HardwareItem)object;
			sensors.add(sensor.getNode());
		}
		HardwareDialog.show(view.getContext(), id, sensors, hardware, new VisibilityListener() {

			@Override
			public void setGroupVisible(String groupName, boolean visible) {
				// Every match by id is updated, not only the first.
				for (Object object : sensorViews) {
					HardwareItem sensor = (HardwareItem)object;
					if (sensor.getNode().path.equals(groupName)) {
						sensor.getView().setVisibility(visible ? View.GONE : View.VISIBLE);
					}
				}
			}

			@Override
			public void setSensorVisible(String sensorName, boolean visible) {
				for (Object object : hardwareViews) {
					ComponentEvent hardwareEvent = (ComponentEvent)object;
					if (hardwareEvent.sensor.path.equals(sensorName)) {
						hardwareEvent.view.setVisibility(visible ? View.GONE : View.VISIBLE);
					}
				}
			}

		});
		return true;
	}

}
