/*
 * Tests the server list screen under Robolectric. Servers come from a MonitorServer started inside
 * the test, from rows saved through HostPart, or from old shared preferences; each test then reads
 * the RecyclerView, the edit dialog or the database. A RecyclerView shows no rows until it is
 * measured and laid out, so every read goes through listed. Results that arrive from other threads
 * are awaited by running the main looper in a loop. Each test that starts a MonitorServer stops it
 * in a finally block, so the server is stopped even when an assertion fails.
 */
package com.bravetor.rsm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.db.DatabaseHelper;
import stubs.keystore.AndroidKeyStoreProvider;
import stubs.server.MonitorServer;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest {

    /**
     * Finds the starter's list by id and reads its rows through the RecyclerView overload.
     */
    static ArrayList<String> listed(Starter starter) {
        return listed((RecyclerView) starter.findViewById(R.id.list));
    }

    static ArrayList<String> listed(RecyclerView list) {
        // Robolectric lays nothing out by itself; without this exact 480x800 measure and layout
        // the list has no child rows. Only rows that fit in 800 pixels are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ArrayList<String> names = new ArrayList<>();
        // Child order matches adapter order for the rows on screen, so callers can pass an index
        // from this list to getChildAt.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.server_list_item_text)).getText().toString());
        }
        return names;
    }

    // Runs the main looper until a listed server shows the icon, as the scan reports servers.
    static void waitForIcon(Starter starter, int icon) throws InterruptedException {
        RecyclerView list = starter.findViewById(R.id.list);
        HostPart.waitFor("a server with the icon", () -> {
            // Laying the list out again on each poll binds rows for servers the scan has reported
            // since the last poll.
            listed(starter);
            for (int row = 0; row < list.getChildCount(); row++) {
                if (icon(list.getChildAt(row)) == icon) return true;
            }
            return false;
        });
    }

    static int icon(View row) {
        // Compares by the resource id the drawable was created from, so the icon is identified
        // without comparing bitmaps.
        return shadowOf(((ImageView) row.findViewById(R.id.server_list_item_logo)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void findsServersOnTheNetworkWithTheirStatus() throws Exception {
        MonitorServer server = MonitorServer.start(0, "secret");
        try {
            Starter starter = HostPart.start(null);
            // The first start must show the detected icon and keep the update line hidden.
            waitForIcon(starter, R.drawable.ic_list_detected);
            assertEquals(View.GONE, starter.findViewById(R.id.update_line).getVisibility());
            starter.finish();

            // With the server's version set to this value, a fresh start must show the bad-API
            // icon, the must-update text and no can-update text.
            server.version = 305;
            starter = HostPart.start(null);
            waitForIcon(starter, R.drawable.ic_list_detected_bad_api);
            assertEquals(View.VISIBLE, starter.findViewById(R.id.must_update_text).getVisibility());
            assertEquals(View.GONE, starter.findViewById(R.id.can_update_text).getVisibility());
        } finally {
            server.stop();
        }
    }

    static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /**
     * Returns null when saving shows no message, so a null result means the dialog accepted the
     * input.
     */
    static String saveAndMessage(Dialog d) {
        d.findViewById(R.id.server_edit_button_save).performClick();
        if (d.findViewById(R.id.server_edit_message_container).getVisibility() != View.VISIBLE) return null;
        String message = ((TextView) d.findViewById(R.id.server_edit_message_text)).getText().toString();
        // Dismissing the message with OK lets the next save in the same dialog be tried.
        d.findViewById(R.id.server_edit_message_ok).performClick();
        return message;
    }

    @Test
    public void startImportsServersOfAnOlderVersion() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Writes a server in the old preferences format, which start must move into the database.
        ctx.getSharedPreferences("RemoteSystemMonitor", 0).edit()
                .putString("serverName0", "old")
                .putString("serverData0", "<server name=\"Old box\" ip=\"localhost:19160\" serverid=\"box\" os=\"7\"/>")
                .commit();
        Starter starter = HostPart.start(null);
        assertTrue(listed(starter).contains("Old box"));
        Server s = (Server) DatabaseHelper.getServers().get(0);
        // The old ip attribute "localhost:19160" is split into the host "localhost" and the port
        // 19160.
        assertEquals("localhost", s.ip);
        assertEquals(19160, s.port);
        assertEquals("box", s.uniqueId);
        assertEquals(1027, s.osType);
        // The old preferences are cleared after the import, so a later start does not import them
        // again.
        assertTrue(ctx.getSharedPreferences("RemoteSystemMonitor", 0).getAll().isEmpty());
    }

    @Test
    public void addServerChecksTheDialogAndSaves() {
        Starter starter = HostPart.start(null);
        starter.findViewById(R.id.fab).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Each save is checked in order: an empty name gives the name message, then a missing
        // address gives the address message.
        assertEquals(starter.getString(R.string.server_edit_message_name), saveAndMessage(d));
        type(d, R.id.server_edit_name_field, "Box");
        assertEquals(starter.getString(R.string.server_edit_message_ip), saveAndMessage(d));
        type(d, R.id.server_edit_ip_field, "127.0.0.1");
        ((CheckBox) d.findViewById(R.id.server_edit_port_checkbox)).setChecked(true);
        // The port box is ticked, and a port of 65535 still gives the address message.
        type(d, R.id.server_edit_port_field, "65535");
        assertEquals(starter.getString(R.string.server_edit_message_ip), saveAndMessage(d));
        type(d, R.id.server_edit_port_field, "19160");
        // With 19160 the save succeeds: no message, the dialog closes and the new row is listed.
        assertNull(saveAndMessage(d));
        assertFalse(d.isShowing());
        assertTrue(listed(starter).contains("Box"));
        assertEquals(19160, ((Server) DatabaseHelper.getServers().get(0)).port);
    }

    @Test
    public void longPressEditsAndDeletes() {
        // Installs the keystore provider here, since this class does not extend HostPart and so
        // skips its class setup.
        AndroidKeyStoreProvider.install();
        HostPart.saveServer("Box", 19150);
        Starter starter = HostPart.start(null);
        RecyclerView list = starter.findViewById(R.id.list);
        // Long-pressing the row opens the edit dialog filled with that server's values.
        list.getChildAt(listed(starter).indexOf("Box")).performLongClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Box", ((EditText) d.findViewById(R.id.server_edit_name_field)).getText().toString());
        type(d, R.id.server_edit_name_field, "Renamed");
        ((CheckBox) d.findViewById(R.id.server_edit_password_checkbox)).setChecked(true);
        type(d, R.id.server_edit_password_field, "pw");
        assertNull(saveAndMessage(d));
        assertTrue(listed(starter).contains("Renamed"));
        assertEquals("pw", ((Server) DatabaseHelper.getServers().get(0)).getPassword());

        // the password box unticked: no password is kept
        list.getChildAt(listed(starter).indexOf("Renamed")).performLongClick();
        d = ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.server_edit_password_checkbox)).setChecked(false);
        assertNull(saveAndMessage(d));
        Server saved = (Server) DatabaseHelper.getServers().get(0);
        assertFalse(saved.hasPassword);
        assertNull(saved.getPassword());

        list.getChildAt(listed(starter).indexOf("Renamed")).performLongClick();
        d = ShadowDialog.getLatestDialog();
        // Delete asks first; the dialog only closes and the row only leaves the database after OK
        // is clicked.
        d.findViewById(R.id.server_edit_button_delete).performClick();
        assertEquals(starter.getString(R.string.server_edit_message_delete),
                ((TextView) d.findViewById(R.id.server_edit_message_text)).getText().toString());
        ((Button) d.findViewById(R.id.server_edit_message_ok)).performClick();
        assertFalse(d.isShowing());
        assertTrue(DatabaseHelper.getServers().isEmpty());
        assertFalse(listed(starter).contains("Renamed"));
    }

    @Test
    public void aFoundServerIsMergedOnTheMainThread() throws Exception {
        Starter starter = HostPart.start(null);
        RecyclerView list = starter.findViewById(R.id.list);
        Server found = new Server();
        found.name = "Found";
        int before = list.getAdapter().getItemCount();
        // Calls onServerFound from a thread other than the main one, as the scanner does.
        Thread scan = new Thread(() -> ((ServerListFragment) starter.getSupportFragmentManager().findFragmentById(R.id.starter_servers)).onServerFound(found));
        scan.start();
        scan.join();
        // After join the adapter still has the old count, which shows the merge is queued on the
        // main looper rather than run on the calling thread.
        assertEquals(before, list.getAdapter().getItemCount());
        // Running the queued work adds the found server to the list.
        HostPart.idle();
        assertTrue(listed(starter).contains("Found"));
    }

    @Test
    public void scanStartedRightAfterStopKeepsScanning() throws Exception {
        HostPart.dhcpOnThisMachine();
        ServerScanner scanner = new ServerScanner(RuntimeEnvironment.getApplication(), new ServerScanner.ScanListener() {
            public void onServerFound(Server srv) {
            }

            public void onScanComplete(int rounds) {
            }
        });
        // Reads the private scanThread field so the test can tell the first worker thread from the
        // one started after it.
        Field worker = ServerScanner.class.getDeclaredField("scanThread");
        worker.setAccessible(true);
        // the stand-in's answer makes the scan check whether it goes on
        MonitorServer server = MonitorServer.start(0, "secret");
        try {
            scanner.start();
            Thread first = (Thread) worker.get(scanner);
            // Stop and start follow each other with no wait, so the second start runs while the
            // first worker may still be running.
            Thread.sleep(500);
            scanner.stop();
            scanner.start();
            Thread.sleep(1000);
            // One second later the first worker must have ended while the new worker is still
            // alive.
            assertFalse(first.isAlive());
            assertTrue(((Thread) worker.get(scanner)).isAlive());
            scanner.stop();
        } finally {
            server.stop();
        }
    }

    @Test
    public void standaloneListKeepsItsHiddenServersWhenRecreatedAndLeavesWithItsDialog() {
        long hidden = HostPart.saveServer("Hidden", 19150);
        HostPart.saveServer("Shown", 19150);
        HostPart.dhcpOnThisMachine();
        ActivityController<Starter> c = Robolectric.buildActivity(Starter.class).setup();
        // Shows the list as a dialog fragment that hides the server saved first.
        ServerListFragment.newInstanceWithHidden(new ArrayList<>(Collections.singletonList(hidden))).show(c.get().getSupportFragmentManager(), "pick");
        HostPart.idle();
        // Recreating the activity restores the fragment from the fragment manager, so the hidden
        // id must survive saved state.
        c.recreate();
        HostPart.idle();
        DialogFragment pick = (DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("pick");
        // Shown as a dialog, the list has a visible close button.
        assertEquals(View.VISIBLE, pick.requireView().findViewById(R.id.server_list_close).getVisibility());
        ArrayList<String> shown = listed((RecyclerView) pick.requireView().findViewById(R.id.list));
        assertTrue(shown.contains("Shown") && !shown.contains("Hidden"));
        // Cancelling the dialog must remove the fragment from the manager.
        pick.getDialog().cancel();
        HostPart.idle();
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("pick"));
    }
}
