/*
 * Edits a graph widget's JSON config in a dialog: the graph's sensor type and the sensors it
 * plots, each with a name, id and color. create() hands in the config object, the widget that
 * persists it, the connections and the host. onCreateView reads the config into type and
 * selectedSensors, and each type change or sensor pick writes them back through saveConfig, which
 * ends in widget.save(). While a SensorSelectDialog is open, the connection events this class
 * receives are passed on to it, and onClosed drops that reference. On dismissal the fragment is
 * handed to the FragmentAttacher given at creation.
 */
package com.bravetor.rsm.dashboardactivity.widget.graph;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;
import com.bravetor.rsm.dashboardactivity.AppEventListener;
import com.bravetor.rsm.dashboardactivity.SensorSelectDialog;
import com.bravetor.rsm.dashboardactivity.WidgetConfig;
import com.bravetor.rsm.dashboardactivity.widget.ColorPalette;
import com.bravetor.rsm.dashboardactivity.widget.SensorItem;
import com.bravetor.rsm.dashboardactivity.widget.Widget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.monitor.FragmentAttacher;
import app.monitor.RemoteConnection;
import app.monitor.Sensor;
import app.monitor.SensorTypes;

public class GraphEditDialog extends DialogFragment implements AppEventListener, SensorSelectDialog.SensorSelectListener {

	/**
	 * Supplies the FragmentManager that the sensor picker is shown on.
	 */
	private Widget.WidgetHost host;
	private GraphSensorSelectorList sensorList;
	/**
	 * Remote connections handed to the sensor picker to browse.
	 */
	private List connections = new ArrayList();
	/**
	 * Sensor type code of the graph, read from config "type" and written back on save; it also
	 * limits which sensor codes the picker offers, through SensorTypes.codesFor.
	 */
	private int type = 0;
	/**
	 * Spinner position whose entry in SensorTypes.sensorCodes equals type, left at 0 if no code
	 * matches; the spinner returns to it when a type change is cancelled.
	 */
	private int selectedIndex = 0;
	/**
	 * SensorItem entries being edited, from which saveConfig rebuilds the "sensors" array.
	 */
	private List selectedSensors = new ArrayList();
	/**
	 * Open sensor picker or null; set when the add button opens one and cleared by onClosed.
	 */
	private SensorSelectDialog sensorDialog;
	private FragmentAttacher listener;
	/**
	 * Edited in place; when it is still null in onCreate the dialog dismisses itself.
	 */
	private JSONObject config;
	private WidgetConfig widget;

