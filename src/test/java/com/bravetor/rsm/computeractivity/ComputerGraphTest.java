/*
 * Robolectric tests of ComputerActivity's graph table. They pick groups, tick sensors and recolour
 * them in the single view, and reorder or hide groups through a DragListView dialog. They then
 * check that all of this survives reopening the screen. Static helpers read the shown state back
 * from the views: visible ComputerGraphGroup cells, and the single view's rows through their
 * GraphSample tags. A last test stores and reads graph group orders directly through
 * DatabaseHelper.
 */
package com.bravetor.rsm.computeractivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.appcompat.app.AlertDialog;

import com.bravetor.rsm.R;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.db.DatabaseHelper;
import app.db.SensorConfig;
import app.monitor.LongSensor;

@RunWith(RobolectricTestRunner.class)
public class ComputerGraphTest extends ComputerScreen {

	/** The groups the table shows, in order. */
	static ArrayList<ComputerGraphGroup> shownGroups(ComputerActivity a) {
		// Walks the rows in the order all() returns them and then each row's children from left to
		// right, so hidden groups are skipped and index 0 is the first group on screen.
		ArrayList<ComputerGraphGroup> out = new ArrayList<>();
		for (TableRow row : ComputerCardsTest.all(a.findViewById(R.id.computer_graphs), TableRow.class)) {
			for (int i = 0; i < row.getChildCount(); i++) {
				if (row.getChildAt(i) instanceof ComputerGraphGroup && row.getChildAt(i).getVisibility() == View.VISIBLE) {
					out.add((ComputerGraphGroup) row.getChildAt(i));
				}
			}
		}
		return out;
	}

	/**
	 * Returns null while a group is absent or hidden, which is why waitFor uses it as a readiness
	 * check.
	 */
	static ComputerGraphGroup shown(ComputerActivity a, int type) {
		for (ComputerGraphGroup g : shownGroups(a)) {
			if (g.groupState.groupType == type) {
				return g;
			}
		}
		return null;
	}

	/** The single view's sensor rows: name, ticked, colour. */
	static ArrayList<String> singleList(ComputerActivity a) {
		ArrayList<String> out = new ArrayList<>();
		ComputerGraphGroupList list = a.findViewById(R.id.computer_single_graph_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			CheckBox box = list.getChildAt(i).findViewById(R.id.computer_graph_list_item_included);
			// Each row becomes "name ticked hex", for example "CPU Total true ff112233" for colour
			// 0xff112233.
			out.add(box.getText() + " " + box.isChecked() + " " + Integer.toHexString(((GraphSample) list.getChildAt(i).getTag()).color));
		}
		return out;
	}

