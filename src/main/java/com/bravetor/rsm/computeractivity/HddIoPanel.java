/*
 * Shows one disk's transfer rates and busy percentages in an inflated table and keeps them
 * current. The owner passes sensors to setSensor, which picks a slot by the end of the sensor
 * path. It later calls update, which rewrites only the text of slots whose sensor reports changed
 * and redraws the matching graph. Each of the three percent sensors is also handed to its graph,
 * so the text and the graph read the same object. clearSensor empties a slot by exact path. The
 * constructor must run first, because it sets every view field.
 */
package com.bravetor.rsm.computeractivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;

import app.monitor.FloatReading;
import app.monitor.IntReading;
import app.monitor.Sensor;
import app.monitor.SensorNode;

/**
 * Leaf panel for one disk's throughput (read, write, total) and busy percentages (read, write,
 * total, each with a graph). It holds no children and takes no sensor rows, so those calls throw.
 */
class HddIoPanel implements HardwareItem {
	
	
	
	/**
	 * Root returned by getView; every other view field below is found inside it.
	 */
	private TableLayout view;
	
	private TextView readSpeedView;
	private TextView writeSpeedView;
	private TextView totalSpeedView;

	private TextView writePercentView;
	private TextView readPercentView;
	private TextView totalPercentView;
	
	private ComputerSensorGraph readPercentGraph;
	private ComputerSensorGraph writePercentGraph;
	private ComputerSensorGraph totalPercentGraph;
	
	/**
	 * Slots stay null until setSensor fills them, and become null again when clearSensor empties
	 * them; update skips null slots.
	 */
	private IntReading readSpeedSensor;
	private IntReading writeSpeedSensor;
	private IntReading totalSpeedSensor;
	
	private FloatReading readPercentSensor;
	private FloatReading writePercentSensor;
	private FloatReading totalPercentSensor;
	
	/**
	 * Package-private node given to the constructor and returned by getNode.
	 */
	SensorNode hardwareNode;
	
	@Override
	public void addChild(HardwareItem item) {
		throw new RuntimeException("Not Implemented.");
	}
	
	@Override
	public void clearSensor(String path) {
		// Clears at most one slot, the first in this order whose sensor path equals the given
		// path. Empty slots are skipped.
		if(readSpeedSensor != null && readSpeedSensor.path.equals(path)) {
			readSpeedSensor = null;
			return;
		}
		if(writeSpeedSensor != null && writeSpeedSensor.path.equals(path)) {
			writeSpeedSensor = null;
			return;
		}
		if(totalSpeedSensor != null && totalSpeedSensor.path.equals(path)) {
			totalSpeedSensor = null;
			return;
		}		
		if(readPercentSensor != null && readPercentSensor.path.equals(path)) {
			readPercentSensor = null;
			return;
		}
		if(writePercentSensor != null && writePercentSensor.path.equals(path)) {
			writePercentSensor = null;
			return;
		}
		if(totalPercentSensor != null && totalPercentSensor.path.equals(path)) {
			totalPercentSensor = null;
			return;
		}		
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
		// Suffixes are tested in this order and the first match wins, so a path such as
		// "disk0/readspeed" fills only the read speed slot. A path ending in none of the six
		// suffixes is ignored. The cast throws ClassCastException if the sensor is not of the
		// slot's reading type.
		if(sensor.path.endsWith("/readspeed")) {
			readSpeedSensor = (IntReading) sensor;
			return;
		}
		if(sensor.path.endsWith("/writespeed")) {
			writeSpeedSensor = (IntReading) sensor;
			return;
		}
		if(sensor.path.endsWith("/totalspeed")) {
			totalSpeedSensor = (IntReading) sensor;
			return;
		}
		if(sensor.path.endsWith("/readpercent")) {
			readPercentSensor = (FloatReading) sensor;
			// The graph gets the same reading object that update writes to the text view.
			readPercentGraph.setSensor(readPercentSensor);
			return;
		}
		if(sensor.path.endsWith("/writepercent")) {
			writePercentSensor = (FloatReading) sensor;
			writePercentGraph.setSensor(writePercentSensor);
			return;
		}
		if(sensor.path.endsWith("/totalpercent")) {
			totalPercentSensor = (FloatReading) sensor;
			totalPercentGraph.setSensor(totalPercentSensor);
			return;
		}				
		
	}
	@Override
	public void addSensorRow(SensorRow row) {
		throw new RuntimeException("Not Implemented.");
	}

