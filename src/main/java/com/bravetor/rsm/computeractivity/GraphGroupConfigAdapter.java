/*
 * Feeds the group order list into a draggable list of checkboxes, one per graph group, for the
 * reorder dialog. Each row shows the group's type name and visible flag, and toggling it calls the
 * listener's onGroupChecked with the group code held in the config's color field. Item ids come
 * from that code, so they stay the same while rows move.
 */
package com.bravetor.rsm.computeractivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.SensorConfig;
import app.monitor.SensorTypes;

import com.bravetor.rsm.R;
import com.bravetor.rsm.Typefaces;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class GraphGroupConfigAdapter extends DragItemAdapter {
	private GraphGroupListener listener;

	public GraphGroupConfigAdapter(ArrayList list, GraphGroupListener listener)  {
		super();
		// Stable ids let the list follow rows across drags; getUniqueItemId gives distinct ids as
		// long as each group code appears once in the list.
		setHasStableIds(true);
		setItemList(list);
		this.listener = listener;
	}

	@Override
	public long getUniqueItemId(int position) {
		SensorConfig config = (SensorConfig) mItemList.get(position);
		return config.color;
	}

	public void bindItem(ConfigViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		SensorConfig config = (SensorConfig) mItemList.get(position);
		holder.checkBox.setText(SensorTypes.typeNameRes(config.color));
		// Clears a recycled holder's listener, which would report the previous item's group.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(config.visible);
		holder.itemView.setTag(config.sensor);
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// config is captured per bind, so the listener reports the group this row shows
				// now.
				listener.onGroupChecked(config.color, isChecked);
			}
		});
	}

	@Override
	public ConfigViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.computer_graph_group_config_item, parent, false);
		return new ConfigViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((ConfigViewHolder)holder, position);
	}

	class ConfigViewHolder extends DragItemAdapter.ViewHolder {
		CheckBox checkBox;

		ConfigViewHolder(final View itemView) {
			super(itemView, R.id.computer_graph_group_config_item_checkbox, true);
			checkBox = (CheckBox) itemView.findViewById(R.id.computer_graph_group_config_item_checkbox);
			TextView tv = (TextView) itemView.findViewById(R.id.computer_graph_group_config_item_up_down);
			// The up/down marker uses the logo typeface.
			tv.setTypeface(Typefaces.logoTypeface);
		}

		@Override
		public void onItemClicked(View dragView) { }

		@Override
		public boolean onItemLongClicked(View dragView) {
			return true;
		}

	}

}
