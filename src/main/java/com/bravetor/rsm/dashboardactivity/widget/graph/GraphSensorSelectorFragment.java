/*
 * Edits one sensor list of a graph widget: its sensor type and its chosen sensors. loadSettings
 * fills sensorType and selectedEntries from the settings object. The views are then built around
 * them: a spinner over SensorTypes.sensorCodes, an add button that opens SensorSelectFragment for
 * the current type, and a GraphSensorSelectorList that receives the same selectedEntries list. A
 * type change, a sensor pick and save() all call saveSettings, which rebuilds the settings object
 * and saves the widget. Sensor tree events are passed to the sensor picker while it is open, and
 * dismissing this dialog calls the listener's attach.
 */
package com.bravetor.rsm.dashboardactivity.widget.graph;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.bravetor.rsm.AppTools;
import app.monitor.RemoteConnection;
import app.monitor.FragmentAttacher;
import com.bravetor.rsm.R;
import app.monitor.Sensor;
import app.monitor.SensorTypes;
import com.bravetor.rsm.dashboardactivity.WidgetConfig;
import com.bravetor.rsm.dashboardactivity.AppEventListener;
import com.bravetor.rsm.dashboardactivity.SensorSelectDialog;
import com.bravetor.rsm.dashboardactivity.SensorSelectFragment;
import com.bravetor.rsm.dashboardactivity.widget.ColorPalette;
import com.bravetor.rsm.dashboardactivity.widget.SensorItem;
import com.bravetor.rsm.dashboardactivity.widget.Widget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits one sensor list: its sensor type and the chosen entries. It works on a JSON object owned
 * by widget.config, and every change is written back and saved immediately.
 */
