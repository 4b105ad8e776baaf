/*
 * Shows SensorItem rows in a drag-reorderable list, each with a title, a type symbol, a checkbox
 * and an optional color swatch. Taps and long presses report the row position to
 * ItemActionListener.onItemClicked. Checkbox changes store the new state in the item before
 * onItemChecked is called. Row ids come from each item's stableId, so reordering keeps views tied
 * to their items.
 */
package com.bravetor.rsm.dashboardactivity.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravetor.rsm.R;
import com.bravetor.rsm.Typefaces;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

import app.monitor.SensorTypes;

public class SensorListAdapter extends DragItemAdapter<SensorItem, SensorListAdapter.SensorViewHolder> {


    class SensorViewHolder extends DragItemAdapter.ViewHolder {
        TextView titleView;
        TextView typeView;
        View colorView;
        CheckBox checkBox;

        SensorViewHolder(View itemView) {
            // The container view is the drag handle, and the true flag lets a long press start a
            // drag.
            super(itemView, R.id.dashboard_widget_config_sensor_list_item_container, true);
            titleView = itemView.findViewById(R.id.dashboard_widget_config_sensor_list_item_title);
            typeView = itemView.findViewById(R.id.dashboard_widget_config_sensor_list_item_type);
            typeView.setTypeface(Typefaces.logoTypeface);
            checkBox = itemView.findViewById(R.id.dashboard_widget_config_sensor_list_item_checkbox);
            TextView upDownView = itemView.findViewById(R.id.dashboard_widget_config_sensor_list_item_up_down);
            upDownView.setTypeface(Typefaces.logoTypeface);
            colorView = itemView.findViewById(R.id.dashboard_widget_config_sensor_list_item_color);
            // isColorVisible is fixed at construction, so every row shows or hides the swatch
            // alike.
            colorView.setVisibility(isColorVisible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onItemClicked(View view) {
            listener.onItemClicked(getAdapterPosition());
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Reports the same as a plain click and returns true to mark the long press as
            // handled.
            listener.onItemClicked(getAdapterPosition());
            return true;
        }
    }

    public interface ItemActionListener {
        void onItemClicked(int position);
        void onItemChecked(int position);
    }

    private ItemActionListener listener;
    private boolean isColorVisible;

    public SensorListAdapter(ArrayList<SensorItem> itemList, ItemActionListener listener, boolean isColorVisible) {
        this.listener = listener;
        this.isColorVisible = isColorVisible;
        // Stable ids let rows keep their identity while they are dragged; each item in the list
        // needs a distinct stableId.
        setHasStableIds(true);
        setItemList(itemList);
    }

    @Override
    public long getUniqueItemId(int position) {
        // Returns the hash from SensorItem.setLongId rather than the position, so the id follows
        // the item when rows move.
        return mItemList.get(position).stableId;
    }

    @Override
    public void onBindViewHolder(final SensorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SensorItem item = mItemList.get(position);
        holder.titleView.setText(item.name);
        // The numeric type is turned into a sensor code and then into its symbol, drawn in the
        // typeface the holder set on this view.
        holder.typeView.setText(SensorTypes.symbol(SensorTypes.toSensorCode(item.type)));
        // The old item's listener goes first, so setting the new item's state leaves the old one.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.checked);
        // Each row view carries its item's long id as its tag.
        holder.itemView.setTag(item.getLongId());
        // The item is captured here, so the new state goes to the item bound now; the position is
        // read at click time because rows may have moved since binding.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.checked = isChecked;
                listener.onItemChecked(holder.getAdapterPosition());
            }
        });
        holder.colorView.setBackgroundColor(item.color);
    }

    @Override
    public SensorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_widget_config_sensor_list_item, parent, false);
        return new SensorViewHolder(view);
    }

}
