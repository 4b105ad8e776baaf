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

import app.db.DatabaseHelper;
import billing.BillingTestAccess;
import com.bravetor.rsm.dashboardactivity.DashboardActivity;
import com.bravetor.rsm.dashboardactivity.WidgetConfig;
import com.bravetor.rsm.dashboardactivity.widget.DashboardGrid;
import com.bravetor.rsm.dashboardactivity.widget.Widget;

@RunWith(RobolectricTestRunner.class)
public class DashboardScreenTest {

    @After
    public void unpaid() {
        BillingTestAccess.setPaid(false);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves a dashboard with the given servers, taps it in Starter's list and opens the screen it starts. */
    static DashboardActivity open(int size, long... servers) {
        Starter starter = DashboardListTest.start(null);
        Dashboard d = new Dashboard();
        d.name = "Home";
        d.size = size;
        d.delay = 500;
        d.save();
        for (long server : servers) DatabaseHelper.moveWidget(d.id, server);
        BillingTestAccess.setPaid(true);
        starter = DashboardListTest.start(null);
        DashboardListTest.list(starter).getChildAt(0).performClick();
        Intent intent = shadowOf(starter).getNextStartedActivity();
        DashboardActivity screen = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    static DashboardGrid grid(DashboardActivity screen) {
        DashboardGrid grid = screen.findViewById(R.id.dashboard_grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 400, grid.getMeasuredHeight());
        grid.arrange();
        return grid;
    }

    static Widget add(DashboardActivity screen, int type) {
        screen.onOptionsItemSelected(new RoboMenuItem(type));
        DashboardGrid grid = grid(screen);
        return grid.getWidgets().get(grid.getWidgets().size() - 1);
    }

    static View settings(DashboardActivity screen, Widget widget) {
        widget.performLongClick();
        idle();
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("widget")).getDialog().findViewById(android.R.id.content);
    }

    static WidgetConfig stored(long dashboardId, int index) {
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
        assertEquals(100, second.getLayoutParams().width);
        assertEquals(100, ((android.widget.FrameLayout.LayoutParams) second.getLayoutParams()).leftMargin);

        screen.onOptionsItemSelected(new RoboMenuItem(100));
        second.getChildAt(1).performClick();
        for (int i = 0; i < 5; i++) screen.findViewById(R.id.dashboard_edit_grow_width).performClick();
        screen.findViewById(R.id.dashboard_edit_grow_height).performClick();
        screen.findViewById(R.id.dashboard_edit_move_back).performClick();
        screen.findViewById(R.id.dashboard_edit_done).performClick();
        assertEquals(View.GONE, second.getChildAt(1).getVisibility());
        WidgetConfig moved = stored(id, 0);
        assertEquals(DashboardActivity.WIDGET_NOTIFICATION + " 4x2", moved.type + " " + moved.width + "x" + moved.height);
        assertEquals(1, stored(id, 1).position);
        grid(screen);
        assertEquals(400, second.getLayoutParams().width);
        assertEquals(200, ((android.widget.FrameLayout.LayoutParams) first.getLayoutParams()).topMargin);

        settings(screen, first).findViewById(R.id.dashboard_widget_config_button_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, DatabaseHelper.getDashboardWidgets(id).size());
        assertEquals(1, grid(screen).getWidgets().size());
    }
}
