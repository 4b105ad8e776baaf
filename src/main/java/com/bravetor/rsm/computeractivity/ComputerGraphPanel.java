/*
 * Lays out live sensor graphs for one device, grouped by sensor type code, in two forms: a
 * two-column table of the shown groups, and a single-group view with its sample list. The
 * constructor loads saved per-group and per-sensor settings and the saved group order, and builds
 * one GraphGroupState and ComputerGraphGroup per code; it must finish before addSensorValue feeds
 * readings in. Each reading becomes a GraphSample in its group's state. rebuildRows re-lays the
 * table when a group gains its first sample, empties, is toggled or is reordered. Changes from the
 * views arrive through GraphGroupListener and go to DatabaseHelper and the settingsByName cache.
 */
package com.bravetor.rsm.computeractivity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.db.DatabaseHelper;
import app.db.SensorConfig;
import app.monitor.Sensor;
import app.monitor.SensorTypes;

import com.bravetor.rsm.R;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Hashtable;

class ComputerGraphPanel implements GraphGroupListener {

	/**
	 * Sixteen sample colours; colorFor picks one by sample count masked with colorMask, which acts
	 * as a modulo because the length is a power of two.
	 */
	static int[] colors = new int[] {
		0xffb2c938,
		0xff3ba9b8,
		0xffff9910,
		0xffc74c47,
		0xffa83aae,
		0xfff870bd,
		0xffffd302,
		0xff7ad1c4,
		0xff419ddb,
		0xff00cc00,
		0xffff0000,
		0xff0000ff,
		0xff996400,
		0xff007b00,
		0xff555555,
		0xffaaaaaa
	};

	/**
	 * Both arrays are indexed directly by sensor code, so each code in SensorTypes.sensorCodes
	 * must be below sensorCodeCount.
	 */
	private GraphGroupState[] groupStates;
	private ComputerGraphGroup[] groupViews;
	private TableLayout table;
	private LinearLayout view;
	private ComputerGraphGroupList singleList;
	private ComputerGraphGroup singleGroup;
	private long deviceId;
	private PanelHost host;
	/**
	 * Mixed keys: group codes as decimal strings, whose config.color holds the code itself, and
	 * sensor paths, whose color is the sample colour. Values are cast to SensorConfig on read.
	 */
	private Hashtable settingsByName;
	/**
	 * SensorConfig entries of the groups in display order, each entry's color being the group
	 * code; the reorder dialog's adapter is given this same list.
	 */
	private ArrayList order = new ArrayList();
	private TableRow[] rows;

	static int colorCount = colors.length;
	/**
	 * 15 for the 16 colours, so x & colorMask equals x % 16 for non-negative x.
	 */
	static int colorMask = colorCount - 1;

