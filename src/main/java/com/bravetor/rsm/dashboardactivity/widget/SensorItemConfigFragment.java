/*
 * Runs a dialog that edits one sensor entry of a dashboard widget: the sensor it shows, its title
 * and colour, and optional minimum and maximum values. The entry is a JSONObject inside the
 * caller's WidgetConfig. createFor hands in that object and its collaborators, and onCreateView
 * copies its keys into the views. The close button runs applyChanges, which validates the fields,
 * writes the keys back into the same object and saves the whole WidgetConfig. A sensor is picked
 * through a child SensorSelectDialog, and while that dialog is open, connection events arriving
 * here are passed on to it. updateVisibility decides which bound views show, from fullMode,
 * limitsEnabled, the checkboxes and the sensor type code.
 */
package com.bravetor.rsm.dashboardactivity.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;
import com.bravetor.rsm.Typefaces;
import com.bravetor.rsm.dashboardactivity.AppEventListener;
import com.bravetor.rsm.dashboardactivity.SensorSelectDialog;
import com.bravetor.rsm.dashboardactivity.WidgetConfig;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.monitor.FloatReading;
import app.monitor.FragmentAttacher;
import app.monitor.IntReading;
import app.monitor.LongSensor;
import app.monitor.RemoteConnection;
import app.monitor.Sensor;
import app.monitor.SensorTypes;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Implements the selection listener so SensorSelectDialog can return a pick through onSensorPicked
 * and report closing through onClosed. The AppEventListener methods relay connection changes to
 * that dialog while it is open.
 */
