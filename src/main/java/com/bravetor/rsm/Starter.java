package com.bravetor.rsm;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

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
    }

    @Override
    public void onDismiss() {
    }
}
