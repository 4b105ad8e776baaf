/*
 * Card listing network adapters as NetworkRow children in a table sorted by name under a fixed
 * header. addChild and removeChild update a path-keyed map and then rebuild the table through
 * sortAndRedraw, which also reapplies striping to the visible rows. setSensor forwards each sensor
 * to the row whose path equals the sensor's parent path. A long click opens HardwareDialog with
 * all adapter nodes so the user can hide or show rows, and each change triggers another rebuild.
 */
package com.bravetor.rsm.computeractivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import app.db.DatabaseHelper;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;

import app.monitor.Sensor;
import app.monitor.SensorNode;

class NetworkPanel extends HardwareView {
	
	private Hashtable itemsByName = new Hashtable();
	private TableLayout table;
	private TableRow headerRow;
	/**
	 * Sorted snapshot that every sortAndRedraw rebuilds and update reads; it stays null until the
	 * first child is added. It includes hidden rows, so they keep receiving updates.
	 */
	private ArrayList sortedItems;
	
	private int oddColor;
	private int evenColor;
	
	NetworkPanel(Context context, long id, ItemVisibilityListener listener, SensorNode info, boolean closed) {
		super(context, id, listener, info, closed);
		
        LayoutInflater inflater = LayoutInflater.from(context);
        table = (TableLayout)inflater.inflate(R.layout.computer_hardware_network_table,null);
        headerRow = (TableRow) table.findViewById(R.id.computer_network_row_header);
        LinearLayout hardwareContainer = (LinearLayout) root.findViewById(R.id.hardware_content_hardware);
        hardwareContainer.addView(table);
        
		evenColor = AppTools.getBackgroundColor(context);
		oddColor = Dimens.rowColor(context);		
		
	}
	
	/**
	 * Sorts by node name with String.compareTo, so ordering is case-sensitive and "Lan" comes
	 * before "eth0". Striping counts only visible rows: with A visible, B gone and C visible, A
	 * gets evenColor and C gets oddColor.
	 */
	private void sortAndRedraw() {
		sortedItems = new ArrayList(itemsByName.values());
		
		Collections.sort(sortedItems, new Comparator<NetworkRow>() {
			public int compare(NetworkRow lhs, NetworkRow rhs) {
			    return lhs.hardwareNode.name.compareTo(rhs.hardwareNode.name);
			}
		});
		
		// removeAllViews drops the header too, so it is added back first.
		table.removeAllViews();
		int n = 0;
		table.addView(headerRow);
		for(Object o : sortedItems) {
			TableRow row = (TableRow) ((NetworkRow)o).getView();
			if(row.getVisibility() != View.GONE) {
				if(n++ % 2 == 0) row.setBackgroundColor(evenColor);
				else row.setBackgroundColor(oddColor);
				table.addView(row);
			}
		}
	}
	
	@Override
	public void addChild(HardwareItem item) {
		// A path already in the map is ignored, so a duplicate add changes nothing.
		if(itemsByName.get(item.getNode().path) == null) {
			itemsByName.put(item.getNode().path, (NetworkRow) item);
			if(DatabaseHelper.isItemHidden(id, item.getNode().path)) item.getView().setVisibility(View.GONE);
			sortAndRedraw();
		}
	}
	
	@Override
	public void removeChild(String path) {
		NetworkRow row = (NetworkRow) itemsByName.remove(path);
		if(row != null) {
			row.remove();
			sortAndRedraw();
		}
	}

	@Override
	public void setSensor(Sensor sensor) {
		// Sensors whose parent row is not in the map are dropped.
		NetworkRow holder = (NetworkRow) itemsByName.get(sensor.parentPath);
		if(holder != null) {
			holder.setSensor(sensor);
		}
	}
	
	@Override
	public void update() {
		if(sortedItems != null) {
			for(Object o : sortedItems) {
				((NetworkRow)o).update();
			}
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		ArrayList groups = new ArrayList();
		
		for(Iterator it = itemsByName.values().iterator(); it.hasNext();) {
			NetworkRow row = (NetworkRow) it.next();
			groups.add(row.hardwareNode);
		}
		
		Context context = v.getContext();
		
		// The dialog's group callback matches rows by path, sets their visibility and rebuilds the
		// table.
		HardwareDialog.show(context, id, groups, null, new VisibilityListener() {
			
			@Override
			public void setGroupHidden(String path, boolean hidden) {
				for(Iterator it = itemsByName.values().iterator(); it.hasNext();) {
					final NetworkRow row = (NetworkRow) it.next();
					if(row.hardwareNode.path.equals(path)) {
						row.getView().setVisibility(hidden ? View.GONE : View.VISIBLE);
						sortAndRedraw();
					}

				}
				
			}
			
			@Override
			public void setSensorHidden(String path, boolean hidden) {
				// Not supported.
				
			}
		});
		
		// Returning true marks the long click as consumed.
		return true;
	}	
	
	@Override
	public void remove() {
		NetworkRow holder;
		for(Iterator it =itemsByName.values().iterator(); it.hasNext();) {
			holder = (NetworkRow) it.next();
			holder.remove();
		}
		itemsByName.clear();
		table.removeAllViews();
	}
	
}
