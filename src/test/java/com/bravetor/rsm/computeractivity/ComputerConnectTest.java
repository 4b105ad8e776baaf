package com.bravetor.rsm.computeractivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;

import com.bravetor.rsm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.db.DatabaseHelper;
import stubs.server.MonitorServer;

@RunWith(RobolectricTestRunner.class)
public class ComputerConnectTest extends ComputerScreen {

	@Test
	public void connectTrustsTwiceAsksPasswordAgainAndRemembersBoth() throws Exception {
		saveServer("Box", server.port());
		ActivityController<ComputerActivity> first = openFromStarter();
		ComputerActivity a = first.get();
		acceptCertificate();
		enterPassword("wrong", true);
		enterPassword("secret", true);
		waitFor("the cards", () -> texts(a.findViewById(R.id.computer_hardware)).contains("Memory"));
		assertEquals(a.getString(R.string.computer_status_connected), status(a));
		first.pause().stop().destroy();

		Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery("SELECT pwd FROM server", null);
		c.moveToFirst();
		assertNotEquals("secret", c.getString(0));
		c.close();

		// the certificate and the saved password are not asked again
		Object lastDialog = ShadowDialog.getLatestDialog();
		ComputerActivity b = openFromStarter().get();
		waitFor("the cards again", () -> texts(b.findViewById(R.id.computer_hardware)).contains("Memory"));
		assertTrue(ShadowDialog.getLatestDialog() == lastDialog);
	}

	@Test
	public void foundServerOpensLikeASavedOne() throws Exception {
		ComputerActivity a = openFromStarter(server.hostname).get();
		acceptCertificate();
		enterPassword("secret", false);
		waitFor("the cards", () -> texts(a.findViewById(R.id.computer_hardware)).contains("Memory"));
		assertEquals(server.hostname, a.getTitle().toString());
	}

	@Test
	public void cancelledCertificateConnectsNothing() throws Exception {
		saveServer("Box", server.port());
		ComputerActivity a = openFromStarter().get();
		AlertDialog d = waitForDialog("the certificate dialog");
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("the refusal", () -> status(a).equals(a.getString(R.string.computer_status_rejected)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((android.view.ViewGroup) a.findViewById(R.id.computer_hardware)).getChildCount());
	}

	@Test
	public void versionMismatchIsShown() throws Exception {
		MonitorServer old = MonitorServer.start(0, "secret");
		old.version = 300;
		try {
			saveServer("Box", old.port());
			ComputerActivity a = openFromStarter().get();
			acceptCertificate();
			waitFor("the version message", () -> status(a).equals(a.getString(R.string.computer_status_version, 300, 311)));
		} finally {
			old.stop();
		}
	}

	@Test
	public void droppedConnectionIsRetriedAndComesBack() throws Exception {
		MonitorServer first = MonitorServer.start(0, "secret");
		int port = first.port();
		saveServer("Box", port);
		ComputerActivity a = openFromStarter().get();
		acceptCertificate();
		enterPassword("secret", false);
		waitFor("the values", () -> texts(a.findViewById(R.id.computer_hardware)).contains("Uptime"));
		android.widget.TextView uptime = ComputerCardsTest.valueOf(ComputerCardsTest.card(a, ""), "Uptime");
		waitFor("an uptime", () -> !uptime.getText().toString().isEmpty());
		first.stop();
		waitFor("the retry", () -> status(a).equals(a.getString(R.string.computer_status_retry, 1)));
		MonitorServer again = MonitorServer.start(port, "secret");
		try {
			waitFor("connected again", () -> status(a).equals(a.getString(R.string.computer_status_connected)));
			String before = uptime.getText().toString();
			waitFor("new values", () -> !uptime.getText().toString().equals(before));
			assertEquals(1, java.util.Collections.frequency(texts(a.findViewById(R.id.computer_hardware)), "Uptime"));
		} finally {
			again.stop();
		}
	}
}
