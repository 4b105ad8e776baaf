/*
 * Shows a dialog for editing one dashboard widget's configuration: its title and an ordered,
 * draggable list of sensors, both stored in the widget's JSON config under "title" and "sensors".
 * The sensor list is read from that JSON into SensorItem objects for the list adapter, and edits
 * made here are written back through saveSensors() followed by widget.save(). Adding or editing a
 * sensor opens a SensorItemConfigFragment on the raw JSON entry; attach() then reloads the list
 * from JSON. The builder-style setters are only read in onCreateView() and in the sensor-dialog
 * calls, so they must be applied before the dialog is shown. Connection events arriving through
 * AppEventListener are forwarded to the sensor dialog while one is open.
 */
package com.bravetor.rsm.dashboardactivity.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;
import com.bravetor.rsm.dashboardactivity.AppEventListener;
import com.bravetor.rsm.dashboardactivity.WidgetConfig;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.monitor.FragmentAttacher;
import app.monitor.RemoteConnection;

/**
 * Acts as the adapter's item listener, as the FragmentAttacher given to sensor dialogs, and as an
 * app event sink.
 */
public class WidgetConfigFragment extends DialogFragment implements SensorListAdapter.ItemActionListener, FragmentAttacher, AppEventListener {

    /**
     * String resource id for the ringtone button label; it is only used when ringtoneListener is
     * set.
     */
    private int ringtoneTextRes;
    private RingtoneListener ringtoneListener;
    private Widget.WidgetHost host;
    private EditText titleInput;
    /**
     * Connection list handed on unchanged to each sensor dialog.
     */
    private List connections = new ArrayList();
    /**
     * Holds the JSON config that every load, save and delete works on; it is null when the system
     * recreates the fragment, and onCreate() checks for that.
     */
    private WidgetConfig widget;
    private DragListView dragList;
    private String title = "";
    /**
     * Receives this fragment in onDismiss().
     */
    private FragmentAttacher dismissListener;
    /**
     * -1 means no limit; with a value of 3 and three sensors, the add button is hidden.
     */
    private int maxSensors = -1;
    private FloatingActionButton deleteSensorButton;
    private FloatingActionButton addSensorButton;

