/*
 * Robolectric tests of the dashboard list on the Starter screen: creating, editing, cloning,
 * deleting, sharing and importing dashboards, plus the paid check on opening and editing them.
 * Each test starts Starter through HostPart.start, drives views by id and checks the outcome in
 * the database through Dashboard.loadAll and DatabaseHelper as well as on screen. The paid flag is
 * set per test through BillingTestAccess and reset after each one, so tests that never set it run
 * unpaid. DashboardScreenTest reuses the static helpers to save a dashboard and tap it in the
 * list.
 */
package com.bravetor.rsm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.db.DatabaseHelper;
import billing.BillingTestAccess;
import com.bravetor.rsm.dashboardactivity.DashboardActivity;
import com.bravetor.rsm.dashboardactivity.WidgetConfig;

@RunWith(RobolectricTestRunner.class)
public class DashboardListTest {

    /**
     * Runs after every test so a paid flag set in one test never carries over into the next.
     */
    @After
    public void unpaid() {
        BillingTestAccess.setPaid(false);
    }

    /**
     * RecyclerView creates no child views until it is measured and laid out, so the list gets a
     * fixed 480 by 800 size on each lookup; calling it again after a change picks up the adapter's
     * new rows.
     */
    static RecyclerView list(Starter starter) {
        RecyclerView list = starter.findViewById(R.id.starter_dashboards).findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Saves a dashboard named Home without the edit dialog; tests that need it in the list start
     * Starter again after calling this.
     */
    static Dashboard saveDashboard(int size, int delay) {
        Dashboard d = new Dashboard();
        d.name = "Home";
        d.size = size;
        d.delay = delay;
        d.save();
        return d;
    }

    /**
     * Asserts that exactly one dashboard exists and returns it, so each edit step also checks that
     * saving did not add a second row.
     */
    static Dashboard only() {
        ArrayList<Dashboard> all = Dashboard.loadAll();
        assertEquals(1, all.size());
        return all.get(0);
    }

    static void fill(Dialog d, String name, String size, String delay) {
        ((EditText) d.findViewById(R.id.dashboard_edit_name)).setText(name);
        ((EditText) d.findViewById(R.id.dashboard_edit_size)).setText(size);
        ((EditText) d.findViewById(R.id.dashboard_edit_delay)).setText(delay);
    }

    /**
     * The server checkboxes are the children of the dashboard_edit_servers layout in order; with
     * one saved server, index 0 is its box.
     */
    static CheckBox serverBox(Dialog d, int index) {
        return (CheckBox) ((LinearLayout) d.findViewById(R.id.dashboard_edit_servers)).getChildAt(index);
    }

    /**
     * Sharing starts a chooser, and the text rides on the wrapped ACTION_SEND intent stored as the
     * chooser's EXTRA_INTENT, so this unwraps it and fails if the next started activity is not a
     * chooser.
     */
    static String sharedText(Starter starter) {
        Intent chooser = shadowOf(starter).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Builds the incoming share intent that HostPart.start receives to trigger an import.
     */
    static Intent shared(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    @Test
    public void createEditCloneDeleteADashboard() {
        Starter starter = HostPart.start(null);
        long server = HostPart.saveServer("Box", 19150);
        starter.findViewById(R.id.starter_dashboards).findViewById(R.id.fab).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // An empty name is refused with a toast and nothing is stored, even with a valid size and
        // delay.
        fill(d, "", "3", "500");
        d.findViewById(R.id.dashboard_edit_save).performClick();
        assertEquals(starter.getString(R.string.dashboard_edit_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(Dashboard.loadAll().isEmpty());
        fill(d, "Home", "3", "500");
        serverBox(d, 0).setChecked(true);
        d.findViewById(R.id.dashboard_edit_save).performClick();
        Dashboard home = only();
        assertEquals("Home 3 500", home.name + " " + home.size + " " + home.delay);
        // The dashboard's server ids come back as a list whose string form is the one saved id in
        // brackets.
        assertEquals("[" + server + "]", DatabaseHelper.getDashboardServers(home.id).toString());
        assertEquals("Home", ((TextView) list(starter).getChildAt(0).findViewById(R.id.dashboard_list_item_text)).getText().toString());

        // Editing by long click needs the paid flag, while the first dashboard was created unpaid
        // through the add button.
        BillingTestAccess.setPaid(true);
        list(starter).getChildAt(0).performLongClick();
        d = ShadowDialog.getLatestDialog();
        assertEquals("Home", ((EditText) d.findViewById(R.id.dashboard_edit_name)).getText().toString());
        assertTrue(serverBox(d, 0).isChecked());
        fill(d, "Office", "4", "2000");
        d.findViewById(R.id.dashboard_edit_save).performClick();
        Dashboard office = only();
        assertEquals("Office 4 2000", office.name + " " + office.size + " " + office.delay);
        // A widget of width 2 on this dashboard lets the clone step check that widgets are copied
        // along with servers.
        new WidgetConfig(-1, office.id, DashboardActivity.WIDGET_SENSORS, 0, 2, 1, null).save();

        list(starter).getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dashboard_edit_clone).performClick();
        ArrayList<Dashboard> all = Dashboard.loadAll();
        assertEquals(2, all.size());
        // The order of loadAll is not relied on, so the copy is the entry whose id differs from
        // the original.
        Dashboard copy = all.get(0).id == office.id ? all.get(1) : all.get(0);
        // The clone is named after the original followed by its own new id.
        assertEquals("Office " + copy.id, copy.name);
        assertEquals(2, DatabaseHelper.getDashboardWidgets(copy.id).get(0).width);
        assertEquals("[" + server + "]", DatabaseHelper.getDashboardServers(copy.id).toString());
        assertEquals(2, list(starter).getChildCount());

        // Each deletion empties row 0, so after the first one the remaining dashboard moves into
        // that position; the list is laid out again on each call.
        for (int i = 0; i < 2; i++) {
            list(starter).getChildAt(0).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dashboard_edit_delete).performClick();
        }
        assertTrue(Dashboard.loadAll().isEmpty());
        // Deleting a dashboard also removes its widgets and its server links.
        assertTrue(DatabaseHelper.getDashboardWidgets(office.id).isEmpty());
        assertTrue(DatabaseHelper.getDashboardServers(copy.id).isEmpty());
        assertEquals(0, list(starter).getChildCount());
    }

    @Test
    public void tapsAndTheDefaultDashboardPassTheDonationCheck() {
        Starter starter = HostPart.start(null);
        Dashboard d = saveDashboard(2, 1000);
        // Starter is started again so the newly saved dashboard shows in its list.
        starter = HostPart.start(null);
        list(starter).getChildAt(0).findViewById(R.id.dashboard_list_item_default).performClick();
        // Marking the default is allowed while unpaid and stores the dashboard id in the
        // defaultDashboard preference.
        assertEquals(d.id, AppTools.getLongPref(starter, "defaultDashboard", -1));

        // Unpaid, a tap opens nothing and a long click shows the donate message instead of the
        // edit dialog.
        list(starter).getChildAt(0).performClick();
        list(starter).getChildAt(0).performLongClick();
        assertEquals(starter.getString(R.string.donate_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(starter).getNextStartedActivity());
        // Restarting while unpaid does not open the default dashboard either.
        starter = HostPart.start(null);
        assertNull(shadowOf(starter).getNextStartedActivity());

        BillingTestAccess.setPaid(true);
        // Once paid, starting Starter opens the default dashboard at once, with its id as the
        // extra.
        starter = HostPart.start(null);
        Intent opened = shadowOf(starter).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(d.id, opened.getLongExtra(DashboardActivity.EXTRA_DASHBOARD_ID, -1));
        list(starter).getChildAt(0).performClick();
        assertEquals(d.id, shadowOf(starter).getNextStartedActivity().getLongExtra(DashboardActivity.EXTRA_DASHBOARD_ID, -1));
    }

    @Test
    public void shareAndImportADashboard() throws Exception {
        Starter starter = HostPart.start(null);
        Dashboard d = saveDashboard(2, 1000);
        new WidgetConfig(-1, d.id, DashboardActivity.WIDGET_NOTIFICATION, 0, 1, 2, null).save();
        starter = HostPart.start(null);
        list(starter).getChildAt(0).findViewById(R.id.dashboard_list_item_share).performClick();
        String text = sharedText(starter);
        // The shared text must equal AppTools.exportDashboard for the same id.
        assertEquals(AppTools.exportDashboard(d.id), text);

        // Starting with that text imports it as a second dashboard next to the original.
        HostPart.start(shared(text));
        assertEquals(starter.getString(R.string.backup_imported_dashboard), ShadowToast.getTextOfLatestToast());
        ArrayList<Dashboard> all = Dashboard.loadAll();
        assertEquals(2, all.size());
        Dashboard copy = all.get(0).id == d.id ? all.get(1) : all.get(0);
        assertEquals("Home", copy.name);
        WidgetConfig w = DatabaseHelper.getDashboardWidgets(copy.id).get(0);
        assertEquals(DashboardActivity.WIDGET_NOTIFICATION + " 2", w.type + " " + w.height);
        WidgetConfig parsed = new WidgetConfig(w.toJson());
        // Passing the stored widget through toJson and back through the JSON constructor must keep
        // repeatDelay and vibration unchanged.
        assertEquals("notification fields as the stored config gives them", w.repeatDelay + " " + w.vibration, parsed.repeatDelay + " " + parsed.vibration);
    }

    @Test
    public void exportAndRestoreTheConfiguration() {
        Starter starter = HostPart.start(null);
        HostPart.saveServer("Box", 19150);
        Dashboard d = saveDashboard(2, 1000);
        AppTools.putBooleanPref(starter, "useFahreneit", true);
        // Menu item 1 shares the full configuration export, whose text starts with the RSM001
        // prefix.
        starter.onOptionsItemSelected(new RoboMenuItem(1));
        String text = sharedText(starter);
        assertTrue(text.startsWith("RSM001"));

        // The preference and the dashboard are changed after exporting, so the restore can be seen
        // bringing both back.
        AppTools.putBooleanPref(starter, "useFahreneit", false);
        DatabaseHelper.deleteDashboard(d);
        starter = HostPart.start(shared(text));
        // After a restore Starter starts itself again.
        assertEquals(Starter.class.getName(), shadowOf(starter).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppTools.getBooleanPref(starter, "useFahreneit", false));
        assertEquals("Home", only().name);
        assertEquals("Box", ((Server) DatabaseHelper.getServers().get(0)).name);
    }

    @Test
    public void aTextThatIsNoBackupIsRefused() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Plain text without a prefix and two prefixed texts whose payloads are not a valid export
        // must each give the import error toast and store no dashboard.
        for (String text : new String[] {"hello", "DAS001not base64!", "RSM001H4sIAAAAAAAAAAMAAAAAAAAAAAA="}) {
            HostPart.start(shared(text));
            assertEquals(ctx.getString(R.string.backup_import_error), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(Dashboard.loadAll().isEmpty());
    }
}
