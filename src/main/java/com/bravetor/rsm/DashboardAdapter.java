/*
 * Shows Dashboard entries in a RecyclerView, each row with a title, a share button and a toggle
 * that marks one dashboard as the default. The default id is read from the "defaultDashboard"
 * preference when the adapter is built, and written back on each toggle, with -1 meaning no
 * default. Row clicks and long clicks pass through DonateHelper.promptDonate before reaching the
 * DashboardListener, while share goes to it directly. bindItem attaches new handlers on each bind,
 * and they read holder.item at click time.
 */
package com.bravetor.rsm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.monitor.DonateHelper;

class DashboardAdapter extends RecyclerView.Adapter {
    private final List items;
    private final DashboardListener listener;
    /**
     * Cached copy of the "defaultDashboard" preference, -1 when none is set, which bindItem
     * compares with each row's id to pick the icon.
     */
    private long defaultDashboardId = -1;


    DashboardAdapter(Context context, List items, DashboardListener listener) {
        this.items = items;
        this.listener = listener;
        this.defaultDashboardId = AppTools.getLongPref(context.getApplicationContext(), "defaultDashboard", -1);
    }

    /**
     * Forwards the click only when DonateHelper.promptDonate returns true for the listener's
     * activity.
     */
    private void onItemClick(DashboardHolder holder, View v) {
        if (DonateHelper.promptDonate(this.listener.getActivity())) {
            if (this.listener != null) {
                this.listener.onDashboardClick(holder.item);
            }
        }
    }

    /**
     * Returns true in every case, so the long press is consumed even when the listener is not
     * called.
     */
    private boolean onItemLongClick(DashboardHolder holder, View v) {
        if (DonateHelper.promptDonate(this.listener.getActivity())) {
            if (this.listener != null) {
                this.listener.onDashboardLongClick(holder.item);
            }
        }
        return true;
    }

    private void onShareClick(DashboardHolder holder, View v) {
        this.listener.onDashboardShare(holder.item.id);
    }


    /**
     * Tapping the current default clears it to -1, and tapping another row makes that row the
     * default and shows an explanation. The field and the preference are updated together.
     */
    private void onDefaultClick(DashboardHolder holder, View v) {
        if (holder.item.id == this.defaultDashboardId) {
            this.defaultDashboardId = -1;
            AppTools.putLongPref(v.getContext().getApplicationContext(), "defaultDashboard", -1);
        } else {
            this.defaultDashboardId = holder.item.id;
            AppTools.putLongPref(v.getContext().getApplicationContext(), "defaultDashboard", holder.item.id);

            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

            builder.setMessage(R.string.dashboard_set_default_dialog_explanation)
                    .setPositiveButton(R.string.about_ok, (dialog, id) -> {
                        dialog.dismiss();
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        // Rebinds every row, because the row that lost the checked icon and the row that gained it
        // both change.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Example: with defaultDashboardId 5, the row whose item.id is 5 shows the checked icon and
     * every other row shows the unchecked one.
     */
    public void bindItem(final DashboardHolder holder, int position) {
        holder.item = (Dashboard) this.items.get(position);
        holder.titleView.setText(holder.item.name);
        if (this.defaultDashboardId == holder.item.id) {
            holder.defaultView.setImageResource(R.drawable.ic_default_dashboard_checked);
        } else {
            holder.defaultView.setImageResource(R.drawable.ic_default_dashboard_unchecked);
        }
        holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
        holder.itemView.setOnLongClickListener(v -> onItemLongClick(holder, v));
        holder.shareView.setOnClickListener(v -> onShareClick(holder, v));
        holder.defaultView.setOnClickListener(v -> onDefaultClick(holder, v));
    }

    @Override
    public DashboardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_list_item, parent, false);
        return new DashboardHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DashboardHolder) holder, position);
    }


    /**
     * Looks up the row views once per inflated layout, while item is replaced on each bind. The
     * logo and share views use Typefaces.logoTypeface, so it must be loaded before rows are
     * created.
     */
    static class DashboardHolder extends RecyclerView.ViewHolder {
        final View itemView;
        final TextView titleView;
        final TextView shareView;
        final ImageView defaultView;
        Dashboard item;

        DashboardHolder(View view) {
            super(view);
            itemView = view;
            titleView = view.findViewById(R.id.dashboard_list_item_text);
            final TextView logo = view.findViewById(R.id.dashboard_list_item_logo);
            logo.setTypeface(Typefaces.logoTypeface);
            shareView = view.findViewById(R.id.dashboard_list_item_share);
            shareView.setTypeface(Typefaces.logoTypeface);
            defaultView = view.findViewById(R.id.dashboard_list_item_default);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + this.titleView.getText() + "'";
        }
    }
}
