/*
 * Shows a CPU device as a table with one row per core number, built from the sensors passed to
 * setSensor. setSensor takes a core number from each sensor's name and path and creates or remakes
 * a CpuRow in rowsByCore. It then hands the sensor to CpuRow.update, which stores it in a slot for
 * its type and shows the matching column. Sensors with no core number, or of other types, become
 * generic rows of the base class. refreshRows rebuilds the table in label order whenever a row is
 * added or replaced, update calls refresh on each sorted row to rewrite changed values, and the
 * long-click dialog flips per-sensor visibility flags that applyVisibility applies.
 */
package com.bravetor.rsm.computeractivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.db.DatabaseHelper;
import app.monitor.FloatReading;
import app.monitor.Sensor;
import app.monitor.SensorNode;
import app.monitor.SensorTypes;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

class CpuPanel extends HardwareView {
	/**
	 * One table row per core number. A load sensor that creates the row gets the core layout with
	 * the logical core graph; any other type gets the generic layout, where the logical, core and
	 * graph fields stay null until a load sensor makes the row again (setSensor).
	 */
	class CpuRow {
		TableRow row;
		TextView typeText;
		TextView logical1Label;
		TextView logical2Label;
		TextView coreLabel;
		LinearLayout logicalContainer;
		TextView logical1Percent;
		TextView logical2Percent;
		TextView corePercent;
		LinearLayout percentContainer;
		TextView tempText;
		TextView freqText;
		TextView voltText;
		TextView powText;
		TextView factorText;
		/**
		 * Sort key for refreshRows and the text of the type column.
		 */
		String label;
		String sensorId;
		/**
		 * Visibility flags come from the hidden-item store and the long-click dialog.
		 * applyVisibility shows a logical view only when its flag is set and its sensor slot is
		 * filled.
		 */
		boolean coreVisible = false;
		boolean logical1Visible = false;
		boolean logical2Visible = false;
		Sensor coreSensor;
		Sensor logical1Sensor;
		Sensor logical2Sensor;
		Sensor freqSensor;
		Sensor tempSensor;
		Sensor voltSensor;
		Sensor powSensor;
		Sensor factorSensor;
		/**
		 * Null in rows built from the generic layout.
		 */
		ComputerSensorCpuGraph graph;