public class GraphSensorSelectorFragment
    extends DialogFragment
    implements SensorSelectDialog.SensorSelectListener, AppEventListener {

    /**
     * Handed to the sensor picker that the add button opens.
     */
    private List<RemoteConnection> connections = new ArrayList<RemoteConnection>();
    /**
     * The list object inside widget.config; it is edited directly, not copied.
     */
    private JSONObject settings;
    private FragmentAttacher listener;
    /**
     * Not null from the moment the add button opens the picker until onClosed clears it.
     */
    private SensorSelectFragment selectorDialog;
    /**
     * sensorType is a SensorTypes code. sensorTypeIndex is that value's position in
     * SensorTypes.sensorCodes, which is also the spinner position.
     */
    private int sensorType = 0;
    private int sensorTypeIndex = 0;
    private WidgetConfig widget;
    /**
     * Shared with sensorList; its order is the order written to the "sensors" array, and the next
     * entry's color depends on its size.
     */
    private List<SensorItem> selectedEntries = new ArrayList<SensorItem>();
    private Widget.WidgetHost widgetHost;
    private GraphSensorSelectorList sensorList;

    /**
     * settings stays null with this factory, so onCreate dismisses the fragment.
     */
    public static GraphSensorSelectorFragment newInstance() {

        GraphSensorSelectorFragment f = new GraphSensorSelectorFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    /**
     * settings must be the object stored inside widget.config, or the saves here will not
     * persist.
     */
    public static GraphSensorSelectorFragment newInstance(FragmentAttacher listener, Widget.WidgetHost widgetHost, List<RemoteConnection> connections, JSONObject settings, WidgetConfig widget) {

        GraphSensorSelectorFragment f = newInstance();

        f.connections = connections;
        f.settings = settings;
        f.widgetHost = widgetHost;
        f.listener = listener;
        f.widget = widget;

        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system without the objects its caller hands in.
        if (settings == null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Fills the width on normal screens and wraps it on large ones; the height fills the screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (AppTools.largeScreen) {
                width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Tells the opener, such as GraphConfigFragment, to drop its reference to this dialog.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.attach(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Fills sensorType and selectedEntries before the spinner and the list are built from
        // them.
        loadSettings(settings);

        View v = inflater.inflate(R.layout.dashboard_widget_graph_edit_sensor_list, container, false);

        v.findViewById(R.id.dashboard_widget_graph_button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        View border = v.findViewById(R.id.dashboard_widget_graph_sensor_type_list_border);
        border.setBackgroundResource(R.drawable.generic_grey_border);
        final Spinner spinner = v.findViewById(R.id.dashboard_widget_graph_sensor_type_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        // Adds the labels in sensorCodes order and finds the stored type's position; if no code
        // matches, sensorTypeIndex keeps its previous value, 0 at first, while sensorType keeps
        // the stored code.
        for (int i = 0; i < SensorTypes.sensorCodes.length; i++) {
            adapter.add(getString(SensorTypes.typeNameRes(SensorTypes.sensorCodes[i])));
            if (this.sensorType == SensorTypes.sensorCodes[i]) {
                this.sensorTypeIndex = i;
            }
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The spinner also reports its first selection; that selection equals sensorTypeIndex, so
        // the check below returns without saving.
        spinner.setSelection(this.sensorTypeIndex);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View ignore, final int selection, long id) {
                final int sensorType = SensorTypes.sensorCodes[selection];
                if (GraphSensorSelectorFragment.this.sensorTypeIndex == selection) {
                    return;
                }
                // The chosen sensors belong to the old type, so a type change with entries present
                // asks before clearing them.
                if (GraphSensorSelectorFragment.this.selectedEntries.size() > 0) {
                    new AlertDialog.Builder(GraphSensorSelectorFragment.this.getActivity())
                            .setTitle(R.string.dashboard_widget_graph_sensor_type_change_title)
                            .setMessage(R.string.dashboard_widget_graph_sensor_type_change_message)
                            .setPositiveButton(R.string.dashboard_widget_graph_sensor_type_change_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming clears the entries, redraws the list, adopts the
                                    // new type and saves, which leaves an empty "sensors" array
                                    // under the new type.
                                    dialog.dismiss();
                                    GraphSensorSelectorFragment.this.selectedEntries.clear();
                                    sensorList.refresh();
                                    GraphSensorSelectorFragment.this.sensorType = sensorType;
                                    GraphSensorSelectorFragment.this.sensorTypeIndex = selection;
                                    saveSettings(settings);
                                }
                            })
                            .setNegativeButton(R.string.dashboard_widget_graph_sensor_type_change_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Moves the spinner back; the selection it reports matches
                                    // sensorTypeIndex and returns early.
                                    spinner.setSelection(GraphSensorSelectorFragment.this.sensorTypeIndex);
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Back or an outside touch also keeps the unchanged type.
                                    spinner.setSelection(GraphSensorSelectorFragment.this.sensorTypeIndex);
                                }
                            }).show();
                } else {
                    // With no entries to lose, the new type is adopted and saved at once.
                    GraphSensorSelectorFragment.this.sensorType = sensorType;
                    GraphSensorSelectorFragment.this.sensorTypeIndex = selection;
                    saveSettings(settings);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        View add = v.findViewById(R.id.dashboard_widget_graph_add_widget);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker offers only the codes SensorTypes.codesFor gives for the current
                // type, and reports back to onSensorPicked and onClosed here.
                selectorDialog = SensorSelectFragment.newInstance(SensorTypes.codesFor(sensorType), connections, GraphSensorSelectorFragment.this);
                selectorDialog.show(widgetHost.getHostFragmentManager(), "dialog");
            }
        });

        sensorList = v.findViewById(R.id.dashboard_widget_graph_sensor_list);
        // The list gets the same selectedEntries object, so changes made by either side are seen
        // by the other.
        sensorList.setup(selectedEntries, v.findViewById(R.id.dashboard_widget_graph_delete_widget), this);

        return v;
    }

    @Override
    public void onSensorPicked(RemoteConnection c, Sensor sensor) {
        // Appends the entry, saves it, and only then redraws the list.
        addSensorEntry(c, sensor);
        saveSettings(settings);
        sensorList.refresh();
    }

    @Override
    public void onClosed() {
        // Stops passing sensor tree events to the closed picker.
        selectorDialog = null;
    }

    /**
     * A missing "type" keeps sensorType at its current value, 0 at first; entries are appended to
     * selectedEntries, which is not cleared first.
     */
    private void loadSettings(JSONObject settings) {
        try {
            sensorType = settings.getInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // This throws when "sensors" is missing, which lands in the outer catch and leaves
            // selectedEntries empty.
            JSONArray sensorsArray = settings.getJSONArray("sensors");
            if (sensorsArray == null) {
                sensorsArray = new JSONArray();
                settings.put("sensors", sensorsArray);
            }
            for (int i = 0; i < sensorsArray.length(); i++) {
                JSONObject sensorSettings = (JSONObject) sensorsArray.get(i);
                // An entry missing its name, id or color is skipped while the other entries still
                // load.
                try {
                    SensorItem entry = new SensorItem();
                    entry.name = sensorSettings.getString("name");
                    entry.setLongId(sensorSettings.getString("id"));
                    entry.color = sensorSettings.getInt("color");
                    selectedEntries.add(entry);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addSensorEntry(RemoteConnection c, Sensor sensor) {
        SensorItem entry = new SensorItem();
        // For example, a connection named "Server" and a sensor named "CPU" give "Server: CPU".
        entry.name = c.getSettings().name + ": " + sensor.name;
        entry.setLongId(sensor.path);
        // The color is picked from the count before adding, so the third entry gets colorAt(2).
        entry.color = ColorPalette.colorAt(selectedEntries.size());
        selectedEntries.add(entry);
    }

    /**
     * Saves with the stored settings object, for callers outside this class.
     */
    void save() {
        saveSettings(settings);
    }

    /**
     * Rebuilds "sensors" entirely from selectedEntries, so removed entries vanish from storage. It
     * then saves the whole widget.
     */
    private void saveSettings(JSONObject settings) {
        try {
            // If this put fails, the sensors are still rebuilt and the widget is still saved.
            settings.put("type", sensorType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray sensorsArray = new JSONArray();
        for (SensorItem entry : selectedEntries) {
            try {
                // An entry whose put fails is left out of the new array; the others are kept.
                JSONObject sensorSettings = new JSONObject();
                sensorSettings.put("name", entry.name);
                sensorSettings.put("id", entry.getLongId());
                sensorSettings.put("color", entry.color);
                sensorsArray.put(sensorSettings);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            settings.put("sensors", sensorsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Persists the whole widget, since settings is part of widget.config.
        widget.save();
    }

    @Override
    public void onGroupsAdded(RemoteConnection computer, List folders) {
        // Each event is passed on only while the picker is open; otherwise it is dropped.
        if (selectorDialog != null) {
            selectorDialog.addFolders(computer, folders);
        }
    }

    @Override
    public void onSensorsAdded(RemoteConnection computer, List infos) {
        if (selectorDialog != null) {
            selectorDialog.addSensors(computer, infos);
        }
    }

    @Override
    public void onNodeRemoved(RemoteConnection computer, String name) {
        if (selectorDialog != null) {
            selectorDialog.removeNode(computer, name);
        }
    }

    @Override
    public void onSensorRemoved(RemoteConnection computer, String id) {
        if (selectorDialog != null) {
            selectorDialog.removeSensor(computer, id);
        }
    }
}