    /**
     * Rebuilds the in-memory list from the JSON array in place, so the adapter that holds this
     * same list instance sees the new contents; an entry that throws JSONException is logged and
     * left out.
     */
    private void loadSensors() {
        sensors.clear();
        JSONArray jsonSensors = widget.config.optJSONArray("sensors");

        if (jsonSensors != null) {
            for (int i = 0; i < jsonSensors.length(); i++) {
                try {
                    JSONObject json = jsonSensors.getJSONObject(i);
                    SensorItem sensor = new SensorItem();
                    sensor.fromJson(json);
                    sensors.add(sensor);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Gives the fragment an empty arguments bundle; nothing is stored in it.
     */
    public static WidgetConfigFragment newInstance() {
        WidgetConfigFragment fragment = new WidgetConfigFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The collaborators are kept only in fields, not in the arguments, so they are gone after a
     * system recreation.
     */
    public static WidgetConfigFragment newInstance(FragmentAttacher dismissListener, Widget.WidgetHost host, List connections, WidgetConfig widget) {
        WidgetConfigFragment fragment = newInstance();
        fragment.connections = connections;
        fragment.widget = widget;
        fragment.host = host;
        fragment.dismissListener = dismissListener;
        return fragment;
    }

    /**
     * Replaces the whole "sensors" array with one built from the in-memory list, so list order
     * decides JSON order and removed items disappear. It reads titleInput, so it may only run
     * after onCreateView().
     */
    private void saveSensors() {
        JSONArray list = new JSONArray();

        for (int i = 0; i < sensors.size(); i++) {
            try {
                JSONObject object = new JSONObject();
                SensorItem sensor = sensors.get(i);
                object.put("name", sensor.name);
                object.put("idName", sensor.idName);
                object.put("longId", sensor.getLongId());
                object.put("type", sensor.type);
                object.put("color", sensor.color);
                object.put("format", sensor.format);

                // the stored limits depend on the value format
                switch (sensor.format) {
                    case 1:
                        object.put("min", sensor.minFloat);
                        object.put("max", sensor.maxFloat);
                        break;
                    case 2:
                        object.put("min", sensor.minInt);
                        object.put("max", sensor.maxInt);
                        break;
                    case 3:
                        object.put("min", sensor.minLong);
                        object.put("max", sensor.maxLong);
                        break;
                }


                object.put("minText", sensor.minText);
                object.put("maxText", sensor.maxText);
                object.put("minSizeType", sensor.minSizeType);
                object.put("maxSizeType", sensor.maxSizeType);
                object.put("minChecked", sensor.minChecked);
                object.put("maxChecked", sensor.maxChecked);

                list.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // The title from the input box is saved together with the sensors, so deleting or
            // reordering also stores a title that has been typed but not yet confirmed.
            widget.config.put("sensors", list);
            widget.config.put("title", titleInput.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        widget.save();

    }

    /**
     * Shared with SensorListAdapter as the same instance, which is why loadSensors() clears and
     * refills it instead of replacing it.
     */
    private ArrayList<SensorItem> sensors = new ArrayList<>();

    @Override
    public void onItemClicked(int position) {
        // The position indexes the JSON array directly, and the dialog gets that same JSONObject,
        // so it edits the stored entry in place.
        JSONArray sensors = widget.config.optJSONArray("sensors");
        if (sensors != null) {
            JSONObject sensor = sensors.optJSONObject(position);
            if (sensor != null) {

                // The dialog is kept so the item events below can be forwarded to it.
                sensorDialog = SensorItemConfigFragment.createFor(this, host, connections, sensor, widget)
                        .setSelectableSensors(selectableSensors)
                        .setColorEditable(colorEditable)
                        .setFullMode(fullMode)
                        .setLimitsEnabled(limitsEnabled);
                // Unlike the add path, an edit dialog cannot be dismissed with the back button.
                sensorDialog.setCancelable(false);
                sensorDialog.show(host.getHostFragmentManager(), "dialog");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system without the objects its caller hands in.
        if (widget == null) {
            dismissAllowingStateLoss();
        }
    }

    private void updateButtonVisibility() {

        // For example, maxSensors 4 with 4 sensors gives GONE; maxSensors -1 always gives VISIBLE.
        int visibility = maxSensors > -1 && sensors.size() >= maxSensors ? View.GONE : View.VISIBLE;
        addSensorButton.setVisibility(visibility);

        // The delete button appears as soon as any one item is checked.
        boolean visible = false;
        for (SensorItem item : sensors) {
            if (item.checked) {
                visible = true;
                break;
            }
        }
        deleteSensorButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public interface RingtoneListener {
        void onRingtoneClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dashboard_widget_config, container, false);
        Button ringtoneButton = view.findViewById(R.id.dashboard_widget_config_notification_choose_ringtone_button);

        // The ringtone option only shows if setRingtoneOption() was called before the view was
        // created; otherwise the button and its help text are hidden.
        if (ringtoneListener != null) {
            ringtoneButton.setText(ringtoneTextRes);
            ringtoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is checked again because it is read at click time, not when the
                    // listener is installed.
                    if (ringtoneListener != null) {
                        ringtoneListener.onRingtoneClick();
                    }
                }
            });
        } else {
            ringtoneButton.setVisibility(View.GONE);
            view.findViewById(R.id.dashboard_widget_config_notification_choose_ringtone_help).setVisibility(View.GONE);
        }

        addSensorButton = view.findViewById(R.id.dashboard_widget_config_add_sensor);
        addSensorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                JSONArray jsonArray = widget.config.optJSONArray("sensors");
                // A config without a "sensors" array gets an empty one stored in it, so the entry
                // appended below becomes part of the config that the sensor dialog and widget
                // share.
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                    try {
                        widget.config.put("sensors", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // append an empty entry that the sensor dialog edits
                JSONObject json = new JSONObject();
                // The entry is added to the JSON only; the visible list picks it up when attach()
                // reloads.
                jsonArray.put(json);

                sensorDialog = SensorItemConfigFragment.createFor(WidgetConfigFragment.this, host, connections, json, widget)
                        .setSelectableSensors(selectableSensors)
                        .setColorEditable(colorEditable)
                        .setFullMode(fullMode)
                        .setLimitsEnabled(limitsEnabled);

                sensorDialog.show(host.getHostFragmentManager(), "dialog");
            }
        });

        deleteSensorButton = view.findViewById(R.id.dashboard_widget_config_delete_sensor);
        deleteSensorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dashboard_widget_config_delete_sensors_title)
                        .setMessage(R.string.dashboard_widget_config_delete_sensors_message)
                        .setPositiveButton(R.string.dashboard_widget_config_delete_sensors_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Walking backwards means a removal never shifts an element that
                                // has not yet been visited.
                                for (int i = sensors.size() - 1; i >= 0; i--) {
                                    SensorItem item = sensors.get(i);
                                    if (item.checked) {
                                        sensors.remove(item);
                                    }
                                }
                                // Persists the filtered list, then refreshes the adapter and
                                // buttons; the deleted items were the checked ones, so the delete
                                // button hides.
                                saveSensors();
                                dragList.getAdapter().notifyDataSetChanged();
                                updateButtonVisibility();
                            }
                        })
                        .setNegativeButton(R.string.dashboard_widget_config_delete_sensors_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        // Starts hidden; updateButtonVisibility() at the end of onCreateView() sets the real
        // state.
        deleteSensorButton.setVisibility(View.GONE);

        Button deleteWidget = view.findViewById(R.id.dashboard_widget_config_button_delete);
        deleteWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dashboard_widget_config_delete_widget_title)
                        .setMessage(R.string.dashboard_widget_config_delete_widget_message)
                        .setPositiveButton(R.string.dashboard_widget_config_delete_sensors_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes the widget and refreshes the host first, then closes the
                                // confirmation dialog and this one.
                                widget.delete();
                                host.refresh();
                                dialog.dismiss();
                                dismiss();
                            }
                        })
                        .setNegativeButton(R.string.dashboard_widget_config_delete_sensors_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });


        titleInput = view.findViewById(R.id.dashboard_widget_config_title);
        if (hideTitle) {
            titleInput.setVisibility(View.GONE);
            view.findViewById(R.id.dashboard_widget_config_title_label).setVisibility(View.GONE);
        }
        // Kept so the close button can tell whether the title changed.
        title = widget.config.optString("title", "");
        titleInput.setText(title);


        // With back-press cancelling off, the dialog closes only through the close button or
        // widget deletion, so the title check below is not skipped.
        setCancelable(false);
        View ok = view.findViewById(R.id.dashboard_widget_config_button_close);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the title is saved here; sensor changes were already saved when they were
                // made.
                String newTitle = titleInput.getText().toString();
                if (!newTitle.equals(title)) {
                    try {
                        widget.config.put("title", newTitle);
                        widget.save();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dismiss();
            }
        });

