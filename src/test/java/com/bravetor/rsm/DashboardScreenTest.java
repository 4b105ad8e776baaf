/*
 * Robolectric tests of the dashboard screen: adding, arranging and deleting widgets, the sensor,
 * notification and app-widget settings dialogs, live values from a real connection, and dialogs
 * after recreation. The class extends HostPart and uses its server, waitFor, idle and texts
 * helpers. Tests needing live data go through connect, which opens a dashboard linked to that
 * server and answers the certificate and password dialogs. Screens open by saving a dashboard,
 * setting the paid flag and tapping it in Starter; the last screen's controller is kept in a
 * static field for recreation, and stored reads widget state back from the database.
 */
package com.bravetor.rsm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.monitor.RemoteConnection;

import app.db.DatabaseHelper;
import billing.BillingTestAccess;
import com.bravetor.rsm.dashboardactivity.DashboardActivity;
import com.bravetor.rsm.dashboardactivity.WidgetConfig;
import com.bravetor.rsm.dashboardactivity.widget.DashboardGrid;
import com.bravetor.rsm.dashboardactivity.widget.Widget;

@RunWith(RobolectricTestRunner.class)
public class DashboardScreenTest extends HostPart {

    /**
     * Resets the paid flag and the default locale, which one test sets to German, so later tests
     * run unpaid in US English.
     */
    @After
    public void unpaid() {
        BillingTestAccess.setPaid(false);
        java.util.Locale.setDefault(java.util.Locale.US);
    }

    /**
     * The dialog last returned by nextDialog, so the next call waits for a different one rather
     * than returning the same dialog again.
     */
    static android.app.Dialog latest;
    static org.robolectric.android.controller.ActivityController<DashboardActivity> controller;

    /**
     * Waits until a showing dialog other than the previous one is the latest, then records and
     * returns it; the argument names what is awaited for waitFor.
     */
    public static android.app.Dialog nextDialog(String what) throws InterruptedException {
        waitFor(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != latest && ShadowDialog.getLatestDialog().isShowing());
        return latest = ShadowDialog.getLatestDialog();
    }

