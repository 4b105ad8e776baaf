package com.bravetor.rsm;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravetor.rsm.computeractivity.ComputerActivity;
import com.bravetor.rsm.dashboardactivity.DashboardActivity;

import app.db.DatabaseHelper;
import app.monitor.DonateHelper;
import app.serverconfig.ServerConfigLoader;

/**
 * The launcher: opens the database, imports servers saved by an older version, loads the fonts and
 * the unit and theme preferences, and shows the server list and the dashboard list. It also takes
 * in a shared backup text and opens the default dashboard.
 */
public class Starter extends AppCompatActivity implements ServerListFragment.ServerListListener, DashboardListFragment.DashboardListListener {
    private static final int MENU_EXPORT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new DatabaseHelper(getApplicationContext());
        ServerConfigLoader.loadAll(this);
        Typefaces.loadTypefaces(this);
        AppTools.lightTheme = AppTools.getBooleanPref(this, "witheTheme3", true);
        AppTools.useCelsius = !AppTools.getBooleanPref(this, "useFahreneit", false);
        AppTools.largeScreen = AppTools.screenDiagonalInches(this) >= 7;
        setContentView(R.layout.starter);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.starter_servers, ServerListFragment.newInstance())
                    .add(R.id.starter_dashboards, new DashboardListFragment())
                    .commit();
            Intent intent = getIntent();
            if (Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())) {
                importBackup(intent.getStringExtra(Intent.EXTRA_TEXT));
            } else {
                // The default dashboard opens behind the same donation check as a tap.
                Dashboard dashboard = DatabaseHelper.getDashboard(AppTools.getLongPref(this, "defaultDashboard", -1));
                if (dashboard != null && DonateHelper.promptDonate(this)) onDashboardSelected(dashboard);
            }
        }
    }

    private void importBackup(String text) {
        AppTools.ImportResult result = text == null ? AppTools.ImportResult.ERROR : AppTools.importBackup(this, text);
        if (result == AppTools.ImportResult.CONFIGURATION) {
            AppTools.restartToStarter(this);
            finish();
        } else {
            Toast.makeText(this, result == AppTools.ImportResult.DASHBOARD ? R.string.backup_imported_dashboard : R.string.backup_import_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_EXPORT, Menu.NONE, R.string.backup_export);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_EXPORT) return super.onOptionsItemSelected(item);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, AppTools.exportConfiguration(this));
        startActivity(Intent.createChooser(send, getString(R.string.backup_export)));
        return true;
    }

    @Override
    public void onDashboardSelected(Dashboard dashboard) {
        startActivity(new Intent(this, DashboardActivity.class).putExtra(DashboardActivity.EXTRA_DASHBOARD_ID, dashboard.id));
    }

    @Override
    public void onServerSelected(Server server) {
        // A found server that was never saved gets a row, which its trust and password go to.
        if (server.id < 0) server.save(this);
        startActivity(new Intent(this, ComputerActivity.class).putExtra(ComputerActivity.EXTRA_SERVER_ID, server.id));
    }

    @Override
    public void onDismiss() {
    }
}
