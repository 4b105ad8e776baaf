/*
 * Robolectric tests of ComputerActivity's connection flow, each opening the screen by tapping a
 * row in Starter's list and answering the certificate and password dialogs through the helpers of
 * ComputerScreen. Most tests talk to the shared test server `server`. Some start their own
 * MonitorServer so they can change its version or stop it, and those stop it in a finally block.
 * The last test skips the screen: it calls RemoteConnection's private readValues by reflection on
 * a hand-built byte buffer.
 */
package com.bravetor.rsm.computeractivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;

import com.bravetor.rsm.R;
import com.bravetor.rsm.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

import app.db.DatabaseHelper;
import app.monitor.BufferStream;
import app.monitor.FloatReading;
import app.monitor.RemoteConnection;
import stubs.server.MonitorServer;

@RunWith(RobolectricTestRunner.class)
public class ComputerConnectTest extends ComputerScreen {

	@Test
	public void connectTrustsTwiceAsksPasswordAgainAndRemembersBoth() throws Exception {
		// The saved entry is named "Box", the name that openFromStarter() looks for in Starter's
		// list.
		saveServer("Box", server.port());
		ActivityController<ComputerActivity> first = openFromStarter();
		ComputerActivity a = first.get();
		acceptCertificate();
		// The wrong password has to bring the password dialog back, because waitForDialog skips a
		// dialog it already returned. Both answers tick the save box, so "secret" is kept.
		enterPassword("wrong", true);
		enterPassword("secret", true);
		waitFor("the cards", () -> texts(a.findViewById(R.id.computer_hardware)).contains("Memory"));
		assertEquals(a.getString(R.string.computer_status_connected), status(a));
		// Destroying the first screen makes the next openFromStarter() build a fresh activity,
		// which must then reconnect from what was saved.
		first.pause().stop().destroy();

		// Reads the stored column straight from the database, to show the saved password is not
		// kept as the text that was typed.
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
		// There is no saveServer call here, so the row is looked up by the test server's hostname,
		// and the title must then be that hostname.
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
		// The negative button refuses the certificate. Afterwards the dialog must be gone and the
		// hardware container must have no cards.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("the refusal", () -> status(a).equals(a.getString(R.string.computer_status_rejected)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((android.view.ViewGroup) a.findViewById(R.id.computer_hardware)).getChildCount());
	}

	@Test
	public void versionMismatchIsShown() throws Exception {
		// Port 0 is passed at start and the port actually used is read back through port().
		MonitorServer old = MonitorServer.start(0, "secret");
		old.version = 300;
		try {
			saveServer("Box", old.port());
			ComputerActivity a = openFromStarter().get();
			acceptCertificate();
			// The expected status is the version string formatted with the server's 300 and the
			// number 311.
			waitFor("the version message", () -> status(a).equals(a.getString(R.string.computer_status_version, 300, 311)));
		} finally {
			old.stop();
		}
	}

	@Test
	public void droppedConnectionIsRetriedAndComesBack() throws Exception {
		MonitorServer first = MonitorServer.start(0, "secret");
		// The port is kept so the second server can be started on it, which keeps the saved "Box"
		// entry pointing at it.
		int port = first.port();
		saveServer("Box", port);
		ComputerActivity a = openFromStarter().get();
		acceptCertificate();
		enterPassword("secret", false);
		waitFor("the values", () -> texts(a.findViewById(R.id.computer_hardware)).contains("Uptime"));
		// The same TextView is checked after the reconnect, so the later updates prove the
		// existing card is updated in place.
		android.widget.TextView uptime = ComputerCardsTest.valueOf(ComputerCardsTest.card(a, ""), "Uptime");
		waitFor("an uptime", () -> !uptime.getText().toString().isEmpty());
		first.stop();
		// The argument 1 selects the message for the first retry.
		waitFor("the retry", () -> status(a).equals(a.getString(R.string.computer_status_retry, 1)));
		MonitorServer again = MonitorServer.start(port, "secret");
		try {
			waitFor("connected again", () -> status(a).equals(a.getString(R.string.computer_status_connected)));
			String before = uptime.getText().toString();
			waitFor("new values", () -> !uptime.getText().toString().equals(before));
			// "Uptime" must appear exactly once, so reconnecting must not add a second set of
			// cards.
			assertEquals(1, java.util.Collections.frequency(texts(a.findViewById(R.id.computer_hardware)), "Uptime"));
		} finally {
			again.stop();
		}
	}

	@Test
	public void valuesAfterAnUnknownIdAreNotReadFromItsBytes() throws Exception {
		RemoteConnection rc = new RemoteConnection(new Server(), null);
		// Registers one reading under id 1 in the private valuesById map, so id 1 is known and id
		// 99 is not.
		FloatReading load = new FloatReading("/1/load", 1, "Load", 3, "/1", rc);
		Field byId = RemoteConnection.class.getDeclaredField("valuesById");
		byId.setAccessible(true);
		((Map<Integer, Object>) byId.get(rc)).put(1, load);
		Method read = RemoteConnection.class.getDeclaredMethod("readValues", BufferStream.class, long.class);
		read.setAccessible(true);
		// the load 2.5, the unknown id 99 with the long 1, the load 7
		BufferStream data = new BufferStream();
		// 32 bytes: the entry count 3 (4), id 1 with float 2.5 (8), id 99 with a long (12), then
		// id 1 with float 7 (8). load staying 2.5 shows nothing after the unknown id is applied,
		// so the 7 is never set.
		data.setData(ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN).putInt(3).putInt(1).putFloat(2.5f)
				.putInt(99).putLong(1).putInt(1).putFloat(7).array());
		read.invoke(rc, data, 1L);
		assertEquals(2.5f, load.value, 0);
	}
}