public class SensorItemConfigFragment extends DialogFragment
        implements SensorSelectDialog.SensorSelectListener, FragmentAttacher, AppEventListener {

    /**
     * The widget whose config holds sensorConfig; its save() persists both edits and deletions.
     */
    private WidgetConfig widgetSettings;
    /**
     * Connections handed to SensorSelectDialog when the select button is pressed; only createFor
     * sets them.
     */
    private List connections = new ArrayList();
    private TextView sensorIdView, sensorTypeView;
    private EditText titleField;
    /**
     * Used only to seed the title field from the saved "name" key.
     */
    private String nameValue = "";
    /**
     * Path of the chosen sensor. An empty or null value means no sensor is chosen yet, and
     * applyChanges then refuses to save.
     */
    private String longId = "";
    /**
     * Sensor type code. It decides which bound views show, whether bounds scale by 1024, and
     * whether the Fahrenheit conversion applies (type 2). onCreateView sets -1 when the key is
     * absent, and -1 falls into the default visibility case.
     */
    private int type = 0;
    /**
     * The open child selection dialog, or null; every forwarding method checks it before the call.
     */
    private SensorSelectDialog selectDialog;

    private EditText minField, maxField;
    private Spinner minSpinner, maxSpinner;
    private TextView minTitleView, maxTitleView, minFormatView, maxFormatView;
    private CheckBox minCheckBox, maxCheckBox;
    /**
     * Switches between optional bounds controlled by checkboxes (true) and bounds that are
     * required whenever updateVisibility shows their field (false).
     */
    private boolean limitsEnabled = false;

    /**
     * Receives this fragment in onDismiss; may be null.
     */
    private FragmentAttacher attacher;
    /**
     * The entry being edited, which is also an element of widgetSettings.config. Writes here
     * change the saved widget once save() runs, and the delete button finds the entry by comparing
     * against this object.
     */
    private JSONObject sensorConfig;

    /**
     * Passed to SensorSelectDialog on each select click; null unless setSelectableSensors was
     * called.
     */
    private List selectableSensors = null;
    private Widget.WidgetHost host;
    /**
     * Set to 1, 2 or 3 in onSensorPicked from the reading class, or read from the entry with 1 as
     * the default. It picks whether "min" and "max" are stored as double, int or long; any other
     * value writes only the text keys.
     */
    private int format = 0;
    /**
     * When false, every bound view is hidden, so in non-limit mode applyChanges writes no bound
     * values.
     */
    private boolean fullMode = true;

    // Converts a Fahrenheit text entered by the user back to the stored Celsius value
    private String toStoredTemperature(String temperatureString) {
        // Only type 2 with Celsius turned off is converted; every other case returns the text
        // unchanged.
        if (type == 2 && !AppTools.useCelsius) {
            try {
                // "#.#" gives at most one decimal and drops a trailing zero: 37.777 becomes "37.8"
                // and 40.0 becomes "40". The point is a point in every locale, as parseDouble
                // reads it.
                DecimalFormat oneDecimal = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
                return oneDecimal.format(AppTools.fahrenheitToCelsius(Double.parseDouble(temperatureString)));
            } catch (Exception ex) {
                // Unparseable text, such as an empty field, is logged and then returned as it was.
                Log.e("SensorItemConfigFragment", "Error, " + temperatureString + " can't be converted from Fahrenheit");
            }
        }
        return temperatureString;
    }

    // Converts a stored Celsius text to Fahrenheit for display
    private String toShownTemperature(String temperatureString) {
        // Used when filling the fields, so stored Celsius text shows in Fahrenheit, rounded to one
        // decimal by the same pattern.
        if (type == 2 && !AppTools.useCelsius) {
            try {
                DecimalFormat oneDecimal = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
                return oneDecimal.format(AppTools.celsiusToFahrenheit(Double.parseDouble(temperatureString)));
            } catch (Exception ex) {
                Log.e("SensorItemConfigFragment", "Error, " + temperatureString + " can't be converted to Fahrenheit");
            }
        }
        return temperatureString;
    }

    /**
     * The arguments bundle stays empty. No state set by createFor goes into it, so an instance
     * recreated by the system has none of that state.
     */
    public static SensorItemConfigFragment create() {
        SensorItemConfigFragment f = new SensorItemConfigFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Puts the live objects straight into fields. sensorConfig must be an element of
     * settings.config, both for save() to persist the edits and for the delete button to find the
     * entry.
     */
    public static SensorItemConfigFragment createFor(FragmentAttacher attacher, Widget.WidgetHost host, List connections, JSONObject sensorConfig, WidgetConfig settings) {
        SensorItemConfigFragment f = create();
        f.connections = connections;
        f.widgetSettings = settings;
        f.sensorConfig = sensorConfig;
        f.host = host;
        f.attacher = attacher;
        return f;
    }

    // False for an empty field and for a lone sign or decimal point.
    static boolean isNumber(EditText field) {
        try {
            Double.parseDouble(field.getText().toString());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // Validates the limit fields and writes the edited values into sensorConfig
    private boolean applyChanges() {
        // A sensor must be chosen first; otherwise control goes to the error dialog in the else
        // branch.
        if (longId != null && longId.length() != 0) {
            // Stays at Double.MAX_VALUE when no maximum is parsed, so the later min >= max test
            // passes for any finite minimum.
            double maximum = Double.MAX_VALUE;

            // In limit mode, at least one bound must be both checked and non-empty. Example: max
            // checked but empty, and min unchecked, makes both bracketed tests true, so the error
            // shows and nothing is written.
            if (limitsEnabled && (!maxCheckBox.isChecked() || maxField.getText().toString().length() == 0)
                    && (!minCheckBox.isChecked() || minField.getText().toString().length() == 0)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.dashboard_widget_config_sensor_list_item_error_title).setMessage(R.string.dashboard_widget_config_sensor_list_item_error_no_notification_limit_message)
                        .setPositiveButton(R.string.dashboard_widget_config_sensor_list_item_error_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).show();
                return false;
            }
            // A maximum is required when its checkbox is ticked in limit mode. Without limit mode,
            // it is required whenever its field is visible, which updateVisibility allows only for
            // the listed types in full mode.
            if (((limitsEnabled && maxCheckBox.isChecked()) || (limitsEnabled == false && maxField.getVisibility() == View.VISIBLE)) && !isNumber(maxField)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.dashboard_widget_config_sensor_list_item_error_title).setMessage(R.string.dashboard_widget_config_sensor_list_item_error_no_max_message)
                        .setPositiveButton(R.string.dashboard_widget_config_sensor_list_item_error_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).show();
                return false;
            }
            // The same requirement as the maximum, applied to the minimum field.
            if (((limitsEnabled && minCheckBox.isChecked()) || (limitsEnabled == false && minField.getVisibility() == View.VISIBLE)) && !isNumber(minField)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.dashboard_widget_config_sensor_list_item_error_title).setMessage(R.string.dashboard_widget_config_sensor_list_item_error_no_min_message)
                        .setPositiveButton(R.string.dashboard_widget_config_sensor_list_item_error_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).show();
                return false;
            }
            // Uses the same condition as the validation above, so isNumber has already accepted
            // this text and the parse cannot throw.
            if ((limitsEnabled && maxCheckBox.isChecked()) || (limitsEnabled == false && maxField.getVisibility() == View.VISIBLE)) {
                maximum = Double.parseDouble(maxField.getText().toString());

                // Example: 5 with the spinner at position 2 becomes 5 × 1024 × 1024 = 5242880 for
                // the "max" key. "maxText" keeps "5" and "maxSizeType" keeps 2, so the dialog can
                // show the same input again.
                if (type == 11 || type == 12 || type == 13 || type == 103 ||
                        type == 2001 || type == 2002) {
                    // the spinner position selects the size unit, each step is a factor of 1024
                    int pos = maxSpinner.getSelectedItemPosition();

                    try {
                        sensorConfig.put("maxSizeType", pos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    for (int n = 0; n < pos; n++) {
                        maximum *= 1024d;
                    }
                }

                try {
                    // maximum itself stays in the entered units, because the min >= max test needs
                    // that; only the stored value is converted or cast. A cast drops the fraction,
                    // so 7.9 stores 7 under format 2.
                    switch (format) {
                        case 1:
                            if (type == 2 && !AppTools.useCelsius) {
                                // The numeric value is stored in Celsius. The text passes through
                                // toStoredTemperature, so it is kept in Celsius with at most one
                                // decimal.
                                sensorConfig.put("max", AppTools.fahrenheitToCelsius(maximum));
                                sensorConfig.put("maxText", toStoredTemperature(maxField.getText().toString()));
                            } else {
                                sensorConfig.put("max", maximum);
                                sensorConfig.put("maxText", maxField.getText().toString());
                            }
                            break;
                        case 2:
                            sensorConfig.put("max", (int) maximum);
                            sensorConfig.put("maxText", maxField.getText().toString());
                            break;
                        case 3:
                            sensorConfig.put("max", (long) maximum);
                            sensorConfig.put("maxText", maxField.getText().toString());
                            break;
                        // Other format values store only the text and leave any earlier "max" key
                        // as it was.
                        default:
                            sensorConfig.put("maxText", maxField.getText().toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Must run after the maximum block, because the min >= max test below needs maximum
            // already parsed and scaled.
            if ((limitsEnabled && minCheckBox.isChecked()) || (limitsEnabled == false && minField.getVisibility() == View.VISIBLE)) {
                double minimum = Double.parseDouble(minField.getText().toString());

                if (type == 11 || type == 12 || type == 13 || type == 103 ||
                        type == 2001 || type == 2002) {
                    // Uses the same 1024 scaling as the maximum, so both bounds are compared in
                    // one base unit. Example: min 1 at position 1 (1024) against max 2000 at
                    // position 0 passes.
                    int pos = minSpinner.getSelectedItemPosition();

                    try {
                        sensorConfig.put("minSizeType", pos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    for (int n = 0; n < pos; n++) {
                        minimum *= 1024d;
                    }
                }

                // Equal bounds are rejected too. The maximum keys are already in sensorConfig when
                // this returns false, but save() is not reached.
                if (minimum >= maximum) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.dashboard_widget_config_sensor_list_item_error_title).setMessage(R.string.dashboard_widget_config_sensor_list_item_error_min_over_max_message)
                            .setPositiveButton(R.string.dashboard_widget_config_sensor_list_item_error_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                    return false;
                }

                try {
                    switch (format) {
                        case 1:
                            // As for the maximum, the number is converted to Celsius while the
                            // text is rounded by toStoredTemperature.
                            if (type == 2 && !AppTools.useCelsius) {
                                sensorConfig.put("min", AppTools.fahrenheitToCelsius(minimum));
                                sensorConfig.put("minText", toStoredTemperature(minField.getText().toString()));
                            } else {
                                sensorConfig.put("min", minimum);
                                sensorConfig.put("minText", minField.getText().toString());
                            }
                            break;
                        case 2:
                            sensorConfig.put("min", (int) minimum);
                            sensorConfig.put("minText", minField.getText().toString());
                            break;
                        case 3:
                            sensorConfig.put("min", (long) minimum);
                            sensorConfig.put("minText", minField.getText().toString());
                            break;
                        default:
                            sensorConfig.put("minText", minField.getText().toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                // Both flags are stored as false whenever limit mode is off, whatever the hidden
                // checkboxes show.
                sensorConfig.put("maxChecked", limitsEnabled && maxCheckBox.isChecked());
                sensorConfig.put("minChecked", limitsEnabled && minCheckBox.isChecked());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // Written on every successful close, even when no bound was stored. color is
                // whatever the chooser last returned, or the loaded or random default.
                sensorConfig.put("format", format);
                sensorConfig.put("name", titleField.getText());
                sensorConfig.put("idName", sensorIdView.getText());
                sensorConfig.put("longId", longId);
                sensorConfig.put("color", color);
                sensorConfig.put("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Persists the whole widget, including this edited entry.
            widgetSettings.save();

            return true;
        } else {
            // Reached only when no sensor has been picked; nothing is written.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dashboard_widget_config_sensor_list_item_error_title).setMessage(R.string.dashboard_widget_config_sensor_list_item_error_no_sensor_message)
                    .setPositiveButton(R.string.dashboard_widget_config_sensor_list_item_error_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).show();
            return false;
        }
    }

    /**
     * Shows, hides, enables or disables the bound views. It is called at the end of onCreateView,
     * after each checkbox change and after a sensor is picked, so every view field must already be
     * bound.
     */
    private void updateVisibility() {
        // Without full mode, everything is hidden and none of the later rules apply.
        if (fullMode == false) {
            minFormatView.setVisibility(View.GONE);
            maxFormatView.setVisibility(View.GONE);
            minSpinner.setVisibility(View.GONE);
            maxSpinner.setVisibility(View.GONE);
            minTitleView.setVisibility(View.GONE);
            maxTitleView.setVisibility(View.GONE);
            minField.setVisibility(View.GONE);
            maxField.setVisibility(View.GONE);
            minCheckBox.setVisibility(View.GONE);
            maxCheckBox.setVisibility(View.GONE);
            return;
        }
        // In limit mode, each bound's field, spinner and unit text are enabled only while its
        // checkbox is ticked, and the checkboxes take the place of the titles.
        if (limitsEnabled == true) {
            boolean minOn = minCheckBox.isChecked();
            boolean maxOn = maxCheckBox.isChecked();
            minFormatView.setEnabled(minOn);
            maxFormatView.setEnabled(maxOn);
            minSpinner.setEnabled(minOn);
            maxSpinner.setEnabled(maxOn);
            minTitleView.setVisibility(View.GONE);
            maxTitleView.setVisibility(View.GONE);
            minField.setEnabled(minOn);
            maxField.setEnabled(maxOn);
            minCheckBox.setVisibility(View.VISIBLE);
            maxCheckBox.setVisibility(View.VISIBLE);
        } else {
            minCheckBox.setVisibility(View.GONE);
            maxCheckBox.setVisibility(View.GONE);
        }
        // The first group shows a unit text from SensorTypes. The next group adds a "/s" suffix
        // and a size spinner, and 11 and 12 get the spinner without a suffix. Any other type,
        // including -1, hides every bound view and both checkboxes, even in limit mode.
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 104:
            case 202:
            case 500:
                String ms = SensorTypes.unitOf(SensorTypes.toSensorCode(type));
                minFormatView.setVisibility(View.VISIBLE);
                minFormatView.setText(ms);
                maxFormatView.setVisibility(View.VISIBLE);
                maxFormatView.setText(ms);
                minSpinner.setVisibility(View.GONE);
                maxSpinner.setVisibility(View.GONE);
                minTitleView.setVisibility(View.VISIBLE);
                maxTitleView.setVisibility(View.VISIBLE);
                minField.setVisibility(View.VISIBLE);
                maxField.setVisibility(View.VISIBLE);
                break;
            case 13:
            case 103:
            case 2001:
            case 2002:
                minFormatView.setVisibility(View.VISIBLE);
                maxFormatView.setVisibility(View.VISIBLE);
                minFormatView.setText("/s");
                maxFormatView.setText("/s");
                minSpinner.setVisibility(View.VISIBLE);
                maxSpinner.setVisibility(View.VISIBLE);
                minTitleView.setVisibility(View.VISIBLE);
                maxTitleView.setVisibility(View.VISIBLE);
                minField.setVisibility(View.VISIBLE);
                maxField.setVisibility(View.VISIBLE);
                break;
            case 11:
            case 12:
                minFormatView.setVisibility(View.GONE);
                maxFormatView.setVisibility(View.GONE);
                minSpinner.setVisibility(View.VISIBLE);
                maxSpinner.setVisibility(View.VISIBLE);
                minTitleView.setVisibility(View.VISIBLE);
                maxTitleView.setVisibility(View.VISIBLE);
                minField.setVisibility(View.VISIBLE);
                maxField.setVisibility(View.VISIBLE);
                break;
            default:
                minFormatView.setVisibility(View.GONE);
                maxFormatView.setVisibility(View.GONE);
                minSpinner.setVisibility(View.GONE);
                maxSpinner.setVisibility(View.GONE);
                minTitleView.setVisibility(View.GONE);
                maxTitleView.setVisibility(View.GONE);
                minField.setVisibility(View.GONE);
                maxField.setVisibility(View.GONE);
                minCheckBox.setVisibility(View.GONE);
                maxCheckBox.setVisibility(View.GONE);
                break;
        }
        // The switch may have made the titles visible again, so limit mode hides them once more
        // here.
        if (limitsEnabled) {
            minTitleView.setVisibility(View.GONE);
            maxTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Colour int for this entry. onCreateView loads it, with a random palette colour as the
     * default; the chooser changes it and applyChanges stores it.
     */
    private int color;

    /**
     * Builder-style setters return this, so they can be chained after createFor. limitsEnabled is
     * read by each later updateVisibility and applyChanges call.
     */
    public SensorItemConfigFragment setLimitsEnabled(boolean enabled) {
        limitsEnabled = enabled;
        return this;
    }

    /**
     * Read each time the select button is pressed.
     */
    public SensorItemConfigFragment setSelectableSensors(List sensors) {
        this.selectableSensors = sensors;
        return this;
    }

    /**
     * Read by updateVisibility, so it takes effect on the next call.
     */
    public SensorItemConfigFragment setFullMode(boolean full) {
        this.fullMode = full;
        return this;
    }

    private boolean colorEditable = true;

    /**
     * Read once in onCreateView, so it must be set before the view is created.
     */
    public SensorItemConfigFragment setColorEditable(boolean editable) {
        colorEditable = editable;
        return this;
    }

    @Override
    public void onSensorRemoved(RemoteConnection connection, String longId) {
        // Relayed only while a selection dialog is open; otherwise the event is dropped here.
        if (selectDialog != null) {
            selectDialog.onSensorRemoved(connection, longId);
        }
    }

    @Override
    public void onGroupsAdded(RemoteConnection connection, List groups) {

        if (selectDialog != null) {
            selectDialog.onGroupsAdded(connection, groups);
        }
    }

    @Override
    public void onSensorsAdded(RemoteConnection connection, List sensors) {
        if (selectDialog != null) {
            selectDialog.onSensorsAdded(connection, sensors);
        }
    }

    @Override
    public void onNodeRemoved(RemoteConnection connection, String longId) {
        if (selectDialog != null) {
            selectDialog.removeNode(connection, longId);
        }
    }

    @Override
    public void onClosed() {
        // Clears the reference, so later connection events are no longer relayed.
        selectDialog = null;
    }

    @Override
    public void onSensorPicked(RemoteConnection connection, Sensor sensor) {
        // Sets format from the reading class; a sensor of none of these classes keeps the previous
        // format.
        if (sensor instanceof FloatReading) {
            format = 1;
        } else if (sensor instanceof IntReading) {
            format = 2;
        } else if (sensor instanceof LongSensor) {
            format = 3;
        }
        String hostName = connection.getSettings().name;
        // Example: host "pc" and sensor "cpu" give "pc: cpu". This fills both the id text and the
        // title field, replacing any title typed earlier.
        String name = hostName + ": " + sensor.name;
        sensorIdView.setText(name);
        titleField.setText(name);
        longId = sensor.path;
        type = sensor.type;

        sensorTypeView.setText(SensorTypes.symbol(SensorTypes.toSensorCode(type)));
        // Picking a sensor resets the bounds: min becomes 0, and max becomes 100 for the listed
        // types or empty otherwise. An empty max is rejected by applyChanges wherever a maximum is
        // required.
        minField.setText("0");
        if (type == 3 || type == 104 || type == 202 || type == 7 || type == 8) {
            maxField.setText("100");
        } else {
            maxField.setText("");
        }
        // Re-run because the new type may change which bound views show.
        updateVisibility();
    }

    @Override
    public void attach(DialogFragment fragment) {
        // Clears the selection dialog reference; the fragment passed in is not kept.
        selectDialog = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system without the objects its caller hands in.
        if (sensorConfig == null) {
            // The fields from createFor are not in the arguments, so a recreated dialog closes
            // itself.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dashboard_widget_config_sensor_list_item_config, container, false);
        // With cancel disabled, the dialog closes only through the close button after applyChanges
        // succeeds, or through deletion.
        setCancelable(false);
        v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_button_select_sensor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new selection dialog is made on each click and shown on the host's fragment
                // manager, with this fragment as its listener.
                selectDialog = SensorSelectDialog.create(selectableSensors, connections, SensorItemConfigFragment.this);
                selectDialog.show(host.getHostFragmentManager(), "dialog");
            }
        });
        Button deleteButton = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_button_delete);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dashboard_widget_config_sensor_list_item_config_delete_sensor_title)
                        .setMessage(R.string.dashboard_widget_config_sensor_list_item_config_delete_sensor_message)
                        .setPositiveButton(R.string.dashboard_widget_config_sensor_list_item_config_select_sensor_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Builds a new array from every entry not equal to sensorConfig
                                // and puts it back under "sensors". When the key is missing
                                // nothing is replaced, but the widget is still saved and
                                // refreshed, and both dialogs close.
                                JSONArray old = widgetSettings.config.optJSONArray("sensors");
                                JSONArray kept = new JSONArray();
                                if (old != null) {
                                    for (int i = 0; i < old.length(); i++) {
                                        JSONObject o = old.optJSONObject(i);
                                        if (o.equals(sensorConfig) == false) {
                                            kept.put(o);
                                        }
                                    }
                                    try {
                                        widgetSettings.config.put("sensors", kept);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                widgetSettings.save();
                                host.refresh();
                                dialog.dismiss();
                                SensorItemConfigFragment.this.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.dashboard_widget_config_sensor_list_item_config_select_sensor_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        titleField = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_title);
        // The saved name and id text are restored as stored; an absent key shows an empty string.
        nameValue = sensorConfig.optString("name", "");
        titleField.setText(nameValue);
        sensorIdView = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_sensor_id);
        String idName = sensorConfig.optString("idName", "");
        sensorIdView.setText(idName);

        v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (applyChanges()) {
                    SensorItemConfigFragment.this.dismiss();
                }
            }
        });

        // Defaults for a new entry: format 1, no sensor, and a random palette colour, which is
        // kept only if a later close succeeds.
        format = sensorConfig.optInt("format", 1);
        longId = sensorConfig.optString("longId", "");
        color = sensorConfig.optInt("color", ColorPalette.randomColor());

        Button colorChooserButton = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_button_color);
        // Hidden after setColorEditable(false); color then stays at the loaded or random value.
        colorChooserButton.setVisibility(colorEditable ? View.VISIBLE : View.GONE);
        colorChooserButton.setBackgroundColor(color);
        colorChooserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AmbilWarnaDialog d = new AmbilWarnaDialog(view.getContext(), color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int newColor) {
                        // Only the field and the button change; nothing is written until
                        // applyChanges.
                        color = newColor;
                        view.setBackgroundColor(color);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }
                });
                d.show();
            }
        });

        // -1 marks an entry without a type: no symbol is set, and updateVisibility hides the bound
        // views.
        type = sensorConfig.optInt("type", -1);
        sensorTypeView = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_sensor_type);
        sensorTypeView.setTypeface(Typefaces.logoTypeface);
        if (type != -1) {
            sensorTypeView.setText(SensorTypes.symbol(SensorTypes.toSensorCode(type)));
        }

        minFormatView = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_minimum_format);
        maxFormatView = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_maximum_format);
        minSpinner = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_minimum_spinner);
        // Restores the size unit positions saved by applyChanges, so the shown text and the scaled
        // stored value stay in step.
        minSpinner.setSelection(sensorConfig.optInt("minSizeType", 0));
        maxSpinner = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_maximum_spinner);
        maxSpinner.setSelection(sensorConfig.optInt("maxSizeType", 0));

        minField = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_minimum_field);
        // Uses "0" and "100" when the text keys are absent. Stored Celsius text for type 2 is
        // shown in Fahrenheit when Celsius is off.
        minField.setText(toShownTemperature(sensorConfig.optString("minText", "0")));

        maxField = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_maximum_field);
        maxField.setText(toShownTemperature(sensorConfig.optString("maxText", "100")));
        maxTitleView = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_maximum_title);
        minTitleView = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_minimum_title);

        maxCheckBox = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_maximum_checkbox);
        // Both checkboxes start unticked for a new entry. Each change re-runs updateVisibility to
        // enable or disable its bound.
        maxCheckBox.setChecked(sensorConfig.optBoolean("maxChecked", false));
        maxCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateVisibility();
            }
        });
        minCheckBox = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_minimum_checkbox);
        minCheckBox.setChecked(sensorConfig.optBoolean("minChecked", false));
        minCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateVisibility();
            }
        });
        // Applies the initial mode and type now that every view is bound.
        updateVisibility();
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Hands this fragment to the attacher whenever the dialog is dismissed, whether by saving
        // or by deleting.
        if (this.attacher != null) {
            attacher.attach(SensorItemConfigFragment.this);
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
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Wrap-content width on large screens and full width otherwise; the height always
            // matches the parent.
            int width = AppTools.largeScreen ? WindowManager.LayoutParams.WRAP_CONTENT : WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

}
