package com.bravetor.rsm.computeractivity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.db.DatabaseHelper;
import app.monitor.ConnectionPrompts;
import app.monitor.RemoteConnection;
import app.monitor.Sensor;
import app.monitor.SensorNode;

import com.bravetor.rsm.R;
import com.bravetor.rsm.Server;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The computer screen: connects to one server and shows its hardware tree as cards, with the
 * graph panel on top. Started with the server's database id in EXTRA_SERVER_ID.
 */
public class ComputerActivity extends AppCompatActivity implements RemoteConnection.Listener, ItemVisibilityListener, PanelHost {

	public static final String EXTRA_SERVER_ID = "serverId";

	// Node types of the cards the server names by type (see the server's type table).
	static final int TYPE_CPU = 2;
	static final int TYPE_MEMORY = 3;
	static final int TYPE_NETWORK = 102;
	static final int TYPE_DRIVES = 110;
	static final int TYPE_HDD_SMART = 111;
	static final int TYPE_HDD_IO = 112;
	static final int TYPE_PROCESSES = 113;

	private Server server;
	private RemoteConnection connection;
	private ComputerGraphPanel graph;
	private TextView statusView;
	private LinearLayout hardwareContainer;
	private Hashtable<String, HardwareItem> items = new Hashtable<>();
	private Hashtable<String, Sensor> values = new Hashtable<>();
	private ArrayList<SensorRow> sensorRows = new ArrayList<>();
	private ArrayList<AlertDialog> dialogs = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.computer_activity);
		server = Server.findById(getIntent().getLongExtra(EXTRA_SERVER_ID, -1));
		setTitle(server.name);
		Dimens.rowMinimumHeight = (int) (24 * getResources().getDisplayMetrics().density);
		statusView = (TextView) findViewById(R.id.computer_status);
		hardwareContainer = (LinearLayout) findViewById(R.id.computer_hardware);
		connection = new RemoteConnection(server, this);
		graph = new ComputerGraphPanel(this, server.id, this);
		LinearLayout graphs = (LinearLayout) findViewById(R.id.computer_graphs);
		graphs.addView(graph.getTable());
		graphs.addView(graph.getView());
	}

	@Override
	protected void onResume() {
		super.onResume();
		statusView.setText(R.string.computer_status_connecting);
		connection.connect(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (AlertDialog dialog : dialogs) {
			dialog.dismiss();
		}
		dialogs.clear();
		connection.disconnect();
	}

	private void showStatus(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				statusView.setText(text);
			}
		});
	}

	/*
	 * RemoteConnection.Listener
	 */
	@Override
	public String requestPassword(RemoteConnection connection) {
		return ConnectionPrompts.requestPassword(this, server, dialogs);
	}

	@Override
	public boolean checkTrust(RemoteConnection connection, X509Certificate[] certificates, String authType) {
		return ConnectionPrompts.checkTrust(this, certificates, dialogs);
	}

	@Override
	public void onConnected(RemoteConnection connection) {
		showStatus(getString(R.string.computer_status_connected));
	}

	@Override
	public void onVersionMismatch(RemoteConnection connection, int expectedVersion, int version) {
		showStatus(getString(R.string.computer_status_version, version, expectedVersion));
	}

	@Override
	public void onRetry(RemoteConnection connection, int attempt, boolean handshakeFailed) {
		// A negative attempt means the server has too many connections.
		if (attempt < 0) {
			showStatus(getString(R.string.computer_status_too_many, -attempt));
		} else {
			showStatus(getString(handshakeFailed ? R.string.computer_status_handshake : R.string.computer_status_retry, attempt));
		}
	}

	@Override
	public void onConnectionState(RemoteConnection connection, boolean rejected) {
		showStatus(getString(rejected ? R.string.computer_status_rejected : R.string.computer_status_disconnected));
	}

	@Override
	public void onNodesReceived(RemoteConnection connection, List<SensorNode> nodes) {
		// Parents come before their children.
		for (SensorNode node : nodes) {
			if (items.containsKey(node.path)) {
				continue;
			}
			HardwareItem parent = items.get(node.parentPath);
			HardwareItem item;
			if (parent instanceof NetworkPanel) {
				item = new NetworkRow(this, server.id, node);
			} else if (parent instanceof DrivePanel) {
				item = new DriveRow(this, server.id, node);
			} else if (parent instanceof ProcessListPanel) {
				item = new ProcessRow(this, server.id, node);
			} else if (parent instanceof HddSmartPanel) {
				item = new HddSmartItem(this, server.id, this, node);
			} else {
				boolean closed = DatabaseHelper.isHardwareClosed(server.id, node.path);
				switch (node.type) {
				case 1024:
				case 1025:
				case 1026:
				case 1027:
				case 1028:
					item = new ManufacturerHardwareView(this, server.id, this, node, closed);
					break;
				case TYPE_CPU:
					item = new CpuPanel(this, server.id, this, node, closed);
					break;
				case TYPE_MEMORY:
					item = new MemoryPanel(this, server.id, this, node, closed);
					break;
				case TYPE_NETWORK:
					item = new NetworkPanel(this, server.id, this, node, closed);
					break;
				case TYPE_DRIVES:
					item = new DrivePanel(this, server.id, this, node, closed);
					break;
				case TYPE_HDD_SMART:
					item = new HddSmartPanel(this, server.id, this, node, closed);
					break;
				case TYPE_HDD_IO:
					item = new HddIoPanel(this, server.id, this, node);
					break;
				case TYPE_PROCESSES:
					item = new ProcessListPanel(this, server.id, this, node, closed);
					break;
				default:
					item = new SensorListPanel(this, server.id, this, node, closed);
				}
			}
			items.put(node.path, item);
			if (parent != null) {
				parent.addChild(item);
			} else {
				hardwareContainer.addView(item.getView());
			}
		}
	}

	@Override
	public void onValuesReceived(RemoteConnection connection, List<Sensor> values) {
		for (Sensor value : values) {
			connection.registerValue(value);
			// After a reconnection the server defines the values already shown again.
			if (this.values.put(value.path, value) != null) {
				continue;
			}
			HardwareItem item = items.get(value.parentPath);
			if (item instanceof SensorListPanel || item instanceof ManufacturerHardwareView) {
				SensorRow row = new SensorRow(this, value);
				sensorRows.add(row);
				item.addSensorRow(row);
			} else if (item != null) {
				item.setSensor(value);
			}
			graph.addSensorValue(value);
		}
	}

	@Override
	public void onUpdateRequired(RemoteConnection connection) {
		for (HardwareItem item : items.values()) {
			item.update();
		}
		for (SensorRow row : sensorRows) {
			row.refresh();
		}
		graph.reset();
	}

	@Override
	public void onValueRemoved(RemoteConnection connection, String path) {
		// A value was removed.
		Sensor value = values.remove(path);
		if (value == null) {
			return;
		}
		connection.unregisterValue(value);
		for (int i = sensorRows.size() - 1; i >= 0; i--) {
			if (sensorRows.get(i).sensor == value) {
				sensorRows.remove(i);
			}
		}
		HardwareItem item = items.get(value.parentPath);
		if (item != null) {
			item.clearSensor(path);
		}
		graph.removeSample(path);
	}

	@Override
	public void onNodeRemoved(RemoteConnection connection, String path) {
		HardwareItem item = items.remove(path);
		if (item == null) {
			return;
		}
		HardwareItem parent = items.get(item.getNode().parentPath);
		if (parent != null) {
			parent.removeChild(path);
		} else {
			item.remove();
			hardwareContainer.removeView(item.getView());
		}
	}

	/*
	 * ItemVisibilityListener: a card's header was tapped.
	 */
	@Override
	public void setItemClosed(String path, boolean closed) {
		if (closed) {
			DatabaseHelper.addClosedHardware(server.id, path);
		} else {
			DatabaseHelper.removeClosedHardware(server.id, path);
		}
	}

	/*
	 * PanelHost
	 */
	@Override
	public void showDialog(AlertDialog dialog) {
		dialogs.add(dialog);
	}

	@Override
	public void onChanged() {
		graph.getView().requestLayout();
	}
}
