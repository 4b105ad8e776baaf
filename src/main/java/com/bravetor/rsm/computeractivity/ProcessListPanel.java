/*
 * Shows the processes of one hardware panel as table rows, with one row per node path, redrawn in
 * rank order each time a row is added or removed. The sort mode and the process count are loaded
 * from and saved to per-hardware preferences, and each is sent to the server as a packet of two
 * little-endian ints, a command code followed by a value. The table is never sorted locally by CPU
 * or RAM: the mode is only sent to the server, and rows are ordered by their rank. When the panel
 * is closed it asks for 0 processes, and when it is reopened it asks for the stored count.
 */
package com.bravetor.rsm.computeractivity;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.db.DatabaseHelper;

import app.monitor.Sensor;
import app.monitor.SensorNode;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

// Displays Processes in a TableLayout below parent
class ProcessListPanel extends HardwareView implements ItemVisibilityListener {
	/**
	 * Stripe colours, chosen by a row's position among visible rows, not by its rank.
	 */
	private int oddRowColor, evenRowColor;
	private TableLayout table;
	private TableRow headerRow;
	private TextView nameHeader, cpuHeader, ramHeader;
	/**
	 * Built by rebuildRows; it stays null until the first child is added, which update relies on.
	 */
	private ArrayList sortedRows;
	/**
	 * Keyed by node path and holds every row, including hidden ones, so a duplicate add is
	 * ignored.
	 */
	private Hashtable rowsByName = new Hashtable();
	private String nameLabel, cpuLabel, ramLabel;
	private ItemVisibilityListener parentListener;
	/**
	 * The value range is 1 to 40 when set from the dialog; it is 0 only in packets sent while the
	 * panel is closed.
	 */
	private int processCount;
	private static String processCountKey = "process_number";
	private static String sortOrderKey = "process_order";

	// Process sort mode: 0=rank inc 1=rank dec, 2=cpu inc 3=cpu dec 4=ram inc
	// 5=ram dec
	private int sortMode;

	/**
	 * Wraps the base panel so closing or opening passes through setItemClosed, which tells the
	 * server how many processes to send before the parent listener is told.
	 */
	ProcessListPanel(Context context, final long hardwareId, final ItemVisibilityListener visibilityListener, SensorNode node, boolean closed) {
		super(context, hardwareId, visibilityListener, node, closed);
		// Keep the listener stored by the base class before replacing it with this panel, or
		// setItemClosed could not forward.
		parentListener = callback;
		callback = this;
		// Defaults that serve as fallbacks for the preference reads below.
		processCount = 10;
		sortMode = 0; // Default process order = rank incr
		LayoutInflater inflater = LayoutInflater.from(context);
		table = (TableLayout) inflater.inflate(R.layout.computer_hardware_process, null);
		headerRow = (TableRow) table.findViewById(R.id.computer_process_header);
		nameHeader = (TextView) headerRow.findViewById(R.id.computer_process_header_name);
		cpuHeader = (TextView) headerRow.findViewById(R.id.computer_process_header_cpu);
		ramHeader = (TextView) headerRow.findViewById(R.id.computer_process_header_mem);
		LinearLayout sensorPanel = (LinearLayout) root.findViewById(R.id.hardware_content_hardware);
		sensorPanel.addView(table);
		bindHeaderClicks();
		// The ideographic space pads the CPU and RAM labels, and refreshHeaders uses it again as a
		// blank in place of an arrow.
		String sep = "\u3000";

		nameLabel = context.getResources().getString(R.string.computer_activity_process_header_name);
		cpuLabel = sep + context.getResources().getString(R.string.computer_activity_process_header_cpu);
		ramLabel = sep + context.getResources().getString(R.string.computer_activity_process_header_ram);
		// The stored mode is read before refreshHeaders so the arrow matches the mode sent below.
		sortMode = DatabaseHelper.getPreferenceInt(hardwareId, sortOrderKey, sortMode); // Read preferences
		refreshHeaders();
		processCount = DatabaseHelper.getPreferenceInt(hardwareId, processCountKey, processCount);
		evenRowColor = AppTools.getBackgroundColor(context);
		oddRowColor = Dimens.rowColor(context);
		// Send sort order to server
		sendSortOrder();
		// Send number of processes to server
		if (closed) {
			sendProcessCount(0);
		} else {
			sendProcessCount(processCount);
		}
	}

	// Sort and build layout
	private void rebuildRows() {
		// Sorted by rank ascending whatever sortMode is, e.g. ranks 3 and 1 give 1-3 = -2, so rank
		// 1 comes first.
		sortedRows = new ArrayList(rowsByName.values());
		Collections.sort(sortedRows, new Comparator<ProcessRow>() {
			@Override
			public int compare(ProcessRow r1, ProcessRow r2) {
				return r1.rank - r2.rank;
			}
		});

		// All views, the header included, are cleared, and the header is added back first so it
		// stays the top row.
		table.removeAllViews();
		table.addView(headerRow);

		int row = 0;

		for (Object obj : sortedRows) {
			ProcessRow item = (ProcessRow) obj;
			TableRow view = (TableRow) item.getView();
			// Hidden rows do not advance the counter, so the stripes alternate over visible rows
			// only: with ranks 1, 2 and 3 and rank 2 hidden, rank 1 gets the even colour and rank
			// 3 the odd colour.
			if (view.getVisibility() == View.GONE) {
				continue;
			}
			view.setBackgroundColor((row & 1) == 0 ? evenRowColor : oddRowColor);
			table.addView(view);
			row++;
		}
	}