	ComputerGraphPanel(Context context, long deviceId, PanelHost host) {
		this.groupStates = new GraphGroupState[SensorTypes.sensorCodeCount];
		this.groupViews = new ComputerGraphGroup[SensorTypes.sensorCodeCount];

		this.deviceId = deviceId;
		this.host = host;
		settingsByName = DatabaseHelper.getGraphSensorConfigs(deviceId);

		Hashtable configsByCode = new Hashtable();
		for (int i = 0; i < SensorTypes.sensorCodeCount; i++) {
			int code = SensorTypes.sensorCodes[i];
			groupStates[code] = new GraphGroupState(code, this);
			groupViews[code] = new ComputerGraphGroup(context);
			groupViews[code].setGroup(groupStates[code], this);
			// A missing group config gets defaults (visible, color set to the code) and goes into
			// the cache only, not the database.
			SensorConfig config = (SensorConfig)settingsByName.get(Integer.toString(code));
			if (config == null) {
				config = new SensorConfig();
				config.sensor = Integer.toString(code);
				config.color = code;
				config.visible = true;
				settingsByName.put(config.sensor, config);
			}
			else {
				// A group saved as hidden starts collapsed, so rebuildRows leaves it out of the
				// table.
				groupStates[code].collapsed = ! config.visible;
			}
			configsByCode.put(code, config);
		}

		// The saved order comes first; saved codes not in configsByCode are dropped. Codes it
		// lacks are appended in sensorCodes order, and the merged order is saved again.
		int[] ids = DatabaseHelper.getGraphGroupOrder(deviceId);
		if (ids != null) {
			for (int code : ids) {
				SensorConfig config = (SensorConfig)configsByCode.remove(code);
				if (config != null) {
					order.add(config);
				}
			}
		}
		if (!configsByCode.isEmpty()) {
			for (int code : SensorTypes.sensorCodes) {
				SensorConfig config = (SensorConfig)configsByCode.get(code);
				if (config != null) {
					order.add(config);
				}
			}
			DatabaseHelper.setGraphGroupOrder(deviceId, order);
		}

		table = new TableLayout(context);
		// Two groups per row, rounded up: 15 codes give 7 + 1 = 8 rows.
		int rowCount = (SensorTypes.sensorCodeCount / 2) + (SensorTypes.sensorCodeCount & 1);
		rows = new TableRow[rowCount];
		for (int i = 0; i < rowCount; i++) {
			TableRow trow = new TableRow(context);
			rows[i] = trow;
			table.addView(trow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
		}
		table.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showReorderDialog();
				return true;
			}
		});

		view = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.computer_fragment_single_graph, null);
		singleGroup = (ComputerGraphGroup)view.findViewById(R.id.computer_single_graph_group);
		singleList = (ComputerGraphGroupList)view.findViewById(R.id.computer_single_graph_list);

		// The single view starts on the first group in display order; with an empty order it gets
		// no group.
		if (order.size() > 0) {
			singleGroup.setGroup(groupStates[((SensorConfig)order.get(0)).color], this);
			singleList.showGroup(groupStates[((SensorConfig)order.get(0)).color], this);
		}

	}

	/**
	 * Colour for the next new sensor in a group: with 17 samples already there, 17 & 15 = 1 picks
	 * the second colour, so colours repeat every 16 sensors.
	 */
	private int colorFor(GraphGroupState groupState) {
		return colors[groupState.samples.size() & colorMask];
	}

	/**
	 * Empties every row and hides every group view first, so groups no longer shown disappear.
	 * Then each active, uncollapsed group with samples fills the rows two at a time in order:
	 * shown index 0 and 1 go to row 0, index 2 to row 1 (index >> 1). Rows left empty stay GONE.
	 */
	private void rebuildRows() {
		for (TableRow row : rows) {
			row.removeAllViews();
			row.setVisibility(View.GONE);
		}
		for (ComputerGraphGroup groupView : groupViews) {
			groupView.setVisibility(View.GONE);
			groupView.aloneInRow = false;
		}

		int index = 0;
		int type = 0;
		for (int i = 0; i < order.size(); i++) {
			int code = ((SensorConfig)order.get(i)).color;
			GraphGroupState groupState = groupStates[code];
			if (groupState.active && ! groupState.collapsed && groupState.samples.size() > 0) {
				rows[index>>1].addView(groupViews[code], new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
				groupViews[code].setVisibility(View.VISIBLE);
				rows[index>>1].setVisibility(View.VISIBLE);
				type = code;
				index++;
			}
		}
		// an odd count leaves the last shown group alone in its row
		if ((index & 1) == 1) {
			groupViews[type].aloneInRow = true;
		}
	}


	@Override
	public void showDialog(AlertDialog dialog) {
		host.showDialog(dialog);
	}

	@Override
	public void onGroupChecked(int groupType, boolean checked) {
		// Saves the group config under its code string, with the code as color, then mirrors it
		// into the cache and refreshes the table.
		DatabaseHelper.setGraphSensorConfig(deviceId, Integer.toString(groupType), groupType, checked);
		SensorConfig sc = (SensorConfig)settingsByName.get(Integer.toString(groupType));
		groupStates[groupType].collapsed = ! checked;
		if (sc != null) {
			sc.visible = checked;
		}
		else {
			sc = new SensorConfig();
			sc.visible = checked;
			sc.color = groupType;
			sc.sensor = Integer.toString(groupType);
			settingsByName.put(Integer.toString(groupType), sc);
		}
		rebuildRows();
	}

	@Override
	public void showReorderDialog() {
		LayoutInflater inflater = (LayoutInflater)table.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// Inflated with table for layout parameters but not attached to it.
		DragListView recyclerView = (DragListView) inflater.inflate(R.layout.drag_list_view, table, false);
		recyclerView.setDragListListener(new DragListView.DragListListener() {
			@Override
			public void onItemDragStarted(int currentPosition) {
			}

			@Override
			public void onItemDragEnded(int initialPosition, int finalPosition) {
				if (initialPosition != finalPosition) {
					DatabaseHelper.setGraphGroupOrder(deviceId, order);
					rebuildRows();
				}
			}

			@Override
			public void onItemDragging(int itemPosition, float itemX, float itemY) {
			}
		});
		recyclerView.setLayoutManager(new LinearLayoutManager(table.getContext()));
		GraphGroupConfigAdapter adapter = new GraphGroupConfigAdapter(order, this);
		recyclerView.setAdapter(adapter, true);
		recyclerView.setCanDragHorizontally(false);
		final AlertDialog dialog =
			new AlertDialog.Builder(table.getContext())
			.setView(recyclerView)
			.setPositiveButton(R.string.dialog_password_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
		host.showDialog(dialog);
		// Set after show, so only the OK button closes the dialog.
		dialog.setCancelable(false);
	}

	@Override
	public void onSampleChanged(GraphSample sample) {
		// Per-sensor settings are keyed by sensor path; the table is not rebuilt here.
		DatabaseHelper.setGraphSensorConfig(deviceId, sample.value.path, sample.color, sample.included);
		SensorConfig sc = (SensorConfig)settingsByName.get(sample.value.path);
		if (sc == null) {
			sc = new SensorConfig();
			settingsByName.put(sample.value.path, sc);
		}
		sc.color = sample.color;
		sc.visible = sample.included;
	}

	@Override
	public void onGroupSelected(int groupType) {
		singleGroup.setGroup(groupStates[groupType], this);
		singleList.showGroup(groupStates[groupType], this);
		// Switches the single view to the chosen group, then tells the host it changed.
		host.onChanged();
	}

	void addSensorValue(Sensor value) {
		// Readings whose type has no group code (-1) are dropped.
		int code = SensorTypes.codeOf(value);
		if (code == -1) {
			return;
		}
		GraphGroupState groupState = groupStates[code];

		GraphSample sample;
		SensorConfig sc = (SensorConfig)settingsByName.get(value.path);
		// First reading of a sensor: takes the next palette colour, saves it as included right
		// away and caches it, so later readings reuse that colour.
		if (sc == null) {
			sample = new GraphSample(value, colorFor(groupState), true);
			DatabaseHelper.setGraphSensorConfig(deviceId, value.path, sample.color, true);
			sc = new SensorConfig();
			sc.color = sample.color;
			sc.visible = true;
			settingsByName.put(value.path, sc);
		}
		else {
			sample = new GraphSample(value, sc.color, sc.visible);
		}

		// Only a group's first sample changes the table layout, since an empty group is not shown.
		if (groupState.addSample(sample)) {
			rebuildRows();
		}
		// The single list is rebuilt only when it is showing this reading's group.
		if (groupState == singleGroup.groupState) {
			singleList.rebuild();
		}
	}

	public View getView() {
		return view;
	}

	TableLayout getTable() {
		return table;
	}

	void clearAll() {
		// Emptying every group marks each inactive, so the rebuild below hides all table cells.
		for (int code = 0; code < SensorTypes.sensorCodeCount; code++) {
			groupStates[code].clearSamples();
		}
		rebuildRows();
		singleList.rebuild();
	}

	void removeSample(String valueId) {
		boolean layout = false;
		for (int code = 0; code < SensorTypes.sensorCodeCount; code++) {
			// Every group is searched: removeSample comes first, so the || never skips it.
			layout = groupStates[code].removeSample(valueId) || layout;
		}
		if (layout) {
			rebuildRows();
		}
		// The single list is rebuilt even when no group emptied, because the removed sensor may be
		// listed there.
		singleList.rebuild();
	}

	void reset() {
		// Only active groups redraw; the single view and its values always refresh.
		for (int i = 0; i < groupStates.length; i++) {
			if (groupStates[i].active) {
				groupViews[i].redraw();
			}
		}
		singleGroup.redraw();
		singleList.updateValues();
	}

}
