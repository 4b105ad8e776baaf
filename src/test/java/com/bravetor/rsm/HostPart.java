package com.bravetor.rsm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.db.DatabaseHelper;
import stubs.keystore.AndroidKeyStoreProvider;
import stubs.server.MonitorServer;

/**
 * The host's part of the tests: the server stand-in and the keystore for the classes that extend
 * this, the app's start with the DHCP info on this machine, a saved server, and the steps that run
 * the main looper.
 */
public abstract class HostPart {

    public static MonitorServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        AndroidKeyStoreProvider.install();
        server = MonitorServer.start(0, "secret");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    // The Wi-Fi DHCP info points the scanner's broadcast at this machine.
    public static void dhcpOnThisMachine() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0x000000ff;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    // Every test starts the app through here, so the scanner's broadcast stays on this machine.
    public static Starter start(Intent intent) {
        dhcpOnThisMachine();
        Starter starter = Robolectric.buildActivity(Starter.class, intent).setup().get();
        idle();
        return starter;
    }

    public static long saveServer(String name, int port) {
        new DatabaseHelper(RuntimeEnvironment.getApplication());
        Server s = new Server();
        s.name = name;
        s.ip = "127.0.0.1";
        s.port = port;
        return s.save(RuntimeEnvironment.getApplication());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app's threads work meanwhile). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Every text shown under the view, visible ones only. */
    public static ArrayList<String> texts(View view) {
        ArrayList<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