        // Must run before the adapter is created so the list starts filled.
        loadSensors();
        // The list view is inflated on its own and put into the placeholder container.
        dragList = (DragListView) inflater.inflate(R.layout.drag_list_view, container, false);
        FrameLayout listContainer = view.findViewById(R.id.dashboard_widget_config_list_container);
        listContainer.addView(dragList);


        dragList.setDragListListener(new DragListView.DragListListener() {

            @Override
            public void onItemDragStarted(int position) {

            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // commit change
                if (fromPosition != toPosition) {
                    // A drag that ends at its start position writes nothing; otherwise the JSON is
                    // rewritten from the shared sensors list.
                    saveSensors();
                }
            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {

            }
        });
        dragList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the same list instance that loadSensors() and the delete action change.
        SensorListAdapter adapter = new SensorListAdapter(sensors, this, colorEditable);
        dragList.setAdapter(adapter, true);
        dragList.setCanDragHorizontally(false);


        updateButtonVisibility();


        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The dismissed fragment is passed on so the listener can update after this dialog closes.
        if (dismissListener != null) {
            dismissListener.attach(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() returns null when the fragment is not shown as a dialog, so the window
        // layout is set only in that case.
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Height is always full. Width wraps the content when AppTools.largeScreen is set,
            // and otherwise fills the screen.
            dialog.getWindow().setLayout(AppTools.largeScreen ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

    }


    /**
     * Returns this so it can be chained after newInstance(); it takes effect only if called before
     * the view is created.
     */
    public WidgetConfigFragment setRingtoneOption(int ringtoneTextRes, RingtoneListener ringtoneListener) {
        this.ringtoneTextRes = ringtoneTextRes;
        this.ringtoneListener = ringtoneListener;
        return this;
    }

    /**
     * Hides the title input and its label in onCreateView().
     */
    public WidgetConfigFragment setHideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
        return this;
    }

    /**
     * Defaults used when the matching setters are not called; the last four are copied into each
     * sensor dialog.
     */
    private boolean hideTitle = false;
    private boolean limitsEnabled = false;
    private List selectableSensors;
    private boolean fullMode = true;
    private boolean colorEditable = true;

    /**
     * Read by updateButtonVisibility(), which compares it with the current sensor count.
     */
    public WidgetConfigFragment setMaxSensors(int maxSensors) {
        this.maxSensors = maxSensors;
        return this;
    }

    public WidgetConfigFragment setLimitsEnabled(boolean limitsEnabled) {
        this.limitsEnabled = limitsEnabled;
        return this;
    }

    /**
     * Passed unchanged to each sensor dialog.
     */
    public WidgetConfigFragment setSelectableSensors(List selectableSensors) {
        this.selectableSensors = selectableSensors;
        return this;
    }

    @Override
    public void onItemChecked(int adapterPosition) {
        updateButtonVisibility();
    }

    @Override
    public void attach(DialogFragment fragment) {
        sensorDialog = null;
        loadSensors();
        dragList.getAdapter().notifyDataSetChanged();
        updateButtonVisibility();

    }

    public WidgetConfigFragment setFullMode(boolean fullMode) {
        this.fullMode = fullMode;
        return this;

    }

    public WidgetConfigFragment setColorEditable(boolean colorEditable) {
        this.colorEditable = colorEditable;
        return this;
    }

    /**
     * The last opened sensor dialog, or null once attach() has run.
     */
    private SensorItemConfigFragment sensorDialog;

    @Override
    public void onSensorRemoved(RemoteConnection connection, String path) {
        if (sensorDialog != null) {
            sensorDialog.onSensorRemoved(connection, path);
        }
    }

    @Override
    public void onGroupsAdded(RemoteConnection connection, List list) {
        if (sensorDialog != null) {
            sensorDialog.onGroupsAdded(connection, list);
        }
    }

    @Override
    public void onSensorsAdded(RemoteConnection connection, List items) {
        if (sensorDialog != null) {
            sensorDialog.onSensorsAdded(connection, items);
        }
    }

    @Override
    public void onNodeRemoved(RemoteConnection connection, String path) {
        if (sensorDialog != null) {
            sensorDialog.onNodeRemoved(connection, path);
        }
    }
}
