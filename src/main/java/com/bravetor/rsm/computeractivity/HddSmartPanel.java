/*
 * Card listing a disk's SMART attributes. Each HddSmartItem child row is kept in a map by its node
 * path and appended to an inflated table with alternating backgrounds. A sensor of type 108 sent
 * to the panel itself sets the title to the node name followed by that sensor's text. removeChild
 * and remove take rows out of both the map and the table.
 */
package com.bravetor.rsm.computeractivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TableLayout;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;

import java.util.Hashtable;
import java.util.Iterator;

import app.monitor.Sensor;
import app.monitor.SensorNode;
import app.monitor.StringSensor;

class HddSmartPanel extends HardwareView {
	
	private TableLayout table;
	
	private int evenColor;
	private int oddColor;
	
	/**
	 * Maps node path to HddSmartItem, so removeChild finds a row by the same path addChild used.
	 */
	private Hashtable itemsByName = new Hashtable();
	
	private StringSensor smartTextSensor;
	
	HddSmartPanel(Context contex, long computerId, ItemVisibilityListener listener, SensorNode info, boolean closed) {
		super(contex, computerId, listener, info, closed);
		this.info = info;
		
		oddColor = AppTools.getBackgroundColor(contex);
		evenColor = Dimens.rowColor(contex);
		
        LayoutInflater inflater = LayoutInflater.from(contex);
        table = (TableLayout)inflater.inflate(R.layout.computer_hardware_hdd_smart,null);
        hardwareContainer.addView(table);
		
	}
	
	@Override
	public void addChild(HardwareItem item) {
		HddSmartItem smartItem = (HddSmartItem) item;
		itemsByName.put(smartItem.hardwareNode.path, smartItem);
		ViewGroup v = item.getView();
		// The color comes from the table's child count before the add: an even count such as 0
		// gives evenColor and an odd count gives oddColor, so rows alternate in insertion order.
		v.setBackgroundColor(((table.getChildCount() & 1) == 1) ? oddColor : evenColor);
		table.addView(v);
	}
	
	@Override
	public void clearSensor(String path) {
		throw new RuntimeException("Not Implemented.");
	}
	
	@Override
	public SensorNode getNode() {
		return info;
	}

	@Override
	public void removeChild(String path) {
		HddSmartItem item = (HddSmartItem) itemsByName.remove(path);
		if(item != null) {
			table.removeView(item.getView());
			item.remove();
		}
	}

	@Override
	public void setSensor(Sensor sensor) {
		// Sensors of any other type are ignored.
		if(sensor.type == 108) {
			smartTextSensor = (StringSensor) sensor;
		}
	}

	@Override
	public void addSensorRow(SensorRow row) {
		throw new RuntimeException("Not Implemented.");
	}

	@Override
	public void update() {
		if(smartTextSensor != null && smartTextSensor.changed) titleView.setText(info.name + ": " + smartTextSensor.value);
	}
	
	@Override
	public ViewGroup getView() {
		return root;
	}
	
	@Override
	public void remove() {
		HddSmartItem item;
		for(Iterator it =itemsByName.values().iterator(); it.hasNext();) {
			item = (HddSmartItem) it.next();
			table.removeView(item.getView());
			item.remove();
		}
		itemsByName.clear();
	}
	
}
