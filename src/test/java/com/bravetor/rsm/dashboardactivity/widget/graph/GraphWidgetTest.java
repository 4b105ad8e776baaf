/*
 * Robolectric tests of the dashboard's GraphWidget and its GraphModel, using the static helpers of
 * DashboardScreenTest. They fill the widget's two sensor lists through nested settings dialogs,
 * check what the config stores and what the graph draws, and check that the open dialogs follow
 * live sensor changes and close on back or on activity recreation. The last test feeds
 * FloatReading values straight into a GraphModel to check which series it keeps and the range it
 * computes.
 */
package com.bravetor.rsm.dashboardactivity.widget.graph;

import static com.bravetor.rsm.DashboardScreenTest.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.bravetor.rsm.HostPart;
import com.bravetor.rsm.R;
import com.bravetor.rsm.computeractivity.GraphSample;
import com.bravetor.rsm.dashboardactivity.DashboardActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.monitor.SensorTypes;

@RunWith(RobolectricTestRunner.class)
public class GraphWidgetTest extends HostPart {

    /**
     * Returns -1 when the code is not among SensorTypes.sensorCodes.
     */
    static int index(int code) {
        for (int i = 0; i < SensorTypes.sensorCodes.length; i++) if (SensorTypes.sensorCodes[i] == code) return i;
        return -1;
    }

    static void select(View list, int code) {
        Spinner types = list.findViewById(R.id.dashboard_widget_graph_sensor_type_list);
        types.setSelection(index(code));
        // The selection listener is called directly after setSelection, and the looper is idled so
        // the type change has run before the test goes on.
        types.getOnItemSelectedListener().onItemSelected(types, null, index(code), 0);
        idle();
    }

    /** Opens one list of the graph's settings, chooses the sensor type and adds the named sensor of the "Memory" group. */
    static View fillList(DashboardActivity screen, View settings, int button, int code, String sensor, String hiddenGroup) {
        settings.findViewById(button).performClick();
        View list = dialog(screen, "dialog");
        select(list, code);
        list.findViewById(R.id.dashboard_widget_graph_add_widget).performClick();
        View tree = dialog(screen, "dialog");
        java.util.ArrayList<String> groups = texts(tree);
        // A null hiddenGroup is never in the list, so only "Memory" is then checked.
        assertTrue(groups.toString(), groups.contains("Memory") && !groups.contains(hiddenGroup));
        assertTrue(click(tree, "Memory"));
        assertTrue(click(tree, sensor));
        idle();
        return list;
    }

    @Test
    public void graphListsByTypeAndTitle() throws Exception {
        DashboardActivity screen = connect();
        GraphWidget widget = (GraphWidget) add(screen, DashboardActivity.WIDGET_GRAPH);
        View settings = settings(screen, widget);
        ((EditText) settings.findViewById(R.id.dashboard_widget_graph_title)).setText("Memory use");
        // List 1 takes type 3 and the Memory group's Swap sensor, and its picker must not offer a
        // "Network" group.
        View list = fillList(screen, settings, R.id.button2sensor_type_1_button, 3, "Swap", "Network");
        // Names in the list carry the server's name as a prefix, as in "Box: Swap".
        assertTrue(texts(list).contains("Box: Swap"));
        list.findViewById(R.id.dashboard_widget_graph_button_close).performClick();
        list = fillList(screen, settings, R.id.button2sensor_type_2_button, 11, "Memory Total", null);

        // Picking type 2 asks for confirmation. Both the negative button and cancelling must leave
        // type 11 selected.
        select(list, 2);
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(index(11), ((Spinner) list.findViewById(R.id.dashboard_widget_graph_sensor_type_list)).getSelectedItemPosition());
        select(list, 2);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals("back keeps the type", index(11), ((Spinner) list.findViewById(R.id.dashboard_widget_graph_sensor_type_list)).getSelectedItemPosition());
        list.findViewById(R.id.dashboard_widget_graph_button_close).performClick();
        settings.findViewById(R.id.dashboard_widget_graph_button_close).performClick();
        idle();

        JSONObject saved = stored(widget.config.dashboardId, 0).config;
        // Expects "Memory use 3 11": the title, then the types of list 1 and list 2.
        assertEquals("Memory use 3 11", saved.getString("title") + " " + saved.getJSONObject("list1").getInt("type") + " " + saved.getJSONObject("list2").getInt("type"));
        assertEquals("Box: Memory Total", saved.getJSONObject("list2").getJSONArray("sensors").getJSONObject(0).getString("name"));
        // Each list must hold one series, and list 1's samples must have more than two values
        // before the test ends.
        waitFor("drawn samples", () -> widget.list1.series.size() == 1 && widget.list2.series.size() == 1
                && ((GraphSample) widget.list1.series.get(0)).value.count > 2);
    }