	static View row(ComputerActivity a, String name) {
		ComputerGraphGroupList list = a.findViewById(R.id.computer_single_graph_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Matches on the tagged sensor's name rather than the checkbox text.
			if (((GraphSample) list.getChildAt(i).getTag()).value.name.equals(name)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static ComputerActivity reopen(ActivityController<ComputerActivity> c) throws Exception {
		// No certificate dialog is answered here, so reopening expects the certificate to be
		// remembered. The password was never saved, so it is asked again.
		c.pause().stop().destroy();
		ComputerActivity b = openFromStarter().get();
		enterPassword("secret", false);
		waitFor("the graphs", () -> shown(b, 3) != null);
		return b;
	}

	@Test
	public void graphGroupsSingleViewAndOrderAreRemembered() throws Exception {
		saveServer("Box", server.port());
		ActivityController<ComputerActivity> c = openFromStarter();
		ComputerActivity a = c.get();
		acceptCertificate();
		enterPassword("secret", false);
		waitFor("the graphs", () -> shown(a, 3) != null && shown(a, 11) != null && shown(a, 14) != null);

		// the data group with Memory Total alone: its range is that value, above 2 GiB
		shown(a, 11).performClick();
		waitFor("the data sensors", () -> row(a, "Memory Total") != null);
		ComputerGraphGroupList data = a.findViewById(R.id.computer_single_graph_list);
		for (int i = 0; i < data.getChildCount(); i++) {
			((CheckBox) data.getChildAt(i).findViewById(R.id.computer_graph_list_item_included)).setChecked(data.getChildAt(i) == row(a, "Memory Total"));
		}
		LongSensor total = (LongSensor) ((GraphSample) row(a, "Memory Total").getTag()).value;
		// Memory Total must exceed Integer.MAX_VALUE, so the group's range must be held in minLong
		// and maxLong. With a single sensor, the minimum and the maximum both equal its value.
		waitFor("the range of Memory Total", () -> total.value > Integer.MAX_VALUE
				&& shown(a, 11).groupState.minLong == total.value && shown(a, 11).groupState.maxLong == total.value);

		// the load group in the single view: untick Memory, recolour CPU Total
		shown(a, 3).performClick();
		waitFor("the load sensors", () -> row(a, "Memory") != null);
		((CheckBox) row(a, "Memory").findViewById(R.id.computer_graph_list_item_included)).setChecked(false);
		row(a, "CPU Total").findViewById(R.id.computer_graph_list_item_color).performClick();
		AlertDialog palette = waitForDialog("the colours");
		// The palette is the LinearLayout with one child per entry of ComputerGraphPanel.colors.
		// Child 9 must therefore give colors[9].
		ComputerCardsTest.all(palette.getWindow().getDecorView(), LinearLayout.class).stream()
				.filter(l -> l.getChildCount() == ComputerGraphPanel.colors.length).findFirst().get().getChildAt(9).performClick();
		ArrayList<String> chosen = singleList(a);
		assertTrue(chosen.toString(), chosen.contains("CPU Total true " + Integer.toHexString(ComputerGraphPanel.colors[9])));
		assertTrue(chosen.toString(), chosen.stream().anyMatch(r -> r.startsWith("Memory false")));

		// the reorder dialog: the network group first, the data group off
		shown(a, 3).performLongClick();
		AlertDialog reorder = waitForDialog("the reorder dialog");
		DragListView drag = ComputerCardsTest.all(reorder.getWindow().getDecorView(), DragListView.class).get(0);
		// No touch drag is possible here. The item with id 14 is moved to position 0 through the
		// adapter, and the private drag listener is told the drag ended, reached by reflection.
		int from = drag.getAdapter().getPositionForItemId(14);
		drag.getAdapter().changeItemPosition(from, 0);
		Field listener = DragListView.class.getDeclaredField("mDragListListener");
		listener.setAccessible(true);
		((DragListView.DragListListener) listener.get(drag)).onItemDragEnded(from, 0);
		// Measuring and laying out the RecyclerView creates its view holders. Without this step,
		// findViewHolderForItemId has nothing to return.
		drag.getRecyclerView().measure(0, 0);
		drag.getRecyclerView().layout(0, 0, 480, 2000);
		CheckBox dataBox = drag.getRecyclerView().findViewHolderForItemId(11).itemView.findViewById(R.id.computer_graph_group_config_item_checkbox);
		dataBox.setChecked(false);
		// the data row's holder, recycled for the load group, leaves the data group off
		drag.getAdapter().bindViewHolder(drag.getRecyclerView().findViewHolderForItemId(11), drag.getAdapter().getPositionForItemId(3));
		assertTrue(shown(a, 11) == null);
		reorder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(14, shownGroups(a).get(0).groupState.groupType);
		assertTrue(shown(a, 11) == null);

		ComputerActivity b = reopen(c);
		assertEquals(14, shownGroups(b).get(0).groupState.groupType);
		assertTrue(shown(b, 11) == null);
		shown(b, 3).performClick();
		waitFor("the load sensors again", () -> row(b, "Memory") != null);
		// The single view's rows must match the list captured before reopening, so the ticks and
		// the chosen colour were saved.
		assertEquals(chosen, singleList(b));
	}

	@Test
	public void groupOrderOfNoGroupOrOfNamesIsRead() {
		new DatabaseHelper(RuntimeEnvironment.getApplication());
		ArrayList<SensorConfig> order = new ArrayList<>();
		DatabaseHelper.setGraphGroupOrder(1, order);
		// An empty list is stored and read back as an empty array.
		assertEquals(0, DatabaseHelper.getGraphGroupOrder(1).length);
		for (String sensor : new String[] {"CPU", "3"}) {
			SensorConfig config = new SensorConfig();
			config.sensor = sensor;
			order.add(config);
		}
		DatabaseHelper.setGraphGroupOrder(1, order);
		// Of the entries "CPU" and "3", only the numeric one is read back, giving {3}.
		assertArrayEquals(new int[] {3}, DatabaseHelper.getGraphGroupOrder(1));
	}
}
