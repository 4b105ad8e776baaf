/*
 * Edits a graph widget: its title, its two sensor lists and its deletion. Each list button finds
 * or creates a JSON object under "list1" or "list2" in widget.config and opens
 * GraphSensorSelectorFragment on that object through the host's fragment manager. The sensor tree
 * events from AppEventListener are passed on to that selector only while it is open, and the
 * selector's dismissal calls attach to clear the reference. The title is written and saved on
 * close, and only when it changed. When this dialog is dismissed, it passes itself to its own
 * listener.
 */
package com.bravetor.rsm.dashboardactivity.widget.graph;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bravetor.rsm.AppTools;
import app.monitor.RemoteConnection;
import app.monitor.FragmentAttacher;
import com.bravetor.rsm.R;
import com.bravetor.rsm.dashboardactivity.WidgetConfig;
import com.bravetor.rsm.dashboardactivity.AppEventListener;
import com.bravetor.rsm.dashboardactivity.widget.Widget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphConfigFragment
    extends DialogFragment
    implements AppEventListener, FragmentAttacher {

    /**
     * Passed to each sensor selector opened from here; it starts as an empty list.
     */
    private List<RemoteConnection> connections = new ArrayList<RemoteConnection>();
    /**
     * Receives this fragment through attach when the dialog is dismissed.
     */
    private FragmentAttacher listener;
    /**
     * Not null only while a list editor opened here is showing; the event methods send their
     * events to it.
     */
    private GraphSensorSelectorFragment sensorSelector;
    private WidgetConfig widget;
    private Widget.WidgetHost widgetHost;
    private EditText titleField;
    /**
     * The title as loaded, compared on close to skip saving when nothing changed.
     */
    private String originalTitle = "";

    /**
     * widget stays null with this factory, so onCreate dismisses the fragment.
     */
    public static GraphConfigFragment newInstance() {

        GraphConfigFragment f = new GraphConfigFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    /**
     * widget and widgetHost are dereferenced by the buttons and must be set. listener may be
     * null.
     */
    public static GraphConfigFragment newInstance(FragmentAttacher listener, Widget.WidgetHost widgetHost, List<RemoteConnection> connections, WidgetConfig widget) {

        GraphConfigFragment f = newInstance();

        // These references are stored only in fields, so they are absent after the system
        // recreates the fragment.
        f.connections = connections;
        f.widget = widget;
        f.widgetHost = widgetHost;
        f.listener = listener;

        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system without the objects its caller hands in.
        if (widget == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Fills the width on normal screens and wraps it on large ones; the height always
            // fills the screen.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (AppTools.largeScreen) {
                width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Tells the opener that this dialog has closed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.attach(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dashboard_widget_graph_edit, container, false);


        Button button = v.findViewById(R.id.button2sensor_type_1_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list object is created on first use and inserted into widget.config.
                // The selector then edits that same object, and widget.save() persists
                // those edits.
                JSONObject settings = widget.config.optJSONObject("list1");
                if (settings == null) {
                    settings = new JSONObject();
                    try {
                        widget.config.put("list1", settings);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // This fragment is passed as the dismiss listener, so attach clears
                // sensorSelector when the list editor closes.
                GraphConfigFragment.this.sensorSelector = GraphSensorSelectorFragment.newInstance(GraphConfigFragment.this, widgetHost, connections, settings, widget);
                GraphConfigFragment.this.sensorSelector.show(widgetHost.getHostFragmentManager(), "dialog");
            }
        });

        // Works like the first button but on "list2", a separate object, so the two lists never
        // share entries.
        button = v.findViewById(R.id.button2sensor_type_2_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject settings = widget.config.optJSONObject("list2");
                if (settings == null) {
                    settings = new JSONObject();
                    try {
                        widget.config.put("list2", settings);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                GraphConfigFragment.this.sensorSelector = GraphSensorSelectorFragment.newInstance(GraphConfigFragment.this, widgetHost, connections, settings, widget);
                GraphConfigFragment.this.sensorSelector.show(widgetHost.getHostFragmentManager(), "dialog");
            }
        });

        button = v.findViewById(R.id.sensor_delete_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before deleting anything.
                new AlertDialog.Builder(GraphConfigFragment.this.getActivity())
                        .setTitle(R.string.dashboard_widget_graph_delete_widget_title)
                        .setMessage(R.string.dashboard_widget_graph_delete_widget_message)
                        .setPositiveButton(R.string.dashboard_widget_graph_delete_widget_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes the stored widget first, then refreshes the host,
                                // then closes both the confirmation and this editor.
                                widget.delete();
                                widgetHost.refresh();
                                dialog.dismiss();
                                GraphConfigFragment.this.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.dashboard_widget_graph_delete_widget_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling closes only the confirmation and leaves the widget
                                // unchanged.
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        this.titleField = v.findViewById(R.id.dashboard_widget_graph_title);
        // A missing title shows as empty text.
        this.originalTitle = widget.config.optString("title", "");
        titleField.setText(this.originalTitle);

        v.findViewById(R.id.dashboard_widget_graph_button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String newTitle = titleField.getText().toString();
                // For example, when the text was left unchanged nothing is saved; list edits do
                // not wait for this button, because the selector saved them already.
                if (!newTitle.equals(GraphConfigFragment.this.originalTitle)) {
                    try {
                        // The title is saved only if the put succeeds, because widget.save comes
                        // after it inside the try.
                        widget.config.put("title", newTitle);
                        widget.save();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dismiss();
            }
        });

        return v;
    }

    /**
     * When no selector is open, the events are dropped.
     */
    @Override
    public void onGroupsAdded(RemoteConnection computer, List folders) {
        if (sensorSelector != null) {
            sensorSelector.onGroupsAdded(computer, folders);
        }
    }

    @Override
    public void onSensorsAdded(RemoteConnection computer, List infos) {
        if (sensorSelector != null) {
            sensorSelector.onSensorsAdded(computer, infos);
        }
    }

    @Override
    public void onNodeRemoved(RemoteConnection computer, String name) {
        if (sensorSelector != null) {
            sensorSelector.onNodeRemoved(computer, name);
        }
    }

    @Override
    public void onSensorRemoved(RemoteConnection computer, String id) {
        if (sensorSelector != null) {
            sensorSelector.onSensorRemoved(computer, id);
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

    /**
     * The sensor selector calls this from its onDismiss; the argument is ignored and the reference
     * is cleared so events stop being passed on.
     */
    @Override
    public void attach(DialogFragment dialog) {
        sensorSelector = null;
    }
}
