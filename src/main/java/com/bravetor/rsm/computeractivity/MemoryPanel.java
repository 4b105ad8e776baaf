/*
 * Card for RAM and swap, showing free, total and load for each, with both loads also drawn as
 * graphs. setSensor strips the leading path segment and routes the sensor to a slot by the rest of
 * its path. update writes changed free and total values as byte sizes and changed loads as percent
 * text. The constructor places the inflated table in the inherited sensor container and assigns
 * all view fields before any sensor arrives.
 */
package com.bravetor.rsm.computeractivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;

import app.monitor.FloatReading;
import app.monitor.LongSensor;
import app.monitor.Sensor;
import app.monitor.SensorNode;

class MemoryPanel extends HardwareView {
	
	private TextView ramFreeView;
	private TextView ramTotalView;
	private TextView ramLoadPercentView;
	private ComputerSensorGraph ramLoadGraph;
	private TextView swapFreeView;
	private TextView swapTotalView;
	private TextView swapLoadPercentView;
	private ComputerSensorGraph swapLoadGraph;

	/**
	 * Null until setSensor fills them; update skips null slots.
	 */
	private LongSensor ramFreeSensor;
	private LongSensor ramTotalSensor;
	private FloatReading ramLoadSensor;
	private LongSensor swapFreeSensor;
	private LongSensor swapTotalSensor;
	private FloatReading swapLoadSensor;
	
	MemoryPanel(Context context, long id, ItemVisibilityListener listener, SensorNode info, boolean closed) {
		super(context, id, listener, info, closed);
		
		int rowCl = Dimens.rowColor(context);
		int highlightCl = Dimens.highlightColor(context);
		int highlightAltCl = Dimens.altHighlightColor(context);		
		
        LayoutInflater inflater = LayoutInflater.from(context);
		TableLayout layout = (TableLayout) inflater.inflate(R.layout.computer_hardware_memory_table, null);
		
		ramFreeView = (TextView) layout.findViewById(R.id.computer_activity_memory_ram_free);
		ramTotalView = (TextView) layout.findViewById(R.id.computer_activity_memory_ram_total);
		ramLoadPercentView = (TextView) layout.findViewById(R.id.computer_activity_memory_ram_load_percent);
		// RAM load uses the highlight color and swap load uses the alternate one, with the swap
		// row striped in the row color.
		ramLoadPercentView.setBackgroundColor(highlightCl);
		ramLoadPercentView.setMinimumHeight(Dimens.rowMinimumHeight);
		
		ramLoadGraph = (ComputerSensorGraph) layout.findViewById(R.id.computer_activity_memory_ram_load);
		
		layout.findViewById(R.id.computer_memory_swap_row).setBackgroundColor(rowCl);
		
		swapFreeView = (TextView) layout.findViewById(R.id.computer_activity_memory_swap_free);
		swapTotalView = (TextView) layout.findViewById(R.id.computer_activity_memory_swap_total);
		swapLoadPercentView = (TextView) layout.findViewById(R.id.computer_activity_memory_swap_load_percent);
		swapLoadPercentView.setBackgroundColor(highlightAltCl);
		swapLoadPercentView.setMinimumHeight(Dimens.rowMinimumHeight);
		
		swapLoadGraph = (ComputerSensorGraph) layout.findViewById(R.id.computer_activity_memory_swap_load);
		
		// Placed in the sensor container inherited from HardwareView.
		sensorContainer.addView(layout);
		
	}

	@Override
	public void setSensor(Sensor sensor) {
		// Keeps the path from the first slash after index 0, so "pc1/ram/load/0" becomes
		// "/ram/load/0". A path with no slash past its first character makes indexOf return -1,
		// and substring then throws.
		String subPath = sensor.path.substring(sensor.path.indexOf("/",1));
		// Load index 0 is RAM and index 1 is swap. Data indexes 0 and 1 are RAM total and free,
		// and 2 and 3 are swap total and free. Any other sub-path is ignored.
		switch(subPath) {
		case "/ram/load/0":
			ramLoadSensor = (FloatReading) sensor;
			ramLoadGraph.setSensor(ramLoadSensor);
			break;
		case "/ram/load/1":
			swapLoadSensor = (FloatReading) sensor;
			swapLoadGraph.setSensor(swapLoadSensor);
			break;
		case "/ram/data/1":
			ramFreeSensor = (LongSensor) sensor;
			break;
		case "/ram/data/0":
			ramTotalSensor = (LongSensor) sensor;
			break;
		case "/ram/data/3":
			swapFreeSensor = (LongSensor) sensor;
			break;
		case "/ram/data/2":
			swapTotalSensor = (LongSensor) sensor;
			break;
		}
	}
	
	@Override
	public void update() {
        
        if(ramFreeSensor != null && ramFreeSensor.changed) ramFreeView.setText(AppTools.formatByteSize(ramFreeSensor.value));
        if(ramTotalSensor != null && ramTotalSensor.changed) ramTotalView.setText(AppTools.formatByteSize(ramTotalSensor.value));
        // The graph is invalidated on every update while a load sensor is set, even when the
        // percent text is left unchanged.
        if(ramLoadSensor != null) {
        	if(ramLoadSensor.changed) ramLoadPercentView.setText(AppTools.padThreeWide(ramLoadSensor) + "%");
        	ramLoadGraph.postInvalidate();
        }

        if(swapFreeSensor != null && swapFreeSensor.changed) swapFreeView.setText(AppTools.formatByteSize(swapFreeSensor.value));
        if(swapTotalSensor != null && swapTotalSensor.changed) swapTotalView.setText(AppTools.formatByteSize(swapTotalSensor.value));
        if(swapLoadSensor != null) {
        	if(swapLoadSensor.changed) swapLoadPercentView.setText(AppTools.padThreeWide(swapLoadSensor) + "%");
        	swapLoadGraph.postInvalidate();
        }        
        
	}
	
}
