/*
 * Edits one sensor entry of a dashboard widget in a dialog. onCreateView reads the entry's JSON
 * object into the form, and validateAndSave writes it back before widgetData.save() persists the
 * widget config that holds it. Callers build the fragment with create and set options through the
 * chained setters before showing it, because onCreateView and updateVisibility read those flags.
 * Picking a sensor opens a SensorSelectFragment, and connection events received here are forwarded
 * to it until attach clears the reference. The delete button removes the entry from the widget's
 * "sensors" array, and every dismissal is reported through the FragmentAttacher passed to create.
 */
package com.bravetor.rsm.dashboardactivity.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravetor.rsm.R;
import com.bravetor.rsm.AppTools;
import app.monitor.RemoteConnection;
import com.bravetor.rsm.dashboardactivity.AppEventListener;
import com.bravetor.rsm.dashboardactivity.SensorSelectDialog;
import com.bravetor.rsm.dashboardactivity.SensorSelectFragment;
import com.bravetor.rsm.dashboardactivity.WidgetConfig;
import app.monitor.FragmentAttacher;
import com.bravetor.rsm.Typefaces;
import app.monitor.FloatReading;
import app.monitor.IntReading;
import app.monitor.Sensor;
import app.monitor.LongSensor;
import app.monitor.SensorTypes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetConfigSensorFragment extends androidx.fragment.app.DialogFragment implements SensorSelectDialog.SensorSelectListener,
        AppEventListener, FragmentAttacher {

    private List<RemoteConnection> connections = new ArrayList<>();
    private Widget.WidgetHost host;
    /**
     * The entry being edited. Every form value is read from it, and validateAndSave writes into
     * this same object, so changes reach storage only through widgetData.save().
     */
    private JSONObject sensorJson;
    private WidgetConfig widgetData;
    /**
     * When true, the min and max limits get checkboxes and only checked limits are validated and
     * saved. When false, a limit is required whenever its field is visible.
     */
    private boolean notifyLimits = false;
    private String name = "";
    /**
     * Path of the picked sensor. Empty means no sensor has been picked yet, which validateAndSave
     * rejects first.
     */
    private String longId = "";
    private EditText titleInput;
    private TextView sensorIdView;
    private CheckBox minCheckBox;
    private TextView minTitleView;
    private TextView maxTitleView;
    private EditText minField;
    /**
     * Numeric sensor type code taken from the JSON or the picked sensor. It is -1 when the entry
     * has none, which shows no type symbol and falls to the hide-all branch of updateVisibility.
     */
    private int type = 0;
    private EditText maxField;
    private CheckBox maxCheckBox;
    private Spinner minUnitSpinner;
    private TextView maxFormatView;
    private TextView minFormatView;
    private Spinner maxUnitSpinner;
    /**
     * How limits are stored: 1 as double, 2 as int, 3 as long. onSensorPicked sets it from the
     * reading class, and it defaults to 1 for an entry without "format".
     */
    private int format = 0;
    private TextView typeView;
    private int color;
    /**
     * Passed unchanged to each sensor selection dialog. It stays null unless setSelectedIds is
     * called.
     */
    private List<Integer> selectedIds = null;
    private boolean limitsVisible = true;
    private boolean colorVisible = true;
    /**
     * Set only while a selection dialog opened here is live; attach sets it back to null.
     */
    private SensorSelectFragment sensorSelectDialog;
    /**
     * Receives attach(this) each time this dialog is dismissed.
     */
    private FragmentAttacher dismissListener;

    public static WidgetConfigSensorFragment newInstance() {
        WidgetConfigSensorFragment fragment = new WidgetConfigSensorFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The collaborators go into fields rather than the arguments bundle, so they exist only on
     * this instance; onCreate dismisses an instance that arrives without them.
     */
    public static WidgetConfigSensorFragment create(FragmentAttacher listener, Widget.WidgetHost host, List<RemoteConnection> connections, JSONObject sensorJson, WidgetConfig widgetData) {
        WidgetConfigSensorFragment f = newInstance();
        f.connections = connections;
        f.widgetData = widgetData;
        f.sensorJson = sensorJson;
        f.host = host;
        f.dismissListener = listener;
        return f;
    }


    /**
     * Returns this so the setters can be chained after create, before the dialog is shown.
     */
    public WidgetConfigSensorFragment setSelectedIds(List<Integer> selectedIds) {
        this.selectedIds = selectedIds;
        return this;
    }

    public WidgetConfigSensorFragment setLimitsVisible(boolean limitsVisible) {
        this.limitsVisible = limitsVisible;
        return this;
    }

    public WidgetConfigSensorFragment setColorVisible(boolean colorVisible) {
        this.colorVisible = colorVisible;
        return this;
    }


    public WidgetConfigSensorFragment setNotifyLimits(boolean notifyLimits) {
        this.notifyLimits = notifyLimits;
        return this;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system without the objects its caller hands in.
		if (sensorJson == null) {
			dismissAllowingStateLoss();
		}
	}
	
	@Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog!=null) {
            // Height always fills the window. Width fills it too, except on large screens, where
            // the dialog wraps its content.
            dialog.getWindow().setLayout(AppTools.largeScreen ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whether from close, delete or elsewhere, and hands this
        // fragment back to the listener given to create.
        if (dismissListener!=null) {
            dismissListener.attach(this);
        }
    }

	@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dashboard_widget_config_sensor_list_item_config, container, false);
        // Back presses and outside taps cannot close the dialog, so the validating close button
        // and delete are the ways out.
        setCancelable(false);
		v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_button_select_sensor).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new selection dialog is created on each click with the current selectedIds
					// and connections. This fragment is its pick listener, so the choice arrives
					// in onSensorPicked.
					sensorSelectDialog=SensorSelectFragment.newInstance(selectedIds, connections, WidgetConfigSensorFragment.this);
					// Shown on the host's fragment manager, not on this dialog's child manager.
					sensorSelectDialog.show(host.getHostFragmentManager(), "dialog");
				}
			});

		v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_button_delete).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					new AlertDialog.Builder(getActivity()).setTitle(R.string.dashboard_widget_config_sensor_list_item_config_delete_sensor_title).setMessage(R.string.dashboard_widget_config_sensor_list_item_config_delete_sensor_message).setPositiveButton(R.string.dashboard_widget_config_sensor_list_item_config_select_sensor_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Rebuilds the sensors array, keeping every entry not equal to
								// sensorJson, then replaces the old array. If the config has no
								// "sensors" array nothing is removed, yet the config is still
								// saved and the host refreshed.
								JSONArray jsonArray =  widgetData.config.optJSONArray("sensors");
								JSONArray newArray = new JSONArray();
								if (null !=jsonArray) {
									for (int j=0;j<jsonArray.length();j++) {
										JSONObject sensor = jsonArray.optJSONObject(j);
										if (!sensor.equals(sensorJson)) {
											newArray.put(sensor);
                                        }
									}
									try {
										widgetData.config.put("sensors", newArray);
									} catch (JSONException e) {
										e.printStackTrace();
									}
                                }
                                widgetData.save();
                                host.refresh();
								dialogInterface.dismiss();
								// Closes this config dialog as well, which triggers onDismiss and
								// so the listener.
								dismiss();
							}
						}).setNegativeButton(R.string.dashboard_widget_config_sensor_list_item_config_select_sensor_cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						}).show();
				}
			});
		titleInput = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_title);
		// Missing keys fall back to defaults, so a fresh entry shows an empty title and sensor id.
		name = sensorJson.optString("name", "");
		titleInput.setText(name);
		sensorIdView = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_sensor_id);
		String idName = sensorJson.optString("idName", "");
		sensorIdView.setText(idName);

		v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_button_close).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// On failure, validateAndSave has already shown an error dialog, and the form
					// stays open for correction.
					if (validateAndSave())
						dismiss();
				}

				
			});

		format = sensorJson.optInt("format", 1);
		longId = sensorJson.optString("longId", "");
		// A missing color gets a random palette color, which is stored only if the entry is saved.
		color = sensorJson.optInt("color", ColorPalette.randomColor());

		final Button colorButton = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_button_color);
		colorButton.setVisibility(colorVisible ? View.VISIBLE : View.GONE);
		colorButton.setBackgroundColor(color);
		colorButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					yuku.ambilwarna.AmbilWarnaDialog picker =  new yuku.ambilwarna.AmbilWarnaDialog(v.getContext(), color, new yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener() {

							@Override
							public void onCancel(yuku.ambilwarna.AmbilWarnaDialog dialog) {

							}

							@Override
							public void onOk(yuku.ambilwarna.AmbilWarnaDialog dialog, int c) {
								// The picked color lives only in this field and the button until
								// validateAndSave writes it into the entry.
								color = c;
								colorButton.setBackgroundColor(color);
							}
						});
					picker.show();
				}

			});
		type = sensorJson.optInt("type", -1);
		typeView = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_sensor_type);
		typeView.setTypeface(Typefaces.logoTypeface);

		if (type!=-1)
            typeView.setText(SensorTypes.symbol(SensorTypes.toSensorCode(type)));

		minFormatView = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_minimum_format);
		maxFormatView = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_maximum_format);
		minUnitSpinner = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_minimum_spinner);
		// Spinner positions are the 1024 steps that validateAndSave multiplies by, and a stored
		// position is restored as is.
		minUnitSpinner.setSelection(sensorJson.optInt("minSizeType", 0));
		maxUnitSpinner = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_maximum_spinner);
		maxUnitSpinner.setSelection(sensorJson.optInt("maxSizeType", 0));


		minField = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_minimum_field);
		// These fields hold the text the user typed, not the scaled "min"/"max" numbers, so a size
		// reopens in the unit it was entered in.
		minField.setText(sensorJson.optString("minText","0"));
		maxField = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_maximum_field);
		maxField.setText(sensorJson.optString("maxText", "100"));
		maxTitleView = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_maximum_title);
		minTitleView = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_minimum_title);
		maxCheckBox = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_maximum_checkbox);
		maxCheckBox.setChecked(sensorJson.optBoolean("maxChecked", false));
		maxCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Enables or disables that limit's inputs in notify mode.
					updateVisibility();
				}
			});
		minCheckBox = v.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_minimum_checkbox);
		minCheckBox.setChecked(sensorJson.optBoolean("minChecked", false));
		minCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					updateVisibility();
				}
			});
		// Called once after all views are bound, because it touches every limit view and depends
		// on type, notifyLimits and limitsVisible.
		updateVisibility();
		return v;
	}

	/**
	 * Checks run in this order, each showing an error and returning false: no sensor picked;
	 * notifying with neither limit both checked and filled; a required max is empty or no number;
	 * a required min is empty or no number; min is not below max. A limit is required when
	 * notifying and its box is checked, or when not notifying and its field is visible.
	 * widgetData.save() runs only when all checks pass.
	 */
	private boolean validateAndSave() {
		if (longId==null || longId.length()==0) {
			new AlertDialog.Builder(getActivity()).setTitle(R.string.dashboard_widget_config_sensor_list_item_error_title).setMessage(R.string.dashboard_widget_config_sensor_list_item_error_no_sensor_message).setPositiveButton(R.string.dashboard_widget_config_sensor_list_item_error_ok
					,new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}

						
					}).show();
			return false;
		} else if (notifyLimits && (!maxCheckBox.isChecked() || maxField.getText().toString().length()==0) && (!minCheckBox.isChecked() || minField.getText().toString().length()==0)) {
			new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dashboard_widget_config_sensor_list_item_error_title)
                    .setMessage(R.string.dashboard_widget_config_sensor_list_item_error_no_notification_limit_message)
                    .setPositiveButton(R.string.dashboard_widget_config_sensor_list_item_error_ok,
                    		 new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}

						})
						.show();
			return false;
		} else if ((notifyLimits && maxCheckBox.isChecked() || !notifyLimits && maxField.getVisibility()==View.VISIBLE) && !SensorItemConfigFragment.isNumber(maxField)) {
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.dashboard_widget_config_sensor_list_item_error_title)
					.setMessage(R.string.dashboard_widget_config_sensor_list_item_error_no_max_message)
					.setPositiveButton(R.string.dashboard_widget_config_sensor_list_item_error_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							})
					.show();
			return false;
		} else if ((notifyLimits && minCheckBox.isChecked() || !notifyLimits && minField.getVisibility()==View.VISIBLE) && !SensorItemConfigFragment.isNumber(minField)) {
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.dashboard_widget_config_sensor_list_item_error_title)
					.setMessage(R.string.dashboard_widget_config_sensor_list_item_error_no_min_message)
					.setPositiveButton(R.string.dashboard_widget_config_sensor_list_item_error_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							})
					.show();
			return false;
		}
		// Stays at Double.MAX_VALUE when no max is required, so the min-below-max check below can
		// only fail against a real max.
		double max = Double.MAX_VALUE;
        if ((notifyLimits && maxCheckBox.isChecked() || !notifyLimits && maxField.getVisibility()==View.VISIBLE)) {
			max = Double.parseDouble(maxField.getText().toString());
			// For these size and rate types, the spinner position scales the typed number. For
			// example, "2" at position 2 gives 2 × 1024 × 1024 = 2097152. The position is also
			// stored so the form reopens on it.
			if (type==11
					|| type==12
					|| type==103
					|| type==2001
					|| type==2002) {
				int sizeType = maxUnitSpinner.getSelectedItemPosition();
				try {
					sensorJson.put("maxSizeType", sizeType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// each step of the unit spinner multiplies the value by 1024
				for(int i=0; i<sizeType ;i++) {
					max = max*1024;
				}
			}
            try {
                // The number is stored in the sensor's own numeric kind, and casting truncates, so
                // 2.9 with format 2 becomes 2. Any other format value writes no "max" at all,
                // though "maxText" is still stored.
                switch (format) {
	            case 1: sensorJson.put("max", max); break;
	            case 2: sensorJson.put("max", (int)max); break;
	            case 3: sensorJson.put("max", (long)max); break;
	            }
                sensorJson.put("maxText", maxField.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
		if ((notifyLimits && minCheckBox.isChecked() || !notifyLimits && minField.getVisibility()==View.VISIBLE)) {
			double min = Double.parseDouble(minField.getText().toString());
			if (type==11
					|| type==12
					|| type==103
					|| type==2001
					|| type==2002) {
				int sizeType = minUnitSpinner.getSelectedItemPosition();

				try {
					sensorJson.put("minSizeType", sizeType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				for(int i=0; i<sizeType;i++) {
					min = min*1024;
				}
			}
			// Both values are compared after scaling, so they are judged in the same base: 900
			// against 1 at one step higher is 900 < 1024, which passes.
			if (min>=max) {
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.dashboard_widget_config_sensor_list_item_error_title)
						.setMessage(R.string.dashboard_widget_config_sensor_list_item_error_min_over_max_message)
						.setPositiveButton(R.string.dashboard_widget_config_sensor_list_item_error_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										arg0.dismiss();
									}
								})
						.show();
				return false;
			}
            try {
		        switch (format) {
                case 1: sensorJson.put("min", min); break;
                case 2: sensorJson.put("min", (int)min); break;
                case 3: sensorJson.put("min", (long)min); break;
                }
                sensorJson.put("minText", minField.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // Checked states are saved only in notify mode; otherwise both are stored as false
            // whatever the boxes show.
            sensorJson.put("maxChecked", notifyLimits && maxCheckBox.isChecked());
            sensorJson.put("minChecked", notifyLimits && minCheckBox.isChecked());
        } catch (JSONException e) {
            e.printStackTrace();
        }
		try {
			sensorJson.put("format", format);
			// getText() returns the editable text object itself, not a String.
			sensorJson.put("name", titleInput.getText());
			sensorJson.put("idName", sensorIdView.getText());
		    sensorJson.put("longId", longId);
	        sensorJson.put("color", color);
	        sensorJson.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached only when every check passed. The entry was changed in place above, so saving
		// the config stores it.
		widgetData.save();
		return true;
	}

    /**
     * Decides which limit views show from limitsVisible, notifyLimits and type. It runs at view
     * creation, on each checkbox change and after a sensor is picked. The field visibility set
     * here decides which limits validateAndSave requires when not notifying.
     */
    private void updateVisibility() {
        if (!limitsVisible) {
            minFormatView.setVisibility(View.GONE);
            maxFormatView.setVisibility(View.GONE);
            minUnitSpinner.setVisibility(View.GONE);
            maxUnitSpinner.setVisibility(View.GONE);
            minTitleView.setVisibility(View.GONE);
            maxTitleView.setVisibility(View.GONE);
            minField.setVisibility(View.GONE);
            maxField.setVisibility(View.GONE);
            minCheckBox.setVisibility(View.GONE);
            maxCheckBox.setVisibility(View.GONE);
        } else {
            // In notify mode, unchecked limits are disabled rather than hidden, so their typed
            // values stay in view.
            if (notifyLimits) {
                boolean ck = minCheckBox.isChecked();
                minFormatView.setEnabled(ck);
                minUnitSpinner.setEnabled(ck);
                minTitleView.setVisibility(View.GONE);
                minField.setEnabled(ck);

                ck = maxCheckBox.isChecked();
                maxFormatView.setEnabled(ck);
                maxUnitSpinner.setEnabled(ck);
                maxTitleView.setVisibility(View.GONE);
                maxField.setEnabled(ck);

                minCheckBox.setVisibility(View.VISIBLE);
                maxCheckBox.setVisibility(View.VISIBLE);
            } else {
                minCheckBox.setVisibility(View.GONE);
                maxCheckBox.setVisibility(View.GONE);
            }
            switch (type) {
                // sizes: entered with a unit spinner, no format text
                case 11:
                case 12:
                    minFormatView.setVisibility(View.GONE);
                    maxFormatView.setVisibility(View.GONE);
                    minUnitSpinner.setVisibility(View.VISIBLE);
                    maxUnitSpinner.setVisibility(View.VISIBLE);
                    minTitleView.setVisibility(View.VISIBLE);
                    maxTitleView.setVisibility(View.VISIBLE);
                    minField.setVisibility(View.VISIBLE);
                    maxField.setVisibility(View.VISIBLE);
                    break;
                // rates: unit spinner plus "/s"
                case 103:
                case 2001:
                case 2002:
                    minFormatView.setVisibility(View.VISIBLE);
                    maxFormatView.setVisibility(View.VISIBLE);
                    minFormatView.setText("/s");
                    maxFormatView.setText("/s");
                    minUnitSpinner.setVisibility(View.VISIBLE);
                    maxUnitSpinner.setVisibility(View.VISIBLE);
                    minTitleView.setVisibility(View.VISIBLE);
                    maxTitleView.setVisibility(View.VISIBLE);
                    minField.setVisibility(View.VISIBLE);
                    maxField.setVisibility(View.VISIBLE);
                    break;
                // Plain numeric types show the sensor type's unit text beside the field and no
                // unit spinner.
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
                    String formatText = SensorTypes.unitOf(SensorTypes.toSensorCode(type));
                    minFormatView.setVisibility(View.VISIBLE);
                    minFormatView.setText(formatText);
                    maxFormatView.setVisibility(View.VISIBLE);
                    maxFormatView.setText(formatText);
                    minUnitSpinner.setVisibility(View.GONE);
                    maxUnitSpinner.setVisibility(View.GONE);
                    minTitleView.setVisibility(View.VISIBLE);
                    maxTitleView.setVisibility(View.VISIBLE);
                    minField.setVisibility(View.VISIBLE);
                    maxField.setVisibility(View.VISIBLE);
                    break;
                // An unknown or missing type, including -1, hides the limit inputs and both
                // checkboxes, even in notify mode.
                default:
                    minFormatView.setVisibility(View.GONE);
                    maxFormatView.setVisibility(View.GONE);
                    minUnitSpinner.setVisibility(View.GONE);
                    maxUnitSpinner.setVisibility(View.GONE);
                    minTitleView.setVisibility(View.GONE);
                    maxTitleView.setVisibility(View.GONE);
                    minField.setVisibility(View.GONE);
                    maxField.setVisibility(View.GONE);
                    minCheckBox.setVisibility(View.GONE);
                    maxCheckBox.setVisibility(View.GONE);
                    break;
            }
            // The switch may have made the titles visible. In notify mode the checkboxes take
            // their place, so the titles are hidden again last.
            if (notifyLimits) {
                minTitleView.setVisibility(View.GONE);
                maxTitleView.setVisibility(View.GONE);
            }
        }
    }
	
	@Override
	public void onGroupsAdded(RemoteConnection computer, List sensors) {
		// Connection events are forwarded only while a selection dialog is open; otherwise they
		// are dropped.
		if (sensorSelectDialog!=null) {
			sensorSelectDialog.addFolders(computer, sensors);
		}
	}
	@Override
	public void onSensorsAdded(RemoteConnection computer, List sensors) {
		if (sensorSelectDialog!=null) {	
			sensorSelectDialog.addSensors(computer, sensors);
		}
	}

	@Override
	public void onNodeRemoved(RemoteConnection computer, String longId) {
		if (sensorSelectDialog!=null) {	
			sensorSelectDialog.removeNode(computer, longId);
		}
	}

	@Override
	public void onSensorRemoved(RemoteConnection computer, String longId) {
		if (sensorSelectDialog!=null) {
			sensorSelectDialog.removeSensor(computer, longId);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void attach(DialogFragment dialog) {
        // Clears the stored selection dialog so later connection events are no longer forwarded to
        // it. The dialog passed in is not used.
        sensorSelectDialog=null;
	}

    @Override
    @SuppressLint("SetTextI18n")
    public void onSensorPicked(RemoteConnection computer, Sensor sensorInfo) {
        // Any other reading kind leaves format as it was.
        if (sensorInfo instanceof FloatReading) {
            format = 1;
        } else if (sensorInfo instanceof IntReading) {
            format = 2;
        } else if (sensorInfo instanceof LongSensor) {
            format = 3;
        }
        // The display id is the connection's name plus the sensor name. It also replaces any title
        // the user had typed.
        String idName = computer.getSettings().name + ": " + sensorInfo.name;
        sensorIdView.setText(idName);
        titleInput.setText(idName);
        longId = sensorInfo.path;
        type = sensorInfo.type;
        typeView.setText(SensorTypes.symbol(SensorTypes.toSensorCode(type)));
        // Limits reset for the new sensor: min is always 0, and max is 100 for types 3, 7, 8, 104
        // and 202. Otherwise max is empty, so the user must enter one when it is required.
        minField.setText("0");
        switch (type) {
            case 3:
            case 104:
            case 202:
                maxField.setText("100");
                break;
            case 7:
            case 8:
                maxField.setText("100");
                break;
            default:
                maxField.setText("");
                break;
        }

        // The new type may switch the limits between a unit spinner, unit text or hidden.
        updateVisibility();
    }

    @Override
    public void onClosed() {

    }
}
