/*
 * Shared steps for the computer screen tests, built on the helpers they inherit from HostPart:
 * start, waitFor, saveServer, texts and server. A test opens ComputerActivity by tapping its row
 * in Starter. It then answers the dialogs in the order the app shows them: first the certificate,
 * then the password. The static set answered is shared by all these steps, so each wait hands out
 * a dialog only once.
 */
package com.bravetor.rsm.computeractivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bravetor.rsm.HostPart;
import com.bravetor.rsm.R;
import com.bravetor.rsm.Starter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The steps of the computer screen tests. */
abstract class ComputerScreen extends HostPart {

	static ActivityController<ComputerActivity> openFromStarter() throws InterruptedException {
		return openFromStarter("Box");
	}

	/** Taps the server once Starter's list shows it and opens the screen the app asks for. */
	static ActivityController<ComputerActivity> openFromStarter(String name) throws InterruptedException {
		Starter starter = start(null);
		RecyclerView list = starter.findViewById(R.id.list);
		waitFor(name + " in the list", () -> {
			// The RecyclerView has children only after a measure and layout, so both are redone on
			// every poll while the list fills.
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				if (((TextView) row.findViewById(R.id.server_list_item_text)).getText().toString().equals(name)) {
					// The condition becomes true only once the matching row has been clicked.
					return row.performClick();
				}
			}
			return false;
		});
		// The click only requests ComputerActivity. Its intent is taken from Starter and built
		// with setup(), which takes the activity through create, start and resume.
		Intent intent = shadowOf(starter).getNextStartedActivity();
		return Robolectric.buildActivity(ComputerActivity.class, intent).setup();
	}

	/**
	 * Each dialog that waitForDialog returns is added here, so a later wait does not return it
	 * again.
	 */
	static java.util.Set<Dialog> answered = new java.util.HashSet<>();

	/** The next dialog shown that the test has not answered yet. */
	static AlertDialog waitForDialog(String what) throws InterruptedException {
		// The latest dialog must be showing and not yet answered. This lets a test wait for a
		// second dialog of the same kind, such as a repeated password prompt.
		waitFor(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && !answered.contains(ShadowDialog.getLatestDialog()));
		answered.add(ShadowDialog.getLatestDialog());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void acceptCertificate() throws InterruptedException {
		AlertDialog d = waitForDialog("the certificate dialog");
		// The first positive tap must leave the certificate dialog open, as the assertion checks.
		// Only the second tap accepts the certificate.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(d.isShowing());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static void enterPassword(String password, boolean save) throws InterruptedException {
		AlertDialog d = waitForDialog("the password dialog");
		((EditText) d.findViewById(R.id.dialog_password_field)).setText(password);
		((android.widget.CheckBox) d.findViewById(R.id.dialog_password_checkbox)).setChecked(save);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String status(ComputerActivity a) {
		return ((TextView) a.findViewById(R.id.computer_status)).getText().toString();
	}

	/** Connects through Starter, trusting the certificate and giving the password without saving it. */
	static ComputerActivity connect() throws InterruptedException {
		saveServer("Box", server.port());
		ComputerActivity a = openFromStarter().get();
		acceptCertificate();
		enterPassword("secret", false);
		// Returns once "CPU" appears among the hardware texts, which means the first values have
		// arrived.
		waitFor("the first values", () -> texts(a.findViewById(R.id.computer_hardware)).contains("CPU"));
		return a;
	}
}
