/*
 * Shows a widget's sensor entries in a drag-to-reorder list, binding each SensorItem's name, type
 * symbol, checkbox and color into a row. Row clicks, long clicks and checkbox changes are reported
 * to the SensorItemListener by adapter position. Checkbox changes also write straight into the
 * item's checked flag.
 */
package com.bravetor.rsm.dashboardactivity.widget;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravetor.rsm.R;
import com.bravetor.rsm.Typefaces;
import app.monitor.SensorTypes;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class WidgetConfigSensorItemAdapter extends DragItemAdapter {
	
	private SensorItemListener listener;
	/**
	 * Read by each view holder's constructor, so it is assigned before setItemList can cause rows
	 * to be created.
	 */
	private boolean showColor;

	public interface SensorItemListener {
		void onItemClicked(int position);
		void onItemCheckChanged(int adapterPosition);
	}

	class SensorItemViewHolder extends DragItemAdapter.ViewHolder {
        TextView titleView;
        TextView typeView;
        CheckBox checkBox;
        View colorView;

		SensorItemViewHolder(View itemView) {
			super(itemView, R.id.dashboard_widget_config_sensor_list_item_container, true);
            titleView = itemView.findViewById(R.id.dashboard_widget_config_sensor_list_item_title);
            typeView = itemView.findViewById(R.id.dashboard_widget_config_sensor_list_item_type);
			typeView.setTypeface(Typefaces.logoTypeface);
            checkBox = itemView.findViewById(R.id.dashboard_widget_config_sensor_list_item_checkbox);
			TextView upDownView = itemView.findViewById(R.id.dashboard_widget_config_sensor_list_item_up_down);
			upDownView.setTypeface(Typefaces.logoTypeface);
            colorView = itemView.findViewById(R.id.dashboard_widget_config_sensor_list_item_color);
			colorView.setVisibility(showColor ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onItemClicked(View itemView) {
			listener.onItemClicked(getAdapterPosition());
		}

		@Override
		public boolean onItemLongClicked(View itemView) {
			// A long click does the same as a click and returns true, marking the event handled.
			listener.onItemClicked(getAdapterPosition());
			return true;
		}
		
	}
	
	/**
	 * Both bind overloads cast to SensorItemViewHolder, which holds because inflateViewHolder
	 * builds every holder.
	 */
	@Override
    public void onBindViewHolder(DragItemAdapter.ViewHolder holder, int position) {
        bindViewHolder((SensorItemViewHolder) holder, position);
    }

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((SensorItemViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	public WidgetConfigSensorItemAdapter(ArrayList<SensorItem> list, SensorItemListener listener, boolean showColor) {
		this.listener = listener;
		this.showColor = showColor;
		// Stable ids come from getUniqueItemId, which returns each item's stableId.
		setHasStableIds(true);
        setItemList(list);
	}

    public SensorItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_widget_config_sensor_list_item, parent, false);
		return new SensorItemViewHolder(view);
	}

    public void bindViewHolder(final SensorItemViewHolder holder, int position) {
		// Runs the library's own binding first, then fills the row from the item.
		super.onBindViewHolder(holder, position);
		final SensorItem entry = (SensorItem) mItemList.get(position);
		holder.titleView.setText(entry.name);
		holder.typeView.setText(SensorTypes.symbol(SensorTypes.toSensorCode(entry.type)));
		// The old entry's listener goes first, so setting the new entry's state leaves the old one.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(entry.checked);
        holder.itemView.setTag(entry.getLongId());
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
					entry.checked = check;
					// The position is read when the box changes, not at bind time, so it stays
					// correct after rows are dragged.
					listener.onItemCheckChanged(holder.getAdapterPosition());
				}
			});
		holder.colorView.setBackgroundColor(entry.color);
	}

	@Override
	public long getUniqueItemId(int position) {
		return ((SensorItem) mItemList.get(position)).stableId;
	}
	
}
