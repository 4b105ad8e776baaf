/*
 * One table row for a network adapter, showing its name, a type symbol in the logo typeface, and
 * download and upload rates. setSensor sorts sensors into the two slots by type, and update writes
 * changed rates as byte sizes per second. A row whose path is stored as hidden for this computer
 * starts out gone.
 */
package com.bravetor.rsm.computeractivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import app.db.DatabaseHelper;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;
import com.bravetor.rsm.Typefaces;

import app.monitor.DeviceInfo;
import app.monitor.IntReading;
import app.monitor.Sensor;
import app.monitor.SensorNode;

class NetworkRow implements HardwareItem {

	private IntReading downloadSensor;
	private IntReading uploadSensor;
	
	private TextView nameView;
	private TextView downloadView;
	private TextView uploadView;
	private TextView iconView;
	
	private	TableRow row;
	
	SensorNode hardwareNode;
	
	@Override
	public void addChild(HardwareItem item) {
		throw new RuntimeException("Not Implemented.");
	}
	
	@Override
	public void clearSensor(String path) {
		// Not Supported.
	}
	
	@Override
	public SensorNode getNode() {
		return hardwareNode;
	}

	@Override
	public void removeChild(String path) {
		throw new RuntimeException("Not Implemented.");
	}

	@Override
	public void setSensor(Sensor sensor) {
		// Only type 2001 goes to download; every other sensor, of any type, replaces the upload
		// slot, and both casts throw if the sensor is not an IntReading.
		if(sensor.type == 2001) {
			downloadSensor = (IntReading) sensor;
		}
		else {
			uploadSensor = (IntReading) sensor;
		}
	}
	
	@Override
	public void addSensorRow(SensorRow row) {
		throw new RuntimeException("Not Implemented.");
	}
	
	@Override
	public void update() {
		// Each cell is rewritten only when its reading reports changed; a null slot leaves the
		// cell as inflated.
		if(downloadSensor != null && downloadSensor.changed) downloadView.setText(AppTools.formatByteSize(downloadSensor.value) + "/s");
		if(uploadSensor != null && uploadSensor.changed) uploadView.setText(AppTools.formatByteSize(uploadSensor.value) + "/s");
	}
	
	@Override
	public ViewGroup getView() {
		return row;
	}
	
	NetworkRow(Context context, long id, SensorNode info) {
		hardwareNode = info;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		row = (TableRow) inflater.inflate(R.layout.computer_hardware_network_row, null);

        nameView = (TextView) row.findViewById(R.id.computer_network_row_name);
        downloadView = (TextView) row.findViewById(R.id.computer_network_row_download);
        uploadView = (TextView) row.findViewById(R.id.computer_network_row_upload);
        iconView = (TextView) row.findViewById(R.id.computer_network_row_icon);
        
        nameView.setText(info.name);
        iconView.setTypeface(Typefaces.logoTypeface);
        // The symbol comes from DeviceInfo by the node's numeric type and is drawn with the logo
        // typeface set above.
        iconView.setText(DeviceInfo.sensorTypeSymbol(info.type));
        
        if(DatabaseHelper.isItemHidden(id, info.path)) row.setVisibility(View.GONE);
		
	}
	
	@Override
	public void remove() {
		
	}
	
}
