/*
 * Shows drives as a table under the hardware content area. addChild stores each DriveRow by its
 * node path, and refreshRows re-sorts rows by drive name and re-adds each visible row followed by
 * its bar. setSensor routes a sensor to the row whose path equals the sensor's parentPath, and
 * update asks each sorted row to redraw changed values. Hiding a drive in the dialog hides its row
 * view and rebuilds the table without it.
 */
package com.bravetor.rsm.computeractivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import app.db.DatabaseHelper;
import app.monitor.Sensor;
import app.monitor.SensorNode;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

class DrivePanel extends HardwareView {
	/**
	 * setSensor looks rows up by sensor.parentPath, so that must equal the drive node's path to
	 * reach a row.
	 */
	private Hashtable rowsByName = new Hashtable();
	private TableLayout table;
	private TableRow headerRow;
	private int evenColor;
	private int oddColor;
	private ArrayList sortedRows;

	DrivePanel(Context context, long id, ItemVisibilityListener visibilityListener, SensorNode device, boolean closed) {
		super(context, id, visibilityListener, device, closed);
		this.table = (TableLayout) LayoutInflater.from(context).inflate(R.layout.computer_hardware_drive, null);
		this.headerRow = (TableRow) table.findViewById(R.id.computer_drive_row_header);
		((LinearLayout) root.findViewById(R.id.hardware_content_hardware)).addView(table);

		evenColor = AppTools.getBackgroundColor(context);
		oddColor = Dimens.rowColor(context);
	}

	private void refreshRows() {
		sortedRows = new ArrayList(rowsByName.values());
		// The order is plain string order on the drive node names.
		Collections.sort(sortedRows, new Comparator<DriveRow>() {
			public int compare(DriveRow lhs, DriveRow rhs) {
				return lhs.drive.name.compareTo(rhs.drive.name);
			}
		});
		table.removeAllViews();
		table.addView(headerRow);
		int row = 0;
		for (Object o: sortedRows) {
			DriveRow driveRow = (DriveRow) o;
			// This local shadows the table field; this.table is the panel's table.
			TableRow table = (TableRow) driveRow.getView();
			TableRow bar = (TableRow) driveRow.getBar();
			// Hidden rows and their bars are left out. The stripe index counts only added rows, so
			// shown rows still alternate. The bar gets no background color here.
			if (table.getVisibility() != View.GONE) {
				int color = ((row & 1) == 0 ? evenColor : oddColor);
				table.setBackgroundColor(color);
				this.table.addView(table);
				this.table.addView(bar);
				row++;
			}
		}
	}

	@Override
	public void addChild(HardwareItem drive) {
		// A drive whose path is already present is ignored.
		DriveRow row = (DriveRow) rowsByName.get(drive.getNode().path);
		if (row == null) {
			// The cast requires the child to be a DriveRow; any other HardwareItem throws
			// ClassCastException.
			rowsByName.put(drive.getNode().path, (DriveRow) drive);
			// The panel id and drive path are the key into the hidden-item store.
			if (DatabaseHelper.isItemHidden(id, drive.getNode().path)) {
				drive.getView().setVisibility(View.GONE);
			}
			refreshRows();
		}
	}

	@Override
	public void removeChild(String deviceId) {
		// The key is a drive node path, matching the key used in addChild.
		DriveRow row = (DriveRow) rowsByName.remove(deviceId);
		if (row != null) {
			row.remove();
			refreshRows();
		}
	}

	@Override
	public void setSensor(Sensor sensor) {
		DriveRow row = (DriveRow) rowsByName.get(sensor.parentPath);
		if (row != null) {
			row.setSensor(sensor);
		}
	}

	@Override
	public void update() {
		// sortedRows stays null until the first drive is added.
		if (sortedRows != null) {
			for (Object o: sortedRows) {
				((DriveRow) o).update();
			}
		}
	}

	@Override
	public boolean onLongClick(View view) {
		ArrayList sensors = new ArrayList();
		for (Object o: rowsByName.values()) {
			DriveRow row = (DriveRow) o;
			// Drive nodes go in as the dialog's groups, so setGroupHidden receives drive paths.
			sensors.add(row.drive);
		}
		// Drives are passed as groups and no sensors are passed, so setSensorHidden has nothing
		// to act on.
		HardwareDialog.show(view.getContext(), id, sensors, null, new VisibilityListener() {

			@Override
			public void setGroupHidden(String sensorId, boolean hidden) {
				Enumeration enu = rowsByName.elements();
				while (enu.hasMoreElements()) {
					DriveRow h = (DriveRow) enu.nextElement();
					if (h.drive.path.equals(sensorId)) {
						h.getView().setVisibility(hidden ? View.GONE : View.VISIBLE);
						// The table is rebuilt for each matching drive so the hidden row drops out
						// and stripes are recomputed.
						refreshRows();
					}
				}
			}

			@Override
			public void setSensorHidden(String sensorId, boolean hidden) {
			}

		});
		return true;
	}

	@Override
	public void remove() {
		// Each row is told to remove itself, then the map is emptied.
		Enumeration enu = rowsByName.elements();
		while (enu.hasMoreElements()) {
			DriveRow row = (DriveRow) enu.nextElement();
			row.remove();
		}
		rowsByName.clear();
	}

}
