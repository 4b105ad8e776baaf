/*
 * Shows a caller-owned list of SensorItem objects as one checkbox row each and removes the checked
 * ones through a delete button that lives outside this view. setup must run before refresh, since
 * refresh reads both the list and the button. Each checkbox writes straight into its item's
 * checked flag, so the selection lives in the list itself. The delete handler removes checked
 * entries in place, calls the owner's save, then rebuilds the rows.
 */
package com.bravetor.rsm.dashboardactivity.widget.graph;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.bravetor.rsm.dashboardactivity.widget.SensorItem;

import java.util.List;

/**
 * The sensors of one graph list: a row each with the name in its colour and a checkbox. The delete
 * button shows while a row is checked and removes the checked rows, then the owner saves.
 */
public class GraphSensorSelectorList extends LinearLayout {
	private List<SensorItem> items;
	private View deleteButton;

	public GraphSensorSelectorList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setup(List<SensorItem> items, View deleteButton, final GraphEditDialog owner) {
		setup(items, deleteButton, owner::save);
	}

	public void setup(List<SensorItem> items, View deleteButton, final GraphSensorSelectorFragment owner) {
		setup(items, deleteButton, owner::save);
	}

	private void setup(List<SensorItem> items, View deleteButton, Runnable save) {
		this.items=items;
		this.deleteButton=deleteButton;
		deleteButton.setOnClickListener(v -> {
			// Walks from the end so that removing an element does not shift indices still to be
			// visited; with A, B, C where A and B are checked, i=2 keeps C, i=1 removes B, i=0
			// removes A.
			for (int i=items.size()-1;i>=0;i--) if (items.get(i).checked) items.remove(i);
			// save runs before refresh, so the owner persists the shortened list before the rows
			// are rebuilt from it.
			save.run();
			refresh();
		});
		refresh();
	}

	public void refresh() {
		// Rows are rebuilt from scratch on each call, so the old checkboxes and their listeners go
		// away with removeAllViews.
		removeAllViews();
		boolean anyChecked=false;
		for (final SensorItem item:items) {
			CheckBox row=new CheckBox(getContext());
			row.setText(item.name);
			row.setTextColor(item.color);
			row.setChecked(item.checked);
			row.setOnCheckedChangeListener((b, checked) -> {
				item.checked=checked;
				updateDeleteButton();
			});
			addView(row);
			anyChecked|=item.checked;
		}
		deleteButton.setVisibility(anyChecked?VISIBLE:GONE);
	}

	private void updateDeleteButton() {
		boolean anyChecked=false;
		for (SensorItem item:items) anyChecked|=item.checked;
		deleteButton.setVisibility(anyChecked?VISIBLE:GONE);
	}
}
