package com.bravetor.rsm.computeractivity;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import app.db.DatabaseHelper;
import app.monitor.SensorBase;

import com.bravetor.rsm.R;

import java.util.List;

/**
 * Long-press dialog of a card: one checkbox per child node or sensor; unticking hides the item
 * and the choice is saved.
 */
abstract class HardwareDialog {

	static AlertDialog show(Context context, final long serverId, List nodes, List sensors, final VisibilityListener listener) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (nodes != null) {
			for (Object o : nodes) {
				layout.addView(checkBox(context, serverId, (SensorBase) o, listener, true));
			}
		}
		if (sensors != null) {
			for (Object o : sensors) {
				layout.addView(checkBox(context, serverId, (SensorBase) o, listener, false));
			}
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(layout);
		return new AlertDialog.Builder(context)
				.setTitle(R.string.computer_activity_hidden_dialog_title)
				.setView(scroll)
				.setPositiveButton(R.string.dialog_password_ok, null)
				.show();
	}

	private static CheckBox checkBox(Context context, final long serverId, final SensorBase item, final VisibilityListener listener, final boolean group) {
		CheckBox box = new CheckBox(context);
		box.setText(item.name);
		box.setChecked(!DatabaseHelper.isItemHidden(serverId, item.path));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					DatabaseHelper.removeHiddenItem(serverId, item.path);
				} else {
					DatabaseHelper.addHiddenItem(serverId, item.path);
				}
				if (group) {
					listener.setGroupHidden(item.path, !isChecked);
				} else {
					listener.setSensorHidden(item.path, !isChecked);
				}
			}
		});
		return box;
	}
}