		CpuRow(Context context, FloatReading sensor) {
			// Only the prefix is removed, so "CPU Core #2" becomes " #2" with a leading space, and
			// "CPU Total" becomes "CPU".
			label = sensor.name.replace("CPU Core", "").replace("CPU Total", "CPU");
			sensorId = sensor.path;
			// The creating sensor decides this flag even on a generic row, where it then only
			// decides whether the whole row shows.
			coreVisible = !DatabaseHelper.isItemHidden(id, sensorId);

			// load sensors get the per-core row with logical core graph
			if (sensor.type == 3)
			{
				// For a 6-part path ending in 3, this gives core 3, which labels the row L5, L6
				// and P3 below.
				int core = parseCoreIndex(sensor);
				row = (TableRow) LayoutInflater.from(context).inflate(R.layout.computer_hardware_cpu_row_core, null);
				((TextView) row.findViewById(R.id.computer_cpu_row_type_logical_cpu_1)).setTextColor(AppTools.getIntPref(context, ComputerSensorCpuGraph.LOGICAL_CORE1_COLOR_KEY, context.getResources().getColor(R.color.computerCpuLogicalCore1)));
				((TextView) row.findViewById(R.id.computer_cpu_row_type_logical_cpu_2)).setTextColor(AppTools.getIntPref(context, ComputerSensorCpuGraph.LOGICAL_CORE2_COLOR_KEY, context.getResources().getColor(R.color.computerCpuLogicalCore2)));
				((TextView) row.findViewById(R.id.computer_cpu_row_type_core_cpu)).setTextColor(AppTools.getIntPref(context, ComputerSensorGraph.PRIMARY_COLOR_KEY, context.getResources().getColor(R.color.computerCpuCore)));
				row.setMinimumHeight(Dimens.rowMinimumHeight);
				logical1Label = (TextView) row.findViewById(R.id.computer_cpu_row_type_logical_cpu_1);
				logical2Label = (TextView) row.findViewById(R.id.computer_cpu_row_type_logical_cpu_2);
				coreLabel = (TextView) row.findViewById(R.id.computer_cpu_row_type_core_cpu);
				logicalContainer = (LinearLayout) row.findViewById(R.id.computer_cpu_row_type_logical_cpu);
				logicalContainer.setMinimumHeight(Dimens.rowMinimumHeight);
				logical1Percent = (TextView) row.findViewById(R.id.computer_cpu_row_type_logical_cpu_1_percent);
				logical2Percent = (TextView) row.findViewById(R.id.computer_cpu_row_type_logical_cpu_2_percent);
				corePercent = (TextView) row.findViewById(R.id.computer_cpu_row_type_core_cpu_percent);
				logical1Label.setText("L" + ((core - 1) * 2 + 1));
				logical2Label.setText("L" + ((core - 1) * 2 + 2));
				coreLabel.setText("P" + core);
				percentContainer = (LinearLayout) row.findViewById(R.id.computer_cpu_row_type_logical_cpu_percent_text);
				percentContainer.setMinimumHeight(Dimens.rowMinimumHeight);
				graph = (ComputerSensorCpuGraph) row.findViewById(R.id.computer_cpu_row_type_logical_cpu_percent);
				// The creating load sensor is bound as the core series. Storing it in coreSensor
				// lets setSensor skip a second update for it.
				graph.bindCore(context, sensor);
				this.coreSensor = sensor;
			}
			else
			{
				// setSensor remakes such a row before any load sensor reaches it, so update never
				// touches its null logical fields.
				row = (TableRow) LayoutInflater.from(context).inflate(R.layout.computer_hardware_cpu_row_generic, null);
			}
			typeText = (TextView) row.findViewById(R.id.computer_cpu_row_type);
			typeText.setText(label);

			tempText = (TextView) row.findViewById(R.id.computer_cpu_row_temp);
			freqText = (TextView) row.findViewById(R.id.computer_cpu_row_freq);
			powText = (TextView) row.findViewById(R.id.computer_cpu_row_pow);
			voltText = (TextView) row.findViewById(R.id.computer_cpu_row_volt);
			factorText = (TextView) row.findViewById(R.id.computer_cpu_row_factor);
			// Each value column starts hidden. It shows once update or showSensorGroup sees a
			// sensor of that kind.
			tempText.setVisibility(View.GONE);
			freqText.setVisibility(View.GONE);
			powText.setVisibility(View.GONE);
			voltText.setVisibility(View.GONE);
			factorText.setVisibility(View.GONE);
		}

		/**
		 * A load sensor's path picks its slot. For a 7-part path, a last part of 0 or 1 means
		 * logical core 1 or 2; any other path replaces coreSensor without rebinding the graph.
		 * Types outside the listed cases are stored nowhere, but applyVisibility still runs.
		 */
		void update(FloatReading sensor) {
			switch (sensor.type) {
			case 3: // load
				switch (parseLogicalIndex(sensor)) {
				case 0:
					// Makes refreshRows apply each row's visibility again; never reset.
					CpuPanel.this.showExtra = true;
					this.logical1Sensor = sensor;
					logical1Visible = !DatabaseHelper.isItemHidden(CpuPanel.this.id, sensor.path);
					// These views may be hidden again at once by applyVisibility if the item is
					// hidden in the store.
					logical1Label.setVisibility(View.VISIBLE);
					logical1Percent.setVisibility(View.VISIBLE);
					coreLabel.setVisibility(View.VISIBLE);
					logicalContainer.setVisibility(View.VISIBLE);
					graph.bindLogical1(CpuPanel.this.root.getContext(), sensor);
					break;
				case 1:
					CpuPanel.this.showExtra = true;
					this.logical2Sensor = sensor;
					logical2Visible = !DatabaseHelper.isItemHidden(CpuPanel.this.id, sensor.path);
					logical2Label.setVisibility(View.VISIBLE);
					logical2Percent.setVisibility(View.VISIBLE);
					coreLabel.setVisibility(View.VISIBLE);
					logicalContainer.setVisibility(View.VISIBLE);
					graph.bindLogical2(CpuPanel.this.root.getContext(), sensor);
					break;
				default:
					coreSensor = sensor;
					break;
				}
				break;
			case 2: // temperature
				this.tempSensor = sensor;
				tempText.setVisibility(View.VISIBLE);
				break;
			case 1: // frequency
				this.freqSensor = sensor;
				freqText.setVisibility(View.VISIBLE);
				break;
			case 0: // voltage
				this.voltSensor = sensor;
				voltText.setVisibility(View.VISIBLE);
				break;
			case 10: // power
				this.powSensor = sensor;
				powText.setVisibility(View.VISIBLE);
				break;
			case 9: // factor
				this.factorSensor = sensor;
				factorText.setVisibility(View.VISIBLE);
				break;
			}
			applyVisibility();
		}

