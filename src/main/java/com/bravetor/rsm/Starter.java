package com.bravetor.rsm;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bravetor.rsm.computeractivity.ComputerActivity;

import app.db.DatabaseHelper;
import app.serverconfig.ServerConfigLoader;

/**
 * The launcher: opens the database, imports servers saved by an older version, loads the fonts and
 * the unit and theme preferences, and shows the server list.
 */
public class Starter extends AppCompatActivity implements ServerListFragment.ServerListListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new DatabaseHelper(getApplicationContext());
        ServerConfigLoader.loadAll(this);
        Typefaces.loadTypefaces(this);
        AppTools.primaryFlag = AppTools.getBooleanPref(this, "witheTheme3", true);
        AppTools.secondaryFlag = !AppTools.getBooleanPref(this, "useFahreneit", false);
        AppTools.tertiaryFlag = AppTools.screenDiagonalInches(this) >= 7;
        setContentView(R.layout.starter);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.starter_servers, ServerListFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void onServerSelected(Server server) {
        startActivity(new Intent(this, ComputerActivity.class).putExtra(ComputerActivity.EXTRA_SERVER_ID, server.id));
    }

    @Override
    public void onDismiss() {
    }
}
