package com.bravetor.rsm;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import app.db.DatabaseHelper;
import com.bravetor.rsm.dashboardactivity.WidgetConfig;

/**
 * Add/edit dialog for one dashboard: name, grid size, update interval and the servers it shows.
 * Editing an existing dashboard also offers delete and clone.
 */
public class DashboardEditDialog {
    private final DashboardEditCallback callback;

    public interface DashboardEditCallback {
        void onDashboardSaved(long id, String name, int sort);

        void onDashboardDeleted(long id);

        void openDashboardById(long id);

        void onDashboardStatusChanged(long id, int idx);

        void onDashboardRemoved(long id);
    }

    public DashboardEditDialog(DashboardEditCallback callback) {
        this.callback = callback;
    }

    /**
     * A null dashboard creates a new one. sort is handed back unchanged to onDashboardSaved.
     */
    public void show(Activity activity, Dashboard d, final int sort) {
        final Dashboard dashboard = d == null ? new Dashboard() : d;
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dashboard_edit_dialog);
        ((TextView) dialog.findViewById(R.id.dashboard_edit_title)).setText(d == null ? R.string.dashboard_edit_title_new : R.string.dashboard_edit_title_edit);
        final EditText txtName = dialog.findViewById(R.id.dashboard_edit_name);
        final EditText txtSize = dialog.findViewById(R.id.dashboard_edit_size);
        final EditText txtDelay = dialog.findViewById(R.id.dashboard_edit_delay);
        LinearLayout serverList = dialog.findViewById(R.id.dashboard_edit_servers);
        txtName.setText(dashboard.name);
        txtSize.setText(Integer.toString(d == null ? 4 : dashboard.size));
        txtDelay.setText(Integer.toString(d == null ? 1000 : dashboard.delay));
        ArrayList<Long> linked = dashboard.id == -1 ? new ArrayList<Long>() : DatabaseHelper.getDashboardServers(dashboard.id);
        final ArrayList<CheckBox> boxes = new ArrayList<>();
        for (Object o : DatabaseHelper.getServers()) {
            Server server = (Server) o;
            CheckBox box = new CheckBox(activity);
            box.setText(server.name);
            box.setTag(server.id);
            box.setChecked(linked.contains(server.id));
            serverList.addView(box);
            boxes.add(box);
        }
        Button delete = dialog.findViewById(R.id.dashboard_edit_delete);
        Button clone = dialog.findViewById(R.id.dashboard_edit_clone);
        delete.setVisibility(dashboard.id == -1 ? View.GONE : View.VISIBLE);
        clone.setVisibility(dashboard.id == -1 ? View.GONE : View.VISIBLE);
        dialog.findViewById(R.id.dashboard_edit_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.dashboard_edit_save).setOnClickListener(v -> {
            String name = txtName.getText().toString().trim();
            int size;
            int delay;
            try {
                size = Integer.parseInt(txtSize.getText().toString());
                delay = Integer.parseInt(txtDelay.getText().toString());
            } catch (NumberFormatException e) {
                size = 0;
                delay = 0;
            }
            if (name.isEmpty() || size < 1 || delay < 1) {
                Toast.makeText(v.getContext(), R.string.dashboard_edit_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
            dashboard.name = name;
            dashboard.size = size;
            dashboard.delay = delay;
            long id = dashboard.save();
            for (CheckBox box : boxes) {
                if (box.isChecked()) DatabaseHelper.addDashboardServer(id, (Long) box.getTag());
                else DatabaseHelper.removeDashboardServer((Long) box.getTag(), id);
            }
            dialog.dismiss();
            callback.onDashboardSaved(id, name, sort);
        });
        delete.setOnClickListener(v -> {
            // The widgets and server links go with the dashboard row.
            for (WidgetConfig config : DatabaseHelper.getDashboardWidgets(dashboard.id)) config.delete();
            for (long server : DatabaseHelper.getDashboardServers(dashboard.id)) DatabaseHelper.removeDashboardServer(server, dashboard.id);
            DatabaseHelper.deleteDashboard(dashboard);
            dialog.dismiss();
            callback.onDashboardDeleted(dashboard.id);
        });
        clone.setOnClickListener(v -> {
            AppTools.cloneDashboard(dashboard.id);
            dialog.dismiss();
            callback.onDashboardSaved(dashboard.id, dashboard.name, sort);
        });
        dialog.show();
    }
}