		void applyVisibility() {
			// The null checks let generic rows, which lack the logical and core views, pass
			// through. For them only the row visibility is decided.
			if (logical1Label != null) logical1Label.setVisibility((logical1Visible && logical1Sensor != null) ? View.VISIBLE : View.GONE);
			if (logical1Percent != null) logical1Percent.setVisibility((logical1Visible && logical1Sensor != null) ? View.VISIBLE : View.GONE);
			if (logical2Label != null) logical2Label.setVisibility((logical2Visible && logical2Sensor != null) ? View.VISIBLE : View.GONE);
			if (logical2Percent != null) logical2Percent.setVisibility((logical2Visible && logical2Sensor != null) ? View.VISIBLE : View.GONE);
			if (coreLabel != null) coreLabel.setVisibility(coreVisible ? View.VISIBLE : View.GONE);
			if (corePercent != null) corePercent.setVisibility(coreVisible ? View.VISIBLE : View.GONE);
			if (logicalContainer != null) logicalContainer.setVisibility(((logical1Visible && logical1Sensor != null) || (logical2Visible && logical2Sensor != null)) ? View.VISIBLE : View.GONE);
			// The row collapses when nothing in it is visible. Its value columns go with it even
			// if they hold data.
			if ((logical1Visible && logical1Sensor != null) || (logical2Visible && logical2Sensor != null) || coreVisible) {
				row.setVisibility(View.VISIBLE);
			} else {
				row.setVisibility(View.GONE);
			}
		}

		void refresh() {
			// Only core-layout rows ever hold a load sensor, so graph is non-null whenever this
			// test passes. postInvalidate queues a redraw and may be called off the UI thread.
			if (coreSensor != null || logical1Sensor != null || logical2Sensor != null) {
				graph.postInvalidate();
			}
			// Text is rewritten only for values flagged changed. A hidden value keeps its old text
			// until it changes again after being shown.
			if (coreSensor != null && coreSensor.changed && coreVisible) {
				if (corePercent != null) corePercent.setText(AppTools.padThreeWide((FloatReading) coreSensor) + "%");
			}
			if (logical1Sensor != null && logical1Sensor.changed && logical1Visible) {
				logical1Percent.setText(AppTools.padThreeWide((FloatReading) logical1Sensor) + "%");
			}
			if (logical2Sensor != null && logical2Sensor.changed && logical2Visible) {
				logical2Percent.setText(AppTools.padThreeWide((FloatReading) logical2Sensor) + "%");
			}
			if (tempSensor != null && tempSensor.changed) {
				float temp = ((FloatReading) tempSensor).value;
				// useCelsius false means Fahrenheit; stored values are Celsius.
				if (!AppTools.useCelsius) {
					temp = AppTools.celsiusToFahrenheitFloat(temp);
				}
				// The cast truncates toward zero, so 71.9 shows as 71 and -0.5 as 0.
				int tempInt = (int) temp;
				tempText.setText(Integer.toString(tempInt));
			}
			if (freqSensor != null && freqSensor.changed) {
				freqText.setText(AppTools.padFourWide((FloatReading) freqSensor));
			}
			if (voltSensor != null && voltSensor.changed) {
				// Voltage, power and factor share the same number formatter.
				voltText.setText(AppTools.formatTemperature(((FloatReading) voltSensor).value));
			}
			if (powSensor != null && powSensor.changed) {
				powText.setText(AppTools.formatTemperature(((FloatReading) powSensor).value));
			}
			if (factorSensor != null && factorSensor.changed) {
				factorText.setText(AppTools.formatTemperature(((FloatReading) factorSensor).value));
			}
		}

	};

