/*
 * Turns a list of SensorEntry items into drag-reorderable checkbox rows, each labelled with its
 * sensor type's name. The library's a hook and onBindViewHolder both go to bindItem, and
 * onCreateViewHolder goes to createItemHolder, so binding and inflation each happen in one place.
 * Toggling a row reports the entry's type and new checked state to the SensorCheckListener given
 * to the constructor.
 */
package com.bravetor.rsm.computeractivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravetor.rsm.AppFonts;
import com.bravetor.rsm.R;
import com.bravetor.rsm.SensorType;
import com.bravetor.rsm.storage.SensorEntry;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class ComputerGraphGroupConfigItemAdapter extends DragItemAdapter<SensorEntry, ComputerGraphGroupConfigItemAdapter.ItemHolder> {

   private SensorCheckListener checkListener;

   @Override
   public void a(ItemHolder holder, int position) {
      bindItem(holder, position);
   }

   @Override
   public void onBindViewHolder(ItemHolder holder, int position) {
      bindItem(holder, position);
   }

   @Override
   public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createItemHolder(parent, viewType);
   }

   /**
    * Stable ids are turned on before the list is set, and getItemId supplies them from each
    * entry's type.
    */
   public ComputerGraphGroupConfigItemAdapter(ArrayList<SensorEntry> list, SensorCheckListener checkListener) {
      setHasStableIds(true);
      setItemList(list);
      this.checkListener = checkListener;
   }

   public ItemHolder createItemHolder(ViewGroup viewGroup, int position) {
      View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.computer_graph_group_config_item, viewGroup, false);
      return new ItemHolder(view);
   }

   public void bindItem(ItemHolder holder, int position) {
      super.onBindViewHolder(holder, position);

      final SensorEntry entry = ComputerGraphGroupConfigItemAdapter.this.mItemList.get(position);
      holder.checkBox.setText(SensorType.getName(entry.type));
      // Clears a recycled holder's listener, which would report the previous entry's type.
      holder.checkBox.setOnCheckedChangeListener(null);
      holder.checkBox.setChecked(entry.checked);
      // The row view is tagged with the entry's key, so the key can be read back from the view
      // alone.
      holder.itemView.setTag(entry.key);
      holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The entry captured at bind time is reported, so a drag that moves the row without
            // rebinding still reports the same sensor.
            checkListener.onSensorChecked(entry.type, b);
         }
      });
   }

   @Override
   public long getItemId(int position) {
      // The sensor type serves as the id, so each entry in the list needs a distinct type; two
      // entries with one type would share an id.
      return mItemList.get(position).type;
   }

   class ItemHolder extends DragItemAdapter.ViewHolder {

      CheckBox checkBox;

      ItemHolder(final View itemView) {
         // Passes the checkbox id to the library holder as the drag handle id.
         super(itemView, R.id.computer_graph_group_config_item_checkbox , true);
         checkBox = (CheckBox) itemView.findViewById(R.id.computer_graph_group_config_item_checkbox);

         TextView dragIcon = (TextView) itemView.findViewById(R.id.computer_graph_group_config_item_up_down);
         dragIcon.setTypeface(AppFonts.iconFont);
      }

      @Override
      public boolean onItemLongClicked(View view) {
         // Returning true consumes the long click.
         return true;
      }

      @Override
      public void onItemClicked(View view) {

      }

   }
}