    /** Opens the graph's settings, its first list and the sensor picker; returns the picker's content. */
    static View openPicker(DashboardActivity screen, GraphWidget widget) {
        settings(screen, widget).findViewById(R.id.button2sensor_type_1_button).performClick();
        dialog(screen, "dialog").findViewById(R.id.dashboard_widget_graph_add_widget).performClick();
        return dialog(screen, "dialog");
    }

    @Test
    public void settingsDialogsFollowThePickerAndCloseOnBackAndRecreation() throws Exception {
        org.robolectric.android.controller.ActivityController<DashboardActivity> controller =
                org.robolectric.Robolectric.buildActivity(DashboardActivity.class, open(4).getIntent()).setup();
        DashboardActivity screen = controller.get();
        GraphWidget widget = (GraphWidget) add(screen, DashboardActivity.WIDGET_GRAPH);
        View tree = openPicker(screen, widget);
        app.monitor.RemoteConnection rc = new app.monitor.RemoteConnection(new com.bravetor.rsm.Server(), null);
        // The picker is still open when a new "Fan" reading under "/9" arrives and when it is then
        // removed. Its tree must add the sensor and then drop it.
        screen.onValuesReceived(rc, java.util.Collections.singletonList(new app.monitor.FloatReading("/9/fan", 1, "Fan", 0, "/9", rc)));
        idle();
        assertTrue(texts(tree).toString(), texts(tree).contains("Fan"));
        screen.onValueRemoved(rc, "/9/fan");
        idle();
        assertFalse(texts(tree).contains("Fan"));

        java.util.List<androidx.fragment.app.Fragment> shown = screen.getSupportFragmentManager().getFragments();
        // Three dialog fragments are open: the settings, the list and the picker. Cancelling them
        // from the newest back must leave none.
        assertEquals(3, shown.size());
        for (int i = shown.size() - 1; i >= 0; i--) {
            ((androidx.fragment.app.DialogFragment) shown.get(i)).getDialog().cancel();
            idle();
        }
        assertEquals("[]", screen.getSupportFragmentManager().getFragments().toString());

        openPicker(screen, widget);
        // After recreating the activity, no dialog fragment may come back.
        controller.recreate();
        idle();
        assertEquals("[]", controller.get().getSupportFragmentManager().getFragments().toString());
    }

    @Test
    public void rangeOfAListCoversNegativeValuesAndOnlyItsSensors() throws Exception {
        app.monitor.RemoteConnection rc = new app.monitor.RemoteConnection(new com.bravetor.rsm.Server(), null);
        // The list has type 2 and holds sensors a and b only. The third path, /1/other, is not one
        // of them.
        GraphModel model = new GraphModel(new JSONObject("{type:2,sensors:[{name:'a',id:'/1/a',color:1},{name:'b',id:'/1/b',color:2}]}"));
        float[][] values = {{-40, -12}, {-30, -25}, {5, 9}};
        String[] paths = {"/1/a", "/1/b", "/1/other"};
        String firsts = "";
        for (int i = 0; i < 3; i++) {
            app.monitor.FloatReading r = new app.monitor.FloatReading(paths[i], i, "s", 2, "/1", rc);
            // Each reading gets two values, at indexes 0 and 1.
            for (int t = 0; t < 2; t++) r.updateFloat(values[i][t], t);
            firsts += model.addReading(rc, r) + " ";
        }
        // Reading a returns true, while b and the unlisted path return false. There are 2 series,
        // so /1/other is not added.
        assertEquals("true false false 2", firsts + model.series.size());
        model.updateRange();
        // The minimum is -40, from a. The maximum is -12, a's second value, above b's -25. The
        // other path's 9 is left out, and the maximum is not pulled up to 0.
        assertEquals("-40.0 -12.0", model.minValue + " " + model.maxValue);
        // The test expects false when removing a's series and true when removing b's.
        assertFalse(model.removeSeries("/1/a"));
        assertTrue(model.removeSeries("/1/b"));
    }
}