	/**
	 * Integer core number from parseCoreIndex mapped to its CpuRow. The raw Hashtable needs casts
	 * on every read.
	 */
	private Hashtable rowsByCore = new Hashtable();
	private TableLayout table;
	private TableRow headerRow;
	private TextView tempHeader;
	private TextView freqHeader;
	private TextView voltHeader;
	private TextView powHeader;
	private TextView factorHeader;
	/**
	 * Rows alternate between these two backgrounds by position in sortedRows.
	 */
	private int evenColor;
	private int oddColor;
	/**
	 * Null until the first refreshRows; afterwards a snapshot of rowsByCore sorted by label.
	 */
	private ArrayList sortedRows;
	private boolean showExtra = false;

	CpuPanel(Context context, long id, ItemVisibilityListener visibilityListener, SensorNode device, boolean closed) {
		super(context, id, visibilityListener, device, closed);
		// The table is inserted at index 1 of the main layout, and header texts are set before
		// insertion.
		this.table = (TableLayout) LayoutInflater.from(context).inflate(R.layout.computer_hardware_cpu_table, null);
		this.headerRow = (TableRow) table.findViewById(R.id.computer_cpu_header);
		// The temperature header includes the unit that SensorTypes gives for type 2.
		String temp = context.getString(R.string.computer_activity_cpu_temperature, SensorTypes.unitOf(SensorTypes.toSensorCode(2)));
		((TextView) headerRow.findViewById(R.id.computer_cpu_header_temp)).setText(temp);
		((LinearLayout) root.findViewById(R.id.hardware_ui_main_layout)).addView(this.table, 1);

		evenColor = AppTools.getBackgroundColor(context);
		oddColor = Dimens.rowColor(context);

		// Same rule as setClosed: the table is hidden when closed is true.
		table.setVisibility(this.closed ? View.GONE : View.VISIBLE);
		tempHeader = (TextView) headerRow.findViewById(R.id.computer_cpu_header_temp);
		freqHeader = (TextView) headerRow.findViewById(R.id.computer_cpu_header_freq);
		powHeader = (TextView) headerRow.findViewById(R.id.computer_cpu_header_pow);
		voltHeader = (TextView) headerRow.findViewById(R.id.computer_cpu_header_volt);
		factorHeader = (TextView) headerRow.findViewById(R.id.computer_cpu_header_factor);

		// Every header starts hidden; showSensorGroup reveals one per sensor type seen.
		voltHeader.setVisibility(View.GONE);
		powHeader.setVisibility(View.GONE);
		tempHeader.setVisibility(View.GONE);
		freqHeader.setVisibility(View.GONE);
		factorHeader.setVisibility(View.GONE);
	}

