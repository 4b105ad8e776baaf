package com.bravetor.rsm.dashboardactivity.widget.graph;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.bravetor.rsm.AppSettings;
import com.bravetor.rsm.Computer;
import com.bravetor.rsm.DialogDismissListener;
import com.bravetor.rsm.R;
import com.bravetor.rsm.SensorFolder;
import com.bravetor.rsm.SensorInfo;
import com.bravetor.rsm.SensorType;
import com.bravetor.rsm.dashboardactivity.DashboardData;
import com.bravetor.rsm.dashboardactivity.SensorListener;
import com.bravetor.rsm.dashboardactivity.SensorSelectFragment;
import com.bravetor.rsm.dashboardactivity.widget.SensorColors;
import com.bravetor.rsm.dashboardactivity.widget.SensorEntry;
import com.bravetor.rsm.dashboardactivity.widget.Widget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits one sensor list: its sensor type and the chosen entries. It works on a JSON object owned
 * by dashboard.settings, and every change is written back and saved immediately.
 */
public class GraphSensorSelectorFragment
    extends DialogFragment
    implements SensorSelectFragment.SelectionListener, SensorListener {

    private List<Computer> sensors = new ArrayList<Computer>();
    private JSONObject settings;
    private DialogDismissListener listener;
    private SensorSelectFragment selectorDialog;
    /**
     * sensorType is a SensorType value. sensorTypeIndex is that value's position in
     * SensorType.TYPES, which is also the spinner position.
     */
    private int sensorType = 0;
    private int sensorTypeIndex = 0;
    private DashboardData dashboard;
    /**
     * Order matters: an entry's color comes from its position when it was added.
     */
    private List<SensorEntry> selectedEntries = new ArrayList<SensorEntry>();
    private Widget.WidgetHost widgetHost;
    private GraphSensorSelectorList sensorList;

    public static GraphSensorSelectorFragment newInstance() {

        GraphSensorSelectorFragment f = new GraphSensorSelectorFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    /**
     * settings must be the object stored inside dashboard.settings, or the saves here will not
     * persist.
     */
    public static GraphSensorSelectorFragment newInstance(DialogDismissListener listener, Widget.WidgetHost widgetHost, List<Computer> sensors, JSONObject settings, DashboardData dashboard) {

        GraphSensorSelectorFragment f = newInstance();

        f.sensors = sensors;
        f.settings = settings;
        f.widgetHost = widgetHost;
        f.listener = listener;
        f.dashboard = dashboard;

        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (AppSettings.isTablet) {
                width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onDialogDismissed(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Runs first so sensorType is known when the spinner index is computed below.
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
        final Spinner spinner = (Spinner) v.findViewById(R.id.dashboard_widget_graph_sensor_type_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        for (int i = 0; i < SensorType.TYPES.length; i++) {
            adapter.add(getString(SensorType.labelResId(SensorType.TYPES[i])));
            if (this.sensorType == SensorType.TYPES[i]) {
                this.sensorTypeIndex = i;
            }
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);        spinner.setAdapter(adapter);
        // Set before the listener is attached. The spinner may still report this initial position
        // once, and the equal-index check below ignores that report.
        spinner.setSelection(this.sensorTypeIndex);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View ignore, final int selection, long id) {
                final int sensorType = SensorType.TYPES[selection];
                // Also absorbs the callback from restoring the old position after a cancelled type
                // change.
                if (GraphSensorSelectorFragment.this.sensorTypeIndex == selection) {
                    return;
                }
                // Existing entries belong to the old type. Changing the type discards them, so ask
                // first. With no entries, switch directly.
                if (GraphSensorSelectorFragment.this.selectedEntries.size() > 0) {
                    new AlertDialog.Builder(GraphSensorSelectorFragment.this.getActivity())
                            .setTitle(R.string.dashboard_widget_graph_sensor_type_change_title)
                            .setMessage(R.string.dashboard_widget_graph_sensor_type_change_message)
                            .setPositiveButton(R.string.dashboard_widget_graph_sensor_type_change_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Entries are cleared and the list refreshed before the new
                                    // type is recorded and saved.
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
                                    // Puts the spinner back on the unchanged type.
                                    spinner.setSelection(GraphSensorSelectorFragment.this.sensorTypeIndex);
                                }
                            }).show();
                } else {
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
                // The picker offers only folders matching the current sensor type.
                selectorDialog = SensorSelectFragment.newInstance(SensorType.foldersFor(sensorType), sensors, GraphSensorSelectorFragment.this);
                selectorDialog.show(widgetHost.fragmentManager(), "dialog");
            }
        });

        sensorList = (GraphSensorSelectorList) v.findViewById(R.id.dashboard_widget_graph_sensor_list);
        // The list receives this same entries collection, so its changes are visible here.
        sensorList.setup(selectedEntries, v.findViewById(R.id.dashboard_widget_graph_delete_widget), this);

        return v;
    }

    @Override
    public void onSensorPicked(Computer c, SensorInfo sensor) {
        addSensorEntry(c, sensor);
        // Saved right away because there is no separate confirm step.
        saveSettings(settings);
        sensorList.refresh();
    }

    @Override
    public void onDismissed() {
        selectorDialog = null;
    }

    private void loadSettings(JSONObject settings) {
        try {
            // A missing "type" leaves sensorType at its current value, 0 for a new list.
            sensorType = settings.getInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // A missing "sensors" key throws here, leaving the list empty.
            JSONArray sensorsArray = settings.getJSONArray("sensors");
            if (sensorsArray == null) {
                sensorsArray = new JSONArray();
                settings.put("sensors", sensorsArray);
            }
            for (int i = 0; i < sensorsArray.length(); i++) {
                JSONObject sensorSettings = (JSONObject) sensorsArray.get(i);
                // An entry lacking name, id or color is skipped alone. The rest still load.
                try {
                    SensorEntry entry = new SensorEntry();
                    entry.name = sensorSettings.getString("name");
                    entry.id = sensorSettings.getString("id");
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

    private void addSensorEntry(Computer c, SensorInfo sensor) {
        SensorEntry entry = new SensorEntry();
        // Prefixed with the computer name, for example system "PC1" and sensor "CPU" give "PC1:
        // CPU".
        entry.name = c.getSystem().name + ": " + sensor.name;
        entry.id = sensor.id;
        // The color is picked from the count before adding, so the third entry gets colorFor(2).
        entry.color = SensorColors.colorFor(selectedEntries.size());
        selectedEntries.add(entry);
    }

    void refreshSettings() {
        saveSettings(settings);
    }

    /**
     * Rebuilds "sensors" entirely from selectedEntries, so removed entries vanish from storage. It
     * then saves the whole dashboard.
     */
    private void saveSettings(JSONObject settings) {
        try {
            settings.put("type", sensorType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray sensorsArray = new JSONArray();
        for (SensorEntry entry : selectedEntries) {
            try {
                JSONObject sensorSettings = new JSONObject();
                sensorSettings.put("name", entry.name);
                sensorSettings.put("id", entry.id);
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
        dashboard.save();
    }

    @Override
    public void onReadingsLoaded(Computer computer, List<SensorFolder> folders) {
        // Callbacks that arrive while no sensor picker is open are dropped.
        if (selectorDialog != null) {
            selectorDialog.onReadingsLoaded(computer, folders);
        }
    }

    @Override
    public void onInfosLoaded(Computer computer, List<SensorInfo> infos) {
        if (selectorDialog != null) {
            selectorDialog.onInfosLoaded(computer, infos);
        }
    }

    @Override
    public void onNameLoaded(Computer computer, String name) {
        if (selectorDialog != null) {
            selectorDialog.onNameLoaded(computer, name);
        }
    }

    @Override
    public void onIdLoaded(Computer computer, String id) {
        if (selectorDialog != null) {
            selectorDialog.onIdLoaded(computer, id);
        }
    }
}