	/**
	 * Attaches an empty argument Bundle, so nothing the dialog needs is kept in its arguments;
	 * create sets those objects.
	 */
	public static GraphEditDialog newInstance() {
		GraphEditDialog dialog = new GraphEditDialog();
		Bundle args = new Bundle();
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Dialogs should come from here, since onCreate dismisses one whose config was never set.
	 */
	public static GraphEditDialog create(FragmentAttacher listener, Widget.WidgetHost host, List connections, JSONObject config, WidgetConfig widget) {
		GraphEditDialog dialog = newInstance();
		dialog.connections = connections;
		dialog.config = config;
		dialog.host = host;
		dialog.listener = listener;
		dialog.widget = widget;
		return dialog;
	}

	/**
	 * Labels the picked sensor with the connection's name and the sensor's name and keys it by
	 * sensor.path. Its color is the palette entry at the current list size, so with two sensors
	 * already listed the new one gets ColorPalette.colorAt(2).
	 */
	private void addSensor(RemoteConnection remote, Sensor sensor) {
		SensorItem item = new SensorItem();
		item.name = remote.getSettings().name + ": " + sensor.name;
		item.setLongId(sensor.path);
		item.color = ColorPalette.colorAt(selectedSensors.size());
		selectedSensors.add(item);
	}

	/**
	 * Fills type and selectedSensors from config, appending to the list. A missing or non-integer
	 * "type" leaves type unchanged, and a sensor entry lacking name, id or color is skipped while
	 * the rest still load.
	 */
	private void loadConfig(JSONObject config) {
		try {
			type = config.getInt("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			JSONArray sensors = config.getJSONArray("sensors");
			if(sensors == null) {
				sensors = new JSONArray();
				config.put("sensors", sensors);
			}
			for (int i = 0; i < sensors.length(); i++) {
				JSONObject sensorJson = (JSONObject) sensors.get(i);
				try {
					SensorItem item = new SensorItem();
					item.name = sensorJson.getString("name");
					item.setLongId(sensorJson.getString("id"));
					item.color = sensorJson.getInt("color");
					selectedSensors.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets other classes in this package write the current state into config and save the widget.
	 */
	void save() {
		saveConfig(config);
	}

	/**
	 * Rebuilds the whole "sensors" array from selectedSensors, replacing the stored one, then saves
	 * the widget with its config (widget.save()). A sensor whose put fails is left out.
	 */
	private void saveConfig(JSONObject config) {
		try {
			config.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONArray sensors = new JSONArray();
		for (Object o : selectedSensors) {
			SensorItem item = (SensorItem) o;
			try {
					JSONObject sensorJson = new JSONObject();
					sensorJson.put("name", item.name);
					sensorJson.put("id", item.getLongId());
					sensorJson.put("color", item.color);
					sensors.put(sensorJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		try {
			config.put("sensors", sensors);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		widget.save();
	}

	/**
	 * These four connection events reach the open picker only, which keeps its sensor tree in step
	 * with the remotes; with no picker open they are dropped.
	 */
	@Override
	public void onSensorRemoved(RemoteConnection remote, String sensorId) {
		if (sensorDialog != null) {
			sensorDialog.onSensorRemoved(remote, sensorId);
		}
	}

	@Override
	public void onGroupsAdded(RemoteConnection changedRemote, List nodes) {
		if (sensorDialog != null) {
			sensorDialog.onGroupsAdded(changedRemote, nodes);
		}
	}

	@Override
	public void onSensorsAdded(RemoteConnection changedRemote, List values) {
		if (sensorDialog != null) {
			sensorDialog.onSensorsAdded(changedRemote, values);
		}
	}

	@Override
	public void onNodeRemoved(RemoteConnection changedRemote, String oldId) {
		if (sensorDialog != null) {
			sensorDialog.removeNode(changedRemote, oldId);
		}
	}

	/**
	 * Runs when the picker closes, so later events no longer reach it.
	 */
	@Override
	public void onClosed() {
		sensorDialog = null;
	}

	/**
	 * The picked sensor is saved at once, then the list is refreshed so it shows the new entry.
	 */
	@Override
	public void onSensorPicked(RemoteConnection remote, Sensor sensor) {
		addSensor(remote, sensor);
		saveConfig(config);
		sensorList.refresh();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system without the objects its caller hands in.
		if (config == null) dismissAllowingStateLoss();
	}

	/**
	 * Loads the config before building the views so the spinner can preselect the stored type and
	 * the list starts with the stored sensors.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		loadConfig(config);
		View rootView = inflater.inflate(R.layout.dashboard_widget_graph_edit_sensor_list, container, false);
		rootView.findViewById(R.id.dashboard_widget_graph_button_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		View graphsTypesBorder = rootView.findViewById(R.id.dashboard_widget_graph_sensor_type_list_border);
		graphsTypesBorder.setBackgroundResource(R.drawable.generic_grey_border);

		final Spinner graphsTypes = rootView.findViewById(R.id.dashboard_widget_graph_sensor_type_list);
		ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item);

		// Adds one name per code in SensorTypes.sensorCodes, in that order, so a spinner position
		// maps straight back to a code; the position of the stored type is remembered.
		for (int i = 0; i < SensorTypes.sensorCodes.length; i++) {
			adapter.add(getString(SensorTypes.typeNameRes(SensorTypes.sensorCodes[i])));
			if (type == SensorTypes.sensorCodes[i]) {
				selectedIndex = i;
			}
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		graphsTypes.setAdapter(adapter);
		// Preselects the stored type; when the spinner reports this same position, the check in
		// onItemSelected returns at once.
		graphsTypes.setSelection(selectedIndex);
		graphsTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View view, final int position, long id) {
				final int code = SensorTypes.sensorCodes[position];
				if (selectedIndex == position) { // Reselecting same one. Nothing changed
					return;
				}

				// Existing sensors belong to the old type, so the user must confirm before they
				// are cleared. On the cancel button, back or an outside touch the spinner goes
				// back to the previous index, and type stays unchanged.
				if (selectedSensors.size() > 0) {
					new AlertDialog.Builder(getActivity()).setTitle(R.string.dashboard_widget_graph_sensor_type_change_title)
							.setMessage(R.string.dashboard_widget_graph_sensor_type_change_message)
							.setPositiveButton(R.string.dashboard_widget_graph_sensor_type_change_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// On confirm the old sensors are dropped before the new type
									// and index are stored and saved, so the saved config keeps no
									// sensors of the old type.
									dialog.dismiss();
									selectedSensors.clear();
									sensorList.refresh();
									type = code;
									selectedIndex = position;
									saveConfig(config);
								}
							}).setNegativeButton(R.string.dashboard_widget_graph_sensor_type_change_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									graphsTypes.setSelection(selectedIndex);
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									graphsTypes.setSelection(selectedIndex);
								}
							}).show();
					return;
				}
				// With no sensors listed the type changes without asking.
				type = code;
				selectedIndex = position;
				saveConfig(config);
			}

			@Override
			public void onNothingSelected(AdapterView parent) {

			}
		});

		rootView.findViewById(R.id.dashboard_widget_graph_add_widget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The picker lists only sensors of the codes SensorTypes.codesFor(type) returns,
				// and reports back to this dialog.
				sensorDialog = SensorSelectDialog.create(SensorTypes.codesFor(type), connections, GraphEditDialog.this);
				sensorDialog.show(host.getHostFragmentManager(), "dialog");
			}
		});

		sensorList = rootView.findViewById(R.id.dashboard_widget_graph_sensor_list);
		// The list gets selectedSensors, the delete button and this dialog; each change made to
		// selectedSensors here is followed by sensorList.refresh().
		sensorList.setup(selectedSensors, rootView.findViewById(R.id.dashboard_widget_graph_delete_widget), this);

		return rootView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Hands this fragment to the FragmentAttacher given in create, when there is one.
		if (listener != null) {
			listener.attach(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// With AppTools.largeScreen set the dialog wraps its content; otherwise it fills the
			// width. Height always fills.
			int width = AppTools.largeScreen ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
			int height = LayoutParams.MATCH_PARENT;
			dialog.getWindow().setLayout(width, height);
		}
	}
}