	// Returns the 1-based core number taken from the sensor id or name, or -1.
	private int parseCoreIndex(Sensor sensor) {
		// Two naming schemes exist. Names starting "CPU Core #", "CPU Logical Core #", "CPU Total"
		// or "Bus Speed" take the sixth path part: "/a/b/c/d/2" splits into six parts with ""
		// first, giving 2. Names starting "Core #" take the number after "#" plus one, so "Core #0
		// ..." gives 1, yet still require a path of at least six parts. A non-numeric part throws,
		// is printed and gives -1.
		try {
			if (sensor.name.startsWith("CPU Core #") || sensor.name.startsWith("CPU Logical Core #") || sensor.name.startsWith("CPU Total") || sensor.name.startsWith("Bus Speed")) {
				String[] ids = sensor.path.split("/");
				if (ids.length >= 6) {
					return Integer.parseInt(ids[5]);
				}
			}
			else if (sensor.name.startsWith("Core #")) {
				String[] ids = sensor.path.split("/");
				if (ids.length >= 6) {
					String[] names = sensor.name.split(" ");
					if (names.length >= 2) {
						String coreMapNumber = names[1].substring(1);
						int core = Integer.parseInt(coreMapNumber);
						return core + 1;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	// Returns the logical core index (last id part of a 7-part id), or -1.
	private int parseLogicalIndex(Sensor sensor) {
		try {
			String[] ids = sensor.path.split("/");
			// Only exactly seven parts count. "/a/b/c/d/3/1" gives 1 (logical core 2); any other
			// count gives -1, which update treats as the core slot.
			if (ids.length == 7) {
				return Integer.parseInt(ids[6]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	private void refreshRows() {
		this.sortedRows = new ArrayList(rowsByCore.values());
		// This is a plain string order: " #1", " #10", " #2", "CPU" sort in that order, since a
		// space sorts before letters.
		Collections.sort(sortedRows, new Comparator<CpuRow>() {
			public int compare(CpuRow lhs, CpuRow rhs) {
				return lhs.label.compareTo(rhs.label);
			}
		});
		// The table is emptied and refilled with the header first, so each row view is attached
		// only once.
		table.removeAllViews();
		table.addView(headerRow);
		int row = 0;
		for (Object o: sortedRows) {
			CpuRow cpuRow = (CpuRow) o;
			if (showExtra) {
				cpuRow.applyVisibility();
			}
			// Even positions get evenColor and odd ones oddColor, counted over every row whether
			// shown or not.
			int color = ((row & 1) == 0 ? evenColor : oddColor);
			cpuRow.row.setBackgroundColor(color);
			// The graph overlay keeps the row color's RGB with alpha 0xaa, so 0xff202020 becomes
			// 0xaa202020.
			if (cpuRow.percentContainer != null) cpuRow.percentContainer.setBackgroundColor(0xaa000000 | (color & 0x00ffffff));
			table.addView(cpuRow.row);
			row++;
		}
	}

	/**
	 * Shows the header for the sensor's type, then copies all five header visibilities onto the
	 * text views of every existing row. Rows created after this call start with all columns
	 * hidden.
	 */
	private void showSensorGroup(Sensor sensor) {
		switch (sensor.type) {
		case 2: // temperature
			this.tempHeader.setVisibility(View.VISIBLE);
			break;
		case 1: // frequency
			this.freqHeader.setVisibility(View.VISIBLE);
			break;
		case 0: // voltage
			this.voltHeader.setVisibility(View.VISIBLE);
			break;
		case 10: // power
			this.powHeader.setVisibility(View.VISIBLE);
			break;
		case 9: // factor
			this.factorHeader.setVisibility(View.VISIBLE);
			break;
		}

		Enumeration e = rowsByCore.keys();
		while (e.hasMoreElements()) {
			// Keys were autoboxed Integers at put, so unboxing here cannot fail on a stored key.
			int core = (Integer) e.nextElement();
			CpuRow row = (CpuRow) rowsByCore.get(core);
			row.voltText.setVisibility(voltHeader.getVisibility());
			row.powText.setVisibility(powHeader.getVisibility());
			row.tempText.setVisibility(tempHeader.getVisibility());
			row.freqText.setVisibility(freqHeader.getVisibility());
			row.factorText.setVisibility(factorHeader.getVisibility());
		}
	}

	@Override
	public void setSensor(Sensor sensor) {
		// The sensor that creates a row sets its label and, for load, its core sensor; every other
		// sensor for that core goes through row.update.
		int core = parseCoreIndex(sensor);
		// Only sensors with a core number and one of the six listed types go to CPU rows.
		if (core != -1) {
			switch (sensor.type) {
			case 10:
			case 0:
			case 3:
			case 2:
			case 1:
			case 9:
				// This runs before a new row exists, so a fresh row only shows the columns of the
				// sensors it receives.
				showSensorGroup(sensor);
				CpuRow row = (CpuRow) rowsByCore.get(core);
				// A generic row is remade for a load sensor. Its temperature, frequency, voltage,
				// power and factor sensors are copied over; no load sensor is copied, since a
				// generic row never holds one.
				if (row == null || (row.graph == null && sensor.type == 3)) {
					// A row made by another type has no load views: a load sensor makes it again with
					// the core layout, and the new row takes the first row's sensors.
					CpuRow first = row;
					row = new CpuRow(root.getContext(), (FloatReading) sensor);
					rowsByCore.put(core, row);
					if (first != null) {
						for (Sensor s: new Sensor[] {first.tempSensor, first.freqSensor, first.voltSensor, first.powSensor, first.factorSensor}) {
							if (s != null) row.update((FloatReading) s);
						}
					}
					// The replaced or new row is attached by rebuilding the table.
					refreshRows();
				}
				// Skipped only for the load sensor that created the row. A non-load creator has no
				// coreSensor, so it is stored in its slot here.
				if (row.coreSensor != sensor) {
					row.update((FloatReading) sensor);
				}
				return;
			}
		}
		// Anything not placed in a CPU row becomes a generic sensor row of the base class.
		super.addSensorRow(new SensorRow(root.getContext(), sensor));
	}

	@Override
	public void update() {
		// sortedRows is null until the first core row, and then there is nothing to refresh.
		if (sortedRows != null) {
			for (Object o: sortedRows) {
				((CpuRow) o).refresh();
			}
		}
		// sensorRows holds the generic rows added through addSensorRow.
		for (Object o: sensorRows) {
			((SensorRow) o).refresh();
		}
	}

	@Override
	void setClosed(boolean closed) {
		super.setClosed(closed);
		// table is null until the constructor body assigns it, so a call made earlier only updates
		// the base state.
		if (this.table != null) {
			this.table.setVisibility(this.closed ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// The dialog lists only each row's load sensors plus the generic sensors. Temperature,
		// frequency and similar slots are not offered.
		ArrayList sensors = new ArrayList();
		for (Object o: rowsByCore.values()) {
			CpuRow row = (CpuRow) o;
			if (row.coreSensor != null) sensors.add(row.coreSensor);
			if (row.logical1Sensor != null) sensors.add(row.logical1Sensor);
			if (row.logical2Sensor != null) sensors.add(row.logical2Sensor);
		}
		for (Object o: sensorRows) {
			SensorRow e = (SensorRow) o;
			sensors.add(e.sensor);
		}
		ArrayList groups = new ArrayList();
		for (Object o: childItems) {
			HardwareItem row = (HardwareItem) o;
			groups.add(row.getNode());
		}
		// Groups are the child hardware nodes. The callbacks match items by path.
		HardwareDialog.show(view.getContext(), id, groups, sensors, new VisibilityListener() {

			@Override
			public void setGroupHidden(String sensorId, boolean hidden) {
				for (Object o: childItems) {
					HardwareItem h = (HardwareItem) o;
					if (h.getNode().path.equals(sensorId)) {
						h.getView().setVisibility(hidden ? View.GONE : View.VISIBLE);
					}
				}
			}

			@Override
			public void setSensorHidden(String sensorId, boolean hidden) {
				for (Object o: sensorRows) {
					SensorRow e = (SensorRow) o;
					if (e.sensor.path.equals(sensorId)) {
						e.view.setVisibility(hidden ? View.GONE : View.VISIBLE);
					}
				}
				// Flags change only on the slot whose path matches, but every row re-runs
				// applyVisibility.
				Enumeration enu = rowsByCore.elements();
				while (enu.hasMoreElements()) {
					CpuRow row = (CpuRow) enu.nextElement();
					if (row.coreSensor != null && row.coreSensor.path.equals(sensorId)) {
						row.coreVisible = !hidden;
					}
					if (row.logical1Sensor != null && row.logical1Sensor.path.equals(sensorId)) {
						row.logical1Visible = !hidden;
					}
					if (row.logical2Sensor != null && row.logical2Sensor.path.equals(sensorId)) {
						row.logical2Visible = !hidden;
					}
					row.applyVisibility();
				}
			}

		});
		return true;
	}

}