    /** Opens a dashboard of the server stand-in from Starter, trusts its certificate and gives the password. */
    public static DashboardActivity connect() throws Exception {
        long serverId = saveServer("Box", server.port());
        DashboardActivity screen = open(4, serverId);
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) nextDialog("the certificate dialog");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d = (androidx.appcompat.app.AlertDialog) nextDialog("the password dialog");
        ((EditText) d.findViewById(R.id.dialog_password_field)).setText("secret");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RemoteConnection rc = (RemoteConnection) screen.getConnections().get(0);
        // Connecting happens in the background, so the test waits until the remote root has more
        // than three children as the sign that the sensor tree arrived.
        waitFor("the sensor tree", () -> rc.getRoot().children.size() > 3);
        return screen;
    }

    /** Clicks the clickable view around the first text equal to the given one. */
    public static boolean click(View view, String text) {
        // Text views match by exact text; the walk then climbs parents until one is clickable, so
        // a label inside a clickable row clicks the row.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            while (!view.isClickable()) view = (View) view.getParent();
            return view.performClick();
        }
        // Children are searched depth-first in order and the search stops at the first match, so
        // the earliest matching text in the tree wins.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** Saves a dashboard with the given servers, taps it in Starter's list and opens the screen it starts. */
    public static DashboardActivity open(int size, long... servers) {
        Starter starter = start(null);
        Dashboard d = DashboardListTest.saveDashboard(size, 500);
        for (long server : servers) DatabaseHelper.addDashboardServer(d.id, server);
        // The paid flag is set before Starter starts again, because unpaid taps open nothing.
        BillingTestAccess.setPaid(true);
        starter = start(null);
        DashboardListTest.list(starter).getChildAt(0).performClick();
        Intent intent = shadowOf(starter).getNextStartedActivity();
        // Robolectric records the intent Starter fired without starting it, so the test builds the
        // DashboardActivity from it; the controller is kept for the recreation test.
        controller = Robolectric.buildActivity(DashboardActivity.class, intent);
        DashboardActivity screen = controller.setup().get();
        idle();
        return screen;
    }

    public static DashboardGrid grid(DashboardActivity screen) {
        DashboardGrid grid = screen.findViewById(R.id.dashboard_grid);
        // The grid is laid out 400 wide with free height and then arranged, so widget layout
        // params match the grid; with a dashboard size of 4 each column is 100 wide.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 400, grid.getMeasuredHeight());
        grid.arrange();
        return grid;
    }

    public static Widget add(DashboardActivity screen, int type) {
        // Widget types double as menu item ids, so selecting the type adds a widget of that type,
        // and the new one is the last in the grid.
        screen.onOptionsItemSelected(new RoboMenuItem(type));
        DashboardGrid grid = grid(screen);
        return grid.getWidgets().get(grid.getWidgets().size() - 1);
    }

    public static View settings(DashboardActivity screen, Widget widget) {
        // A long click on a widget opens its settings as a dialog fragment tagged widget.
        widget.performLongClick();
        return dialog(screen, "widget");
    }

    /** The content of the dialog fragment shown under the tag. */
    public static View dialog(DashboardActivity screen, String tag) {
        idle();
        // idle first lets pending fragment transactions run so the fragment exists; the view
        // returned is the dialog's android.R.id.content frame.
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(android.R.id.content);
    }

    /** Picks Memory's Swap in the tree picker of a sensor's dialog. */
    static void pickSwap(DashboardActivity screen, View item) {
        // Opens the tree picker, a fragment tagged dialog, then expands Memory and picks Swap by
        // their labels; both clicks must find their text.
        item.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_button_select_sensor).performClick();
        View tree = dialog(screen, "dialog");
        assertTrue(click(tree, "Memory"));
        assertTrue(click(tree, "Swap"));
        idle();
    }

    /**
     * Reads back the widget at that index as saved in the database, apart from what the screen
     * shows.
     */
    public static WidgetConfig stored(long dashboardId, int index) {
        return DatabaseHelper.getDashboardWidgets(dashboardId).get(index);
    }

    @Test
    public void addMoveResizeAndDeleteWidgets() {
        DashboardActivity screen = open(4);
        add(screen, DashboardActivity.WIDGET_SENSORS);
        Widget second = add(screen, DashboardActivity.WIDGET_NOTIFICATION);
        Widget first = grid(screen).getWidgets().get(0);
        long id = first.config.dashboardId;
        assertEquals(2, DatabaseHelper.getDashboardWidgets(id).size());
        // On a 400-wide, size-4 grid a one-unit widget is 100 pixels wide, and the second widget
        // sits one column to the right.
        assertEquals(100, second.getLayoutParams().width);
        assertEquals(100, ((android.widget.FrameLayout.LayoutParams) second.getLayoutParams()).leftMargin);

        // Menu item 100 switches to edit mode; clicking a widget's second child selects it for the
        // grow and move buttons.
        screen.onOptionsItemSelected(new RoboMenuItem(100));
        second.getChildAt(1).performClick();
        // Growing the width five times on a 4-column grid stops at 4, not at 6.
        for (int i = 0; i < 5; i++) screen.findViewById(R.id.dashboard_edit_grow_width).performClick();
        screen.findViewById(R.id.dashboard_edit_grow_height).performClick();
        // Moving back puts the notification widget first, so it is stored at index 0 and the
        // sensors widget at position 1.
        screen.findViewById(R.id.dashboard_edit_move_back).performClick();
        screen.findViewById(R.id.dashboard_edit_done).performClick();
        assertEquals(View.GONE, second.getChildAt(1).getVisibility());
        WidgetConfig moved = stored(id, 0);
        assertEquals(DashboardActivity.WIDGET_NOTIFICATION + " 4x2", moved.type + " " + moved.width + "x" + moved.height);
        assertEquals(1, stored(id, 1).position);
        grid(screen);
        assertEquals(400, second.getLayoutParams().width);
        // The 4x2 widget now takes the first two rows of 100 pixels each, pushing the sensors
        // widget down to a top margin of 200.
        assertEquals(200, ((android.widget.FrameLayout.LayoutParams) first.getLayoutParams()).topMargin);

        // Deleting asks for confirmation, and the positive button removes the widget from both the
        // database and the grid.
        settings(screen, first).findViewById(R.id.dashboard_widget_config_button_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, DatabaseHelper.getDashboardWidgets(id).size());
        assertEquals(1, grid(screen).getWidgets().size());
    }

    @Test
    public void openingConnectsAndWidgetsShowLiveValues() throws Exception {
        DashboardActivity screen = connect();
        Widget widget = add(screen, DashboardActivity.WIDGET_SENSORS);
        RemoteConnection rc = (RemoteConnection) screen.getConnections().get(0);
        // The longIds are built from this connection's settings id so the widget finds them on
        // this server; the percent and GB suffixes checked below go with these sensors.
        JSONObject item = new JSONObject().put("name", "Swap").put("longId", "/" + rc.getSettings().id + "/ram/load/1").put("type", 3).put("format", 1);
        JSONObject total = new JSONObject().put("name", "Total").put("longId", "/" + rc.getSettings().id + "/ram/data/0").put("type", 11).put("format", 3);
        widget.config.config.put("sensors", new JSONArray().put(item).put(total));
        widget.config.save();
        ((com.bravetor.rsm.dashboardactivity.widget.SensorListWidget) widget).attach(null);
        // Before any reading each sensor shows a dash; the first, empty entry is the widget's
        // unset title.
        assertEquals("[, Swap: -, Total: -]", texts(widget).toString());
        // The pattern allows a comma or point in the Swap percentage, since the live values vary.
        waitFor("live values as the computer screen shows them", () -> texts(widget).toString().matches("\\[, Swap: [0-9.,]+%, Total: [0-9.]+GB\\]"));
    }

    @Test
    public void sensorSettingsPickCheckAndDelete() throws Exception {
        DashboardActivity screen = connect();
        Widget widget = add(screen, DashboardActivity.WIDGET_SENSORS);
        View settings = settings(screen, widget);
        settings.findViewById(R.id.dashboard_widget_config_add_sensor).performClick();
        View item = dialog(screen, "dialog");
        // Each error shown by the sensor dialog is collected in order and compared in one
        // assertion below.
        String[] errors = new String[6];
        // Closing before any sensor is picked must be refused with the choose-a-sensor message.
        item.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_button_close).performClick();
        errors[0] = message();

        pickSwap(screen, item);
        // A minimum of 90 above a maximum of 10 is refused, and empty or unparsable fields such as
        // a lone minus or a lone point count as missing.
        errors[1] = closeWithLimits(item, "90", "10");
        errors[2] = closeWithLimits(item, "90", "");
        errors[3] = closeWithLimits(item, "", "95");
        errors[4] = closeWithLimits(item, "-", "95");
        errors[5] = closeWithLimits(item, "5", ".");
        assertEquals("[Choose a sensor., The minimum is above the maximum., Enter a maximum., Enter a minimum., Enter a minimum., Enter a maximum.]", java.util.Arrays.toString(errors));
        ((EditText) item.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_maximum_field)).setText("95");
        ((EditText) item.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_title)).setText("My swap");
        // The minimum is still 5 from the last attempt, so with a maximum of 95 the close succeeds
        // and saves 5 and 95.
        item.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_button_close).performClick();
        idle();
        assertTrue(texts(settings).contains("My swap"));
        settings.findViewById(R.id.dashboard_widget_config_button_close).performClick();
        idle();

        JSONObject saved = stored(widget.config.dashboardId, 0).config.getJSONArray("sensors").getJSONObject(0);
        assertEquals("My swap 5 95", saved.getString("name") + " " + saved.getString("minText") + " " + saved.getString("maxText"));
        Widget reopened = grid(screen).getWidgets().get(0);
        settings = settings(screen, reopened);
        assertTrue(texts(settings).contains("My swap"));
        // The drag list's RecyclerView is measured and laid out by hand so its rows exist as
        // children.
        androidx.recyclerview.widget.RecyclerView rows = dragList(settings).getRecyclerView();
        rows.measure(0, 0);
        rows.layout(0, 0, 400, 800);
        // The delete button stays hidden until a row is checked.
        assertEquals(View.GONE, settings.findViewById(R.id.dashboard_widget_config_delete_sensor).getVisibility());
        ((android.widget.CheckBox) rows.getChildAt(0).findViewById(R.id.dashboard_widget_config_sensor_list_item_checkbox)).setChecked(true);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.dashboard_widget_config_delete_sensor).getVisibility());
        settings.findViewById(R.id.dashboard_widget_config_delete_sensor).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the delete leaves the stored sensors array empty.
        assertEquals(0, stored(widget.config.dashboardId, 0).config.getJSONArray("sensors").length());
    }

    /** Sets the sensor dialog's limit fields, presses close and returns the error it shows. */
    static String closeWithLimits(View item, String min, String max) {
        ((EditText) item.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_minimum_field)).setText(min);
        ((EditText) item.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_maximum_field)).setText(max);
        item.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_button_close).performClick();
        return message();
    }

    /**
     * Reads the latest alert dialog's message and dismisses the dialog so it does not stay under
     * the next one.
     */
    public static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String text = shadowOf(d).getMessage().toString();
        d.dismiss();
        return text;
    }

    @Test
    public void notificationWidgetSettingsAndAlerts() throws Exception {
        DashboardActivity screen = connect();
        Widget widget = add(screen, DashboardActivity.WIDGET_NOTIFICATION);
        View settings = settings(screen, widget);
        // The ringtone is put into the config while settings are open, so the options dialog
        // starts from it; the playing player must later use this same URI.
        widget.config.config.put("notification_ringtone", "content://media/internal/audio/media/7");
        settings.findViewById(R.id.dashboard_widget_config_notification_choose_ringtone_button).performClick();
        View options = dialog(screen, "notification");
        ((android.widget.CheckBox) options.findViewById(R.id.dashboard_widget_config_notification_choose_ringtone_checkbox)).setChecked(true);
        ((android.widget.SeekBar) options.findViewById(R.id.dashboard_widget_config_notification_vibration_seekbar)).setProgress(4);
        ((android.widget.SeekBar) options.findViewById(R.id.dashboard_widget_config_notification_repeat_seekbar)).setProgress(0);
        // The ringtone button inside the options opens a picker titled Ringtone, dismissed here
        // unchanged.
        options.findViewById(R.id.dashboard_widget_config_notification_choose_ringtone_button).performClick();
        assertEquals("Ringtone", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        options.findViewById(R.id.dashboard_widget_config_button_close).performClick();
        idle();
        JSONObject saved = stored(widget.config.dashboardId, 0).config;
        // A vibration progress of 4 is stored as 500 and a repeat progress of 0 as 10000, with the
        // ringtone flag set.
        assertEquals("true 500 10000", saved.getBoolean("notification_has_ringtone") + " " + saved.getInt("notification_vibration") + " " + saved.getInt("notification_repeat_delay"));

        settings.findViewById(R.id.dashboard_widget_config_add_sensor).performClick();
        View item = dialog(screen, "dialog");
        pickSwap(screen, item);
        item.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_button_close).performClick();
        // A notification sensor needs a minimum or a maximum checked before it can close.
        assertEquals("Check a minimum or a maximum.", message());
        ((android.widget.CheckBox) item.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_minimum_checkbox)).setChecked(true);
        ((EditText) item.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_minimum_field)).setText("200");
        // With a checked minimum of 200, a Swap percentage reads below it, so the alert is
        // expected on the first reading.
        item.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_button_close).performClick();
        idle();
        settings.findViewById(R.id.dashboard_widget_config_button_close).performClick();
        idle();

        org.robolectric.shadows.ShadowNotificationManager notifications = shadowOf((android.app.NotificationManager) screen.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
        // An update before any reading has arrived must not alert.
        screen.onUpdateRequired((RemoteConnection) screen.getConnections().get(0));
        assertEquals("no alert before a reading", 0, notifications.size());
        java.util.List<ShadowMediaPlayer> players = new java.util.ArrayList<>();
        // Media players report a 60-second length and are collected as they are created, so
        // ringtone playback can be checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ((android.media.AudioManager) screen.getSystemService(android.content.Context.AUDIO_SERVICE)).setStreamVolume(android.media.AudioManager.STREAM_RING, 7, 0);
        waitFor("the alert", () -> notifications.size() == 1);
        assertTrue(players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED && p.getSourceUri().toString().equals("content://media/internal/audio/media/7")));
        // The alert channel has no sound of its own; the ringtone plays through a MediaPlayer
        // instead.
        assertNull(screen.getSystemService(android.app.NotificationManager.class).getNotificationChannel("dashboard_alerts").getSound());
        long first = notifications.getAllNotifications().get(0).when;
        // 1.5 seconds is inside the 10000 ms repeat delay, so the notification time stays the
        // same; advancing the main looper by 11 seconds passes the delay and the repeat carries a
        // later time.
        Thread.sleep(1500);
        idle();
        assertEquals(first, notifications.getAllNotifications().get(0).when);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        waitFor("the repeated alert", () -> notifications.getAllNotifications().get(0).when > first);
    }

    @Test
    public void appWidgetIsPickedConfiguredAndRemoved() throws Exception {
        DashboardActivity screen = open(4);
        Widget widget = add(screen, DashboardActivity.WIDGET_ANDROID);
        settings(screen, widget).findViewById(R.id.dashboard_widget_config_android_widget_select_widget_button).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.appwidget.action.APPWIDGET_PICK", pick.intent.getAction());
        // The id allocated for the pick travels as appWidgetId on the pick intent, and a provider
        // labelled Clock is bound to it before the result is delivered.
        int id = pick.intent.getIntExtra("appWidgetId", -1);
        android.appwidget.AppWidgetProviderInfo info = new android.appwidget.AppWidgetProviderInfo();
        info.provider = new android.content.ComponentName(screen, "other.app.ClockProvider");
        info.label = "Clock";
        shadowOf(android.appwidget.AppWidgetManager.getInstance(screen)).addBoundWidget(id, info);
        shadowOf(screen).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("appWidgetId", id));
        idle();
        assertEquals(id, stored(widget.config.dashboardId, 0).config.getInt("widgetId"));
        // The host view is the first child of the widget's first child and shows the picked id.
        assertEquals(id, ((android.appwidget.AppWidgetHostView) ((ViewGroup) widget.getChildAt(0)).getChildAt(0)).getAppWidgetId());

        settings(screen, widget);
        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("widget")).getDialog().cancel();
        idle();
        assertNull("back closes the dialog for good", screen.getSupportFragmentManager().findFragmentByTag("widget"));
        View s = settings(screen, widget);
        assertEquals("Clock", ((TextView) s.findViewById(R.id.dashboard_widget_config_Android_widget_title)).getText().toString());
        // Configure stays disabled while the provider has no configure activity.
        assertFalse(s.findViewById(R.id.dashboard_widget_config_android_widget_configure_widget_button).isEnabled());
        s.findViewById(R.id.dashboard_widget_config_button_close).performClick();
        idle();
        info.configure = new android.content.ComponentName(screen, "other.app.ClockSettings");
        java.util.ArrayList<Object> released = new java.util.ArrayList<>();
        // AppWidgetHost's static service is swapped for a proxy that records deleteAppWidgetId
        // calls, so releasing the id can be seen; args[1] carries the id.
        Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        org.robolectric.util.ReflectionHelpers.setStaticField(android.appwidget.AppWidgetHost.class, "sService",
                java.lang.reflect.Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, (proxy, method, args) -> {
                    if (method.getName().equals("deleteAppWidgetId")) released.add(args[1]);
                    return null;
                }));
        settings(screen, widget).findViewById(R.id.dashboard_widget_config_android_widget_configure_widget_button).performClick();
        Intent configure = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("other.app.ClockSettings", configure.getComponent().getClassName());
        // A cancelled configure result must not release the id.
        shadowOf(screen).receiveResult(configure, android.app.Activity.RESULT_CANCELED, new Intent().putExtra("appWidgetId", id));
        idle();
        assertEquals("a cancelled configure keeps the bound widget", "[]", released.toString());

        settings(screen, widget).findViewById(R.id.dashboard_widget_config_button_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting the widget releases exactly its id and removes its row.
        assertEquals("[" + id + "]", released.toString());
        assertTrue(DatabaseHelper.getDashboardWidgets(widget.config.dashboardId).isEmpty());
        // The host listens while the screen is started and stops listening on onStop.
        assertTrue(shadowOf(screen.getAppWidgetHost()).isListening());
        new android.app.Instrumentation().callActivityOnStop(screen);
        assertFalse(shadowOf(screen.getAppWidgetHost()).isListening());
    }

    @Test
    public void settingsAndSizeSurviveASensorDeletedFromItsDialogAndAResize() throws Exception {
        DashboardActivity screen = open(4);
        Widget widget = add(screen, DashboardActivity.WIDGET_SENSORS);
        JSONArray sensors = new JSONArray();
        // Three sensors A, B and C; deleting the one at index 1 from its dialog leaves A and C.
        for (String name : new String[] {"A", "B", "C"}) sensors.put(new JSONObject().put("name", name).put("longId", "/1/" + name));
        widget.config.config.put("title", "Lab").put("sensors", sensors);
        widget.config.save();
        View settings = settings(screen, widget);
        ((com.bravetor.rsm.dashboardactivity.widget.WidgetConfigFragment) screen.getSupportFragmentManager().findFragmentByTag("widget")).onItemClicked(1);
        dialog(screen, "dialog").findViewById(R.id.dashboard_widget_config_sensor_list_item_config_button_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ((EditText) settings.findViewById(R.id.dashboard_widget_config_title)).setText("Lab overview");
        settings.findViewById(R.id.dashboard_widget_config_button_close).performClick();
        idle();
        screen.onOptionsItemSelected(new RoboMenuItem(100));
        Widget shown = grid(screen).getWidgets().get(0);
        shown.getChildAt(1).performClick();
        // Two width growths and one height growth turn the 1x1 widget into 3x2, which is saved
        // without pressing done.
        for (int id : new int[] {R.id.dashboard_edit_grow_width, R.id.dashboard_edit_grow_width, R.id.dashboard_edit_grow_height}) screen.findViewById(id).performClick();
        WidgetConfig saved = stored(widget.config.dashboardId, 0);
        assertEquals("Lab overview 2 3x2", saved.config.getString("title") + " " + saved.config.getJSONArray("sensors").length() + " " + saved.width + "x" + saved.height);
        assertTrue(texts(shown).toString().startsWith("[Lab overview, A: "));
    }

    /**
     * The DragListView is the first child of the list container in the settings dialog.
     */
    static com.woxthebox.draglistview.DragListView dragList(View settings) {
        return (com.woxthebox.draglistview.DragListView) ((ViewGroup) settings.findViewById(R.id.dashboard_widget_config_list_container)).getChildAt(0);
    }

    @Test
    public void draggingASensorSavesTheNewOrder() throws Exception {
        DashboardActivity screen = open(4);
        Widget widget = add(screen, DashboardActivity.WIDGET_SENSORS);
        widget.config.config.put("sensors", new JSONArray().put(new JSONObject().put("name", "A").put("longId", "/1/a")).put(new JSONObject().put("name", "B").put("longId", "/1/b")));
        widget.config.save();
        View settings = settings(screen, grid(screen).getWidgets().get(0));
        com.woxthebox.draglistview.DragListView list = dragList(settings);
        androidx.recyclerview.widget.RecyclerView rows = list.getRecyclerView();
        rows.measure(0, 0);
        rows.layout(0, 0, 400, 800);
        // Row 0 holds A; its checkbox is checked and the holder is then rebound to position 1, as
        // recycling does.
        androidx.recyclerview.widget.RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(0);
        ((android.widget.CheckBox) row.itemView.findViewById(R.id.dashboard_widget_config_sensor_list_item_checkbox)).setChecked(true);
        ((com.woxthebox.draglistview.DragItemAdapter) list.getAdapter()).onBindViewHolder(row, 1);
        assertEquals("A's row reused for B leaves A checked", View.VISIBLE, settings.findViewById(R.id.dashboard_widget_config_delete_sensor).getVisibility());
        // The item is moved and then the drag-end callback, read by reflection, is fired, which
        // stores the new order B A.
        list.getAdapter().changeItemPosition(0, 1);
        ((com.woxthebox.draglistview.DragListView.DragListListener) org.robolectric.util.ReflectionHelpers.getField(list, "mDragListListener")).onItemDragEnded(0, 1);
        JSONArray saved = stored(widget.config.dashboardId, 0).config.getJSONArray("sensors");
        assertEquals("B A", saved.getJSONObject(0).getString("name") + " " + saved.getJSONObject(1).getString("name"));
    }

    @Test
    public void fahrenheitLimitsKeepADecimalPointInAnyLocale() throws Exception {
        // The German locale writes decimals with a comma, so this checks that the limits shown and
        // saved still use a point.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        AppTools.putBooleanPref(org.robolectric.RuntimeEnvironment.getApplication(), "useFahreneit", true);
        DashboardActivity screen = open(4);
        Widget widget = add(screen, DashboardActivity.WIDGET_SENSORS);
        widget.config.config.put("sensors", new JSONArray().put(new JSONObject().put("name", "CPU").put("longId", "/1/cpu").put("type", 2).put("format", 1).put("minText", "20.5").put("maxText", "80")));
        widget.config.save();
        settings(screen, widget);
        ((com.bravetor.rsm.dashboardactivity.widget.WidgetConfigFragment) screen.getSupportFragmentManager().findFragmentByTag("widget")).onItemClicked(0);
        View item = dialog(screen, "dialog");
        // 20.5 °C shows as 68.9 °F, since 20.5 × 9/5 + 32 = 68.9, written with a point.
        assertEquals("68.9", ((EditText) item.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_minimum_field)).getText().toString());
        item.findViewById(R.id.dashboard_widget_config_sensor_list_item_config_button_close).performClick();
        JSONObject saved = stored(widget.config.dashboardId, 0).config.getJSONArray("sensors").getJSONObject(0);
        // Closing without changes keeps the stored Celsius texts as they were.
        assertEquals("20.5 80", saved.getString("minText") + " " + saved.getString("maxText"));
    }

    @Test
    public void dialogsRecreatedByTheSystemClose() throws Exception {
        DashboardActivity screen = open(4);
        Widget widget = add(screen, DashboardActivity.WIDGET_NOTIFICATION);
        Widget app = add(screen, DashboardActivity.WIDGET_ANDROID);
        View settings = settings(screen, widget);
        settings.findViewById(R.id.dashboard_widget_config_notification_choose_ringtone_button).performClick();
        dialog(screen, "notification").findViewById(R.id.dashboard_widget_config_button_close).performClick();
        idle();
        // Closing the options with no stored ringtone saves the system's default notification
        // sound.
        assertEquals("the default sound without a stored one", android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION).toString(),
                stored(widget.config.dashboardId, 0).config.getString("notification_ringtone"));
        // The notification options, the sensor dialog and the app widget's settings are opened
        // without closing, so four fragments exist before recreation.
        settings.findViewById(R.id.dashboard_widget_config_notification_choose_ringtone_button).performClick();
        settings.findViewById(R.id.dashboard_widget_config_add_sensor).performClick();
        app.performLongClick();
        idle();
        assertEquals(4, screen.getSupportFragmentManager().getFragments().size());
        controller.recreate();
        idle();
        // After recreation none of the restored dialogs remain.
        assertTrue(controller.get().getSupportFragmentManager().getFragments().isEmpty());
    }
}