	@Override
	public void update() {
		// The changed flag gates each write, so an unchanged reading triggers no text update. The
		// value goes through AppTools.formatByteSize with "/s" appended so it reads as a rate.
		if(readSpeedSensor != null && readSpeedSensor.changed) readSpeedView.setText(AppTools.formatByteSize(readSpeedSensor.value) + "/s");
		if(writeSpeedSensor != null && writeSpeedSensor.changed) writeSpeedView.setText(AppTools.formatByteSize(writeSpeedSensor.value) + "/s");
		if(totalSpeedSensor != null && totalSpeedSensor.changed) totalSpeedView.setText(AppTools.formatByteSize(totalSpeedSensor.value) + "/s");
		
		// Percent text and its graph are refreshed together, and only when the reading changed;
		// postInvalidate queues a redraw and may be called off the UI thread.
		if(readPercentSensor != null && readPercentSensor.changed) {
			readPercentView.setText(AppTools.padThreeWide(readPercentSensor) + "%");
			readPercentGraph.postInvalidate();
		}
		if(writePercentSensor != null && writePercentSensor.changed) {
			writePercentView.setText(AppTools.padThreeWide(writePercentSensor) + "%");
			writePercentGraph.postInvalidate();
		}
		if(totalPercentSensor != null && totalPercentSensor.changed) {
			totalPercentView.setText(AppTools.padThreeWide(totalPercentSensor) + "%");
			totalPercentGraph.postInvalidate();
		}		
	}
	
	@Override
	public ViewGroup getView() {
		return view;
	}
	
	/**
	 * Builds and styles the layout once; setSensor and update rely on the fields assigned here
	 * being non-null.
	 */
	HddIoPanel(Context c, long computerId, ItemVisibilityListener listener, SensorNode info) {
		hardwareNode = info;
		
		int rowCl = Dimens.rowColor(c);
		int highlightCl = Dimens.highlightColor(c);
		int highlightAltCl = Dimens.altHighlightColor(c);
		
        LayoutInflater inflater = LayoutInflater.from(c);
        // Inflated without a parent, so the caller attaches getView's result to its own container.
        view = (TableLayout) inflater.inflate(R.layout.computer_hardware_hdd_io,null);
		
        readSpeedView = (TextView) view.findViewById(R.id.computer_hdd_io_read_speed);
        writeSpeedView = (TextView) view.findViewById(R.id.computer_hdd_io_write_speed);
        totalSpeedView = (TextView) view.findViewById(R.id.computer_hdd_io_total_speed);
        
        readPercentView = (TextView) view.findViewById(R.id.computer_hdd_io_read_percent);
        // The read and total percent cells take the highlight color and the write cell takes the
        // alternate one, with the write row striped in the row color, so adjacent percent rows
        // differ.
        readPercentView.setBackgroundColor(highlightCl);
        readPercentView.setMinimumHeight(Dimens.rowMinimumHeight);
        view.findViewById(R.id.computer_hdd_io_write_row).setBackgroundColor(rowCl);
        writePercentView = (TextView) view.findViewById(R.id.computer_hdd_io_write_percent);
        writePercentView.setBackgroundColor(highlightAltCl);
        writePercentView.setMinimumHeight(Dimens.rowMinimumHeight);
        totalPercentView = (TextView) view.findViewById(R.id.computer_hdd_io_total_percent);
        totalPercentView.setBackgroundColor(highlightCl);
        totalPercentView.setMinimumHeight(Dimens.rowMinimumHeight);
        
        // Graph views are cast to ComputerSensorGraph; the layout must declare these ids with that
        // type or the cast throws.
        readPercentGraph = (ComputerSensorGraph)view.findViewById(R.id.computer_hdd_io_read_percent_frame);
        writePercentGraph = (ComputerSensorGraph)view.findViewById(R.id.computer_hdd_io_write_percent_frame);
        totalPercentGraph = (ComputerSensorGraph)view.findViewById(R.id.computer_hdd_io_total_percent_frame);
        
	}
	
	@Override
	public void remove() {
		
	}
	
	
	
}
