/*
 * Tests the computer screen's hardware cards against a running MonitorServer. Card titles are
 * looked up by text, and card contents are read by walking the view tree with all. Values that
 * arrive in packets are awaited with waitFor. One test reads live values and checks that every
 * column fits at 360dp. One reopens the screen to check that collapsed cards, unticked items and
 * unticked drives are still applied. One checks the sort order and row count of the process table.
 */
package com.bravetor.rsm.computeractivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravetor.rsm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ComputerCardsTest extends ComputerScreen {

	static View card(ComputerActivity a, String title) {
		// Searches only the cards directly under the hardware container.
		return card(a.findViewById(R.id.computer_hardware), title);
	}

	static View card(View hardware, String title) {
		ViewGroup cards = (ViewGroup) hardware;
		for (int i = 0; i < cards.getChildCount(); i++) {
			View card = cards.getChildAt(i);
			// Matches by title prefix; an empty title matches the first card, and "Test Disk"
			// matches a title that continues with the disk's model and status.
			if (((TextView) card.findViewById(R.id.hardware_ui_title)).getText().toString().startsWith(title)) {
				return card;
			}
		}
		throw new AssertionError("no card " + title);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first pre-order walk that includes the view itself, so a parent comes before its
	 * children.
	 */
	static <T extends View> ArrayList<T> all(View view, Class<T> kind) {
		ArrayList<T> out = new ArrayList<>();
		if (kind.isInstance(view)) {
			out.add(kind.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(all(((ViewGroup) view).getChildAt(i), kind));
			}
		}
		return out;
	}

	/** The card, or a card's child panel, with this title. */
	static View panel(ComputerActivity a, String title) {
		for (TextView t : all(a.findViewById(R.id.computer_hardware), TextView.class)) {
			if (t.getId() == R.id.hardware_ui_title && t.getText().toString().equals(title)) {
				// Takes the title's grandparent as the panel, which relies on the title sitting
				// inside a header inside the panel.
				return (View) t.getParent().getParent();
			}
		}
		throw new AssertionError("no panel " + title);
	}

	/** The value row of a plain sensor list. */
	static TextView valueOf(View card, String name) {
		// In pre-order the outermost group is tried first; findViewById returns its first name
		// view, and if that matches, the first value view of that same group.
		for (View row : all(card, ViewGroup.class)) {
			TextView n = row.findViewById(R.id.computer_sensor_row_name);
			if (n != null && n.getText().toString().equals(name)) {
				return row.findViewById(R.id.computer_sensor_row_value);
			}
		}
		throw new AssertionError("no sensor " + name);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void cardsShowLiveValuesByKind() throws Exception {
		Path smart = Files.createTempFile("smartctl", ".txt");
		// Copies the SMART resource to a temporary file the server reads, so the test can rewrite
		// it later.
		Files.copy(getClass().getResourceAsStream("/smartctl.txt"), smart, StandardCopyOption.REPLACE_EXISTING);
		smart.toFile().deleteOnExit();
		server.smartFile = smart.toString();
		ComputerActivity activity = connect();
		View a = activity.findViewById(R.id.computer_hardware);
		TextView uptime = valueOf(card(a, ""), "Uptime");
		// Waits until both uptime and drive values have arrived before any assertion reads them.
		waitFor("the values", () -> !uptime.getText().toString().isEmpty() && text(a, R.id.computer_drive_percent).endsWith("%"));

		View cpuTable = (View) a.findViewById(R.id.computer_cpu_header).getParent();
		ArrayList<String> cpu = texts(cpuTable);
		assertTrue(cpu.toString(), cpu.contains("CPU") && cpu.contains(" #1"));
		assertTrue(text(cpuTable, R.id.computer_cpu_row_type_core_cpu_percent).matches(".*\\d+%"));
		// core 1's clock comes before its load, and its row shows both
		View core1 = (View) all(cpuTable, TextView.class).stream().filter(t -> t.getText().toString().equals(" #1")).findFirst().get().getParent();
		assertTrue(text(core1, R.id.computer_cpu_row_freq).matches("\\D*\\d+"));
		assertTrue(text(core1, R.id.computer_cpu_row_type_core_cpu_percent).matches(".*\\d+%"));
		assertTrue(text(a, R.id.computer_activity_memory_ram_total).matches("[\\d.]+[KMGT]B"));
		assertTrue(text(a, R.id.computer_activity_memory_ram_free).matches("[\\d.]+[KMGT]B"));
		assertTrue(text(a, R.id.computer_activity_memory_ram_load_percent).matches(".*\\d+%"));
		assertTrue(text(a, R.id.computer_network_row_download).matches("[\\d.]+[KMGT]?B/s"));
		assertTrue(text(a, R.id.computer_drive_total).matches("[\\d.]+[KMGT]B"));
		assertTrue(text(a, R.id.computer_drive_free).matches("[\\d.]+[KMGT]?B"));
		assertTrue(text(a, R.id.computer_hdd_io_read_speed).endsWith("/s"));
		assertEquals("Test Disk 1000: PASSED", text(card(a, "Test Disk"), R.id.hardware_ui_title));
		assertEquals("Reallocated Sector Ct", text(a, R.id.computer_hdd_smart_item_name));
		assertEquals("100", text(a, R.id.computer_hdd_smart_item_worst));

		// at 360dp every column of every card lies inside its row
		idle();
		for (TableRow row : all(a, TableRow.class)) {
			for (int i = 0; i < row.getChildCount(); i++) {
				// Each child's right edge must lie within its row's width; the message lists the
				// row's texts and both numbers.
				assertTrue(texts(row) + " " + row.getChildAt(i).getRight() + " > " + row.getWidth(), row.getChildAt(i).getRight() <= row.getWidth());
			}
		}

		// a plain list's value changes from one packet to the next
		String before = uptime.getText().toString();
		waitFor("a new uptime", () -> !uptime.getText().toString().equals(before));

		// an attribute the disk no longer reports leaves with all its values
		Files.write(smart, Files.readAllLines(smart).stream().filter(l -> !l.contains("Reallocated")).collect(Collectors.toList()));
		// Checking that Power On Hours is still shown makes sure the whole table was not just
		// emptied.
		waitFor("the attribute gone", () -> !texts(a).contains("Reallocated Sector Ct") && texts(a).contains("Power On Hours"));
	}

	@Test
	public void collapsedCardsAndHiddenItemsAreRemembered() throws Exception {
		ActivityController<ComputerActivity> first = openFromStarterAfterConnect();
		ComputerActivity a = first.get();
		// Clicking a card's header collapses its sensor content.
		card(a, "Memory").findViewById(R.id.hardware_ui_header).performClick();
		assertEquals(View.GONE, card(a, "Memory").findViewById(R.id.hardware_content_sensor).getVisibility());

		View network = card(a, "Network");
		network.findViewById(R.id.hardware_ui_header).performLongClick();
		AlertDialog d = waitForDialog("the items dialog");
		CheckBox lo = null;
		for (CheckBox box : all(d.getWindow().getDecorView(), CheckBox.class)) {
			// Keeps the last box labelled lo; if none is found, lo stays null and the next line
			// fails.
			lo = box.getText().toString().equals("lo") ? box : lo;
		}
		assertTrue(lo.isChecked());
		lo.setChecked(false);
		// Unticking hides the item right away, before the dialog's positive button is clicked.
		assertFalse(texts(network).contains("lo"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// a disk's list of one sensor type collapsed, a drive unticked in the Drives dialog
		panel(a, "Data").findViewById(R.id.hardware_ui_header).performClick();
		assertEquals(View.GONE, panel(a, "Data").findViewById(R.id.hardware_content_sensor).getVisibility());
		card(a, "Drives").findViewById(R.id.hardware_ui_header).performLongClick();
		AlertDialog drives = waitForDialog("the drives dialog");
		CheckBox drive = all(drives.getWindow().getDecorView(), CheckBox.class).get(0);
		assertTrue(texts(card(a, "Drives")).contains(drive.getText().toString()));
		drive.setChecked(false);
		assertFalse(texts(card(a, "Drives")).contains(drive.getText().toString()));
		drives.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Destroys the first activity, so the checks below can only pass if the states were
		// stored.
		first.pause().stop().destroy();

		ComputerActivity b = openFromStarter().get();
		enterPassword("secret", false);
		waitFor("the cards", () -> texts(b.findViewById(R.id.computer_hardware)).contains("Network"));
		assertEquals(View.GONE, card(b, "Memory").findViewById(R.id.hardware_content_sensor).getVisibility());
		assertFalse(texts(card(b, "Network")).contains("lo"));
		assertEquals(View.GONE, panel(b, "Data").findViewById(R.id.hardware_content_sensor).getVisibility());
		assertFalse(texts(card(b, "Drives")).contains(drive.getText().toString()));
		// Clicking the header again expands the collapsed card.
		card(b, "Memory").findViewById(R.id.hardware_ui_header).performClick();
		assertEquals(View.VISIBLE, card(b, "Memory").findViewById(R.id.hardware_content_sensor).getVisibility());
	}

	static ActivityController<ComputerActivity> openFromStarterAfterConnect() throws Exception {
		// Connects once, then opens the screen again from the starter and enters the password.
		connect().finish();
		ActivityController<ComputerActivity> c = openFromStarter();
		enterPassword("secret", false);
		waitFor("the cards", () -> texts(c.get().findViewById(R.id.computer_hardware)).contains("Network"));
		return c;
	}

	static ArrayList<Float> cpuColumn(TableLayout table) {
		ArrayList<Float> cpu = new ArrayList<>();
		// Starts at 1 to skip the header row; an empty cell becomes -1 so the caller can tell the
		// value has not arrived yet.
		for (int i = 1; i < table.getChildCount(); i++) {
			String text = text(table.getChildAt(i), R.id.computer_process_item_cpu);
			cpu.add(text.isEmpty() ? -1f : Float.parseFloat(text.replace("%", "")));
		}
		return cpu;
	}

	@Test
	public void processesFollowTheOrderAndCountSentToTheServer() throws Exception {
		ComputerActivity a = connect();
		TableLayout table = (TableLayout) a.findViewById(R.id.computer_process_header).getParent();
		// Eleven children are the header and ten process rows, all with a CPU value.
		waitFor("ten processes", () -> table.getChildCount() == 11 && !cpuColumn(table).contains(-1f));

		TextView cpuHeader = a.findViewById(R.id.computer_process_header_cpu);
		// Two clicks on the CPU header give a descending sort, shown by the ▼ mark.
		cpuHeader.performClick();
		cpuHeader.performClick();
		assertTrue(cpuHeader.getText().toString().endsWith("▼"));
		waitFor("the CPU order", () -> {
			ArrayList<Float> cpu = cpuColumn(table);
			ArrayList<Float> sorted = new ArrayList<>(cpu);
			// The column counts as sorted when it equals a copy sorted in reverse order.
			sorted.sort(java.util.Collections.reverseOrder());
			return cpu.equals(sorted);
		});

		card(a, "Processes").findViewById(R.id.hardware_ui_header).performLongClick();
		AlertDialog d = waitForDialog("the count dialog");
		// Progress 4 gives five rows in the table, one more than the progress value.
		all(d.getWindow().getDecorView(), SeekBar.class).get(0).setProgress(4);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("five processes", () -> table.getChildCount() == 6);
		// Index 4 is the fifth and last row, and its CPU value must have arrived.
		assertNotEquals(-1f, cpuColumn(table).get(4), 0f);
	}
}