	// / Setup event handlers for header
	private void bindHeaderClicks() {
		// Each header switches between its ascending and descending mode, and a tap on another
		// header starts it at ascending, e.g. mode 3 with a tap on name gives 0, and a second tap
		// gives 1.
		nameHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sortMode == 0) {
					sortMode = 1;
				} else {
					sortMode = 0;
				}
				// The order is to redraw the arrows, then persist the mode, then notify the
				// server.
				refreshHeaders();
				DatabaseHelper.setPreferenceInt(id, sortOrderKey, sortMode);
				sendSortOrder();
			}
		});
		cpuHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sortMode == 2) {
					sortMode = 3;
				} else {
					sortMode = 2;
				}
				refreshHeaders();
				DatabaseHelper.setPreferenceInt(id, sortOrderKey, sortMode);
				sendSortOrder();
			}
		});
		ramHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sortMode == 4) {
					sortMode = 5;
				} else {
					sortMode = 4;
				}
				refreshHeaders();
				DatabaseHelper.setPreferenceInt(id, sortOrderKey, sortMode);
				sendSortOrder();
			}
		});
	}

	private void sendSortOrder() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Command 0x0E carries the sort mode. If writing or queuing fails, the error is only
			// printed, while the mode is already saved.
			AppTools.writeIntLittleEndian(bos, 0x0E);
			AppTools.writeIntLittleEndian(bos, sortMode); // 0=rank
			info.connection.queuePacket(bos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Command 0x0D carries how many processes to send; 0 is used while the panel is closed.
	 */
	private void sendProcessCount(int roundedValue) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			AppTools.writeIntLittleEndian(bos, 0x0D);
			AppTools.writeIntLittleEndian(bos, roundedValue);
			info.connection.queuePacket(bos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// / Show current sort order in headers
	private void refreshHeaders() {
		// ▲ marks the column's ascending mode and ▼ its descending mode, and any other column gets
		// a blank of the same kind used in the labels.
		nameHeader.setText(nameLabel + ((sortMode == 0) ? "▲" : ((sortMode == 1) ? "▼" : "\u3000")));
		cpuHeader.setText(cpuLabel + ((sortMode == 2) ? "▲" : ((sortMode == 3) ? "▼" : "\u3000")));
		ramHeader.setText(ramLabel + ((sortMode == 4) ? "▲" : ((sortMode == 5) ? "▼" : "\u3000")));
	}

	@Override
	public void addChild(HardwareItem item) {
		// The cast means every child added here must be a ProcessRow.
		ProcessRow row = (ProcessRow) rowsByName.get(item.getNode().path);
		if (row == null) {
			rowsByName.put(item.getNode().path, (ProcessRow) item);
			// The hidden flag is checked before rebuildRows, so a hidden row is never drawn.
			if (DatabaseHelper.isItemHidden(id, item.getNode().path)) { // Hide invisible items immediately
				item.getView().setVisibility(View.GONE);
			}
			rebuildRows();
		}
	}

	@Override
	public void removeChild(String path) {
		// An unknown path leaves the table as it is.
		ProcessRow row = (ProcessRow) rowsByName.remove(path);
		if (row != null) {
			row.remove();
			rebuildRows();
		}

	}

	@Override
	public void setSensor(Sensor sensor) {
		// The sensor's path must equal the row's node path; sensors with other paths are ignored.
		ProcessRow row = (ProcessRow) rowsByName.get(sensor.path);
		if (row != null) {
			row.setSensor(sensor);
		}
	}

	@Override
	public void update() {
		if (sortedRows != null) {
			for (Object obj : sortedRows) {
				ProcessRow item = (ProcessRow) obj;
				item.update();
			}
		}
	}

	/** Change number of processes*/
	@Override
	public boolean onLongClick(View v) {
		final Context context = v.getContext();
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(context.getString(R.string.computer_activity_process_dialog_title));
		LinearLayout dialogLayout = new LinearLayout(context);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		alert.setView(dialogLayout);
		final TextView valueView = new TextView(context);
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
		valueView.setText(Integer.toString(processCount));

		// 16 dp converted to pixels for the screen density.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		valueView.setPadding(0, padding, 0, padding);
		valueView.setGravity(Gravity.CENTER);
		dialogLayout.addView(valueView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		final SeekBar seekBar = new SeekBar(context, null);
		// A max of 39 with a +1 offset covers counts 1 to 40, e.g. a count of 10 sets progress 9.
		seekBar.setMax(39);
		seekBar.setProgress(processCount - 1);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label previews the count; nothing is saved until OK is pressed.
				valueView.setText(Integer.toString(progress + 1));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		dialogLayout.addView(seekBar);
		alert.setPositiveButton(context.getString(R.string.computer_activity_process_dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// 0-based progress + 1 gives the count, e.g. progress 39 gives 40.
				processCount = seekBar.getProgress() + 1; // 0-based
				DatabaseHelper.setPreferenceInt(id, processCountKey, processCount);
				// A closed panel only stores the count; it is sent when the panel is opened through
				// setItemClosed.
				if (!closed) { // Open panel should send update
					sendProcessCount(processCount);
				}
			}
		});
		alert.setNegativeButton(context.getString(R.string.computer_activity_process_dialog_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
		return true;
	}

	@Override
	public void remove() {
		// Each row is removed and the map emptied, so later removeChild or setSensor calls find
		// nothing.
		for (Object obj : rowsByName.values()) {
			ProcessRow row = (ProcessRow) obj;
			row.remove();
		}
		rowsByName.clear();
	}

	@Override
	public void setItemClosed(String path, boolean closed) {
		// 0 while closed, the chosen count while open, then forward to the parent listener.
		sendProcessCount(closed ? 0 : processCount);
		// The forward uses the listener saved in the constructor, since callback now points at
		// this panel.
		parentListener.setItemClosed(path, closed);
	}
}
