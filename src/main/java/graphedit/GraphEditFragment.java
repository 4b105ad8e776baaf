/*
 * Shows a dialog for editing one graph widget's settings, which are stored in its JSON config: a
 * title, two sensor lists edited through child GraphEditDialog instances, and deletion of the
 * whole widget. The widget and host objects are handed in through create rather than the arguments
 * bundle. A fragment recreated by the system therefore has no widget and closes itself in
 * onCreate. While a sensor dialog is open, sensor, node and group events are forwarded to it, and
 * attach clears that reference. On every dismissal the fragment reports itself to the listener
 * given to create.
 */
package graphedit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import app.monitor.FragmentAttacher;
import app.monitor.RemoteConnection;

import com.bravetor.rsm.R;
import com.bravetor.rsm.dashboardactivity.AppEventListener;
import com.bravetor.rsm.dashboardactivity.WidgetConfig;
import com.bravetor.rsm.dashboardactivity.widget.Widget;
import com.bravetor.rsm.dashboardactivity.widget.graph.GraphEditDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphEditFragment extends DialogFragment implements FragmentAttacher, AppEventListener {
	/**
	 * The JSON objects passed to the sensor dialogs are live parts of this widget's config. The
	 * only save call in this class follows a changed title.
	 */
	private WidgetConfig widget;
	private List connections = new ArrayList<>();
	/**
	 * Holds the most recently opened sensor dialog, which a later button press replaces. It is
	 * null until one opens and after attach runs.
	 */
	private GraphEditDialog sensorDialog;
	private FragmentAttacher listener;
	private Widget.WidgetHost widgetCallback;
	
	private EditText titleEdit;
	/**
	 * Holds the title as loaded when the view was built, and is compared on close so an unchanged
	 * title is not saved.
	 */
	private String originalTitle = "";
	
	public static GraphEditFragment newInstance() {
		GraphEditFragment fragment = new GraphEditFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Sets the fields directly after newInstance, so none of them survive recreation from saved
	 * state.
	 */
	public static GraphEditFragment create(FragmentAttacher listener, Widget.WidgetHost widgetCallback, List connections, WidgetConfig widget) {
		GraphEditFragment fragment = GraphEditFragment.newInstance();
		fragment.connections = connections;
		fragment.widget = widget;
		fragment.widgetCallback = widgetCallback;
		fragment.listener = listener;
		return fragment;
	}

	/**
	 * Each event forwarder does nothing when no sensor dialog is open.
	 */
	@Override
	public void onSensorRemoved(RemoteConnection connection, String source) {
		if (sensorDialog != null) sensorDialog.onSensorRemoved(connection, source);
	}

	@Override
	public void onNodeRemoved(RemoteConnection connection, String sourceId) {
		if (sensorDialog != null) sensorDialog.onNodeRemoved(connection, sourceId);
	}

	@Override
	public void onGroupsAdded(RemoteConnection connection, List added) {
		if (sensorDialog != null) sensorDialog.onGroupsAdded(connection, added);
	}

	@Override
	public void onSensorsAdded(RemoteConnection connection, List added) {
		if (sensorDialog != null) sensorDialog.onSensorsAdded(connection, added);
	}

	@Override
	public void attach(DialogFragment closedFragment) {
		// Ignores which fragment is passed and drops the sensor dialog reference, so later events
		// stop being forwarded.
		sensorDialog = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system without the objects its caller hands in.
		if (widget == null) dismissAllowingStateLoss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dashboard_widget_graph_edit, container, false);

		Button button = view.findViewById(R.id.button2sensor_type_1_button);
		button.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View view) {
				  // optJSONObject yields null when "list1" is missing or is not an object. The new
				  // empty object is stored first, so the dialog edits the same instance that lives
				  // in the config.
				  JSONObject data = widget.config.optJSONObject("list1");
				  if (data == null) {
					  data = new JSONObject();
					  try {
						  widget.config.put("list1", data);
					  } catch (JSONException e) {
						  e.printStackTrace();
					  }
				  }
				  sensorDialog = GraphEditDialog.create(GraphEditFragment.this, widgetCallback, connections, data, widget);
				  sensorDialog.show(widgetCallback.getHostFragmentManager(), "dialog");

			  }
		});
        
        // Works like the first button but for the "list2" entry.
        button = view.findViewById(R.id.button2sensor_type_2_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject data = widget.config.optJSONObject("list2");
                if (data == null) {
                    data = new JSONObject();
                    try {
                        widget.config.put("list2", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                sensorDialog = GraphEditDialog.create(GraphEditFragment.this, widgetCallback, connections, data, widget);
                sensorDialog.show(widgetCallback.getHostFragmentManager(), "dialog");

            }
        });

		button = view.findViewById(R.id.sensor_delete_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(getActivity())
				        .setTitle(R.string.dashboard_widget_graph_delete_widget_title)
				        .setMessage(R.string.dashboard_widget_graph_delete_widget_message)
				        .setPositiveButton(R.string.dashboard_widget_graph_delete_widget_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletes the widget, refreshes the host, and then closes the
								// confirmation and this editor. A pending title edit is not saved
								// on this path.
								widget.delete();
								widgetCallback.refresh();
								dialog.dismiss();
								dismiss();
							}
				        })
				        .setNegativeButton(R.string.dashboard_widget_graph_delete_widget_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
				        })
				        .show();

			}
		});
		
		
		titleEdit = view.findViewById(R.id.dashboard_widget_graph_title);
		// optString falls back to an empty string, so a widget without a title starts with an
		// empty field.
		originalTitle = widget.config.optString("title", "");
		titleEdit.setText(originalTitle);
		
		// Close button
		View closeButton = view.findViewById(R.id.dashboard_widget_graph_button_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String title = titleEdit.getText().toString();
				// For example, a loaded title "Temp" left unchanged causes no save, while "Temp 2"
				// is stored and saved. A JSONException is printed and the dialog still closes.
				if (title.equals(originalTitle) == false) {
					try {
						widget.config.put("title", title);
						widget.save();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				GraphEditFragment.this.dismiss();
			}
		});
		
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs on every dismissal path, including the delete and close buttons.
		if (listener != null) listener.attach(this);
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
			// Width depends on AppTools.largeScreen; height always fills.
			int width = com.bravetor.rsm.AppTools.largeScreen ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			dialog.getWindow().setLayout(width, height);
		}

	}

}
