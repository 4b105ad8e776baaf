/*
 * Shows a list of Server entries in a RecyclerView, one row each, with a status icon, an OS-type
 * background behind it and the server's name. onCreateViewHolder inflates a row and caches its
 * views in a holder, and onBindViewHolder hands off to bindItem, which stores the Server on the
 * holder and picks the icon from its online flag and version. Taps and long presses on a row pass
 * the holder's current Server back to the owning fragment, to select it or to edit it.
 */
package com.bravetor.rsm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

class ServerListAdapter extends RecyclerView.Adapter<ServerListAdapter.ServerViewHolder> {

    private final List<Server> servers;
    private final ServerListFragment listener;

    ServerListAdapter(List<Server> items, ServerListFragment listener) {
        servers = items;
        this.listener = listener;
    }

    public void bindItem(final ServerViewHolder holder, int position) {
        Server server = servers.get(position);

        // Kept on the holder so the click listeners below read whichever server the recycled row
        // shows now, not the one it showed when first bound.
        holder.server = server;


        int icon;

        // Branches are tried in order, so for an online server 308 to 310 gives the update icon,
        // only 311 reaches the second range, above 311 gives bad_api_2 and below 308 falls to
        // bad_api. For example, version 310 matches the first range check.
        if (!server.online) {
            icon = R.drawable.ic_list_not_detected;
        } else  if (server.version < 311 && server.version >= 308) {
            //Detected, but can update
            icon = R.drawable.ic_list_can_update;
        } else if (server.version <= 311 && server.version >= 308) {
            //Detected, API OK
            icon = R.drawable.ic_list_detected;
        } else  if (server.version > 311) {
            //Server has newer API. so we might be not compatible even when update not available
            icon = R.drawable.ic_list_detected_bad_api_2;
        } else  {
            //Detected, API not OK
            icon = R.drawable.ic_list_detected_bad_api;
        }
        holder.logo.setImageResource(icon);
        // The OS type picks a drawable through AppTools, drawn behind the status icon.
        holder.logo.setBackgroundResource(AppTools.windowsVersionIcon(holder.server.osType));
        holder.text.setText(servers.get(position).name);
        // Listeners are replaced on every bind, and the null check lets the adapter run without a
        // fragment.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.notifyServerSelected(holder.server);
                }
            }
        });
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(listener != null) {
                    listener.editServer(holder.server);
                }
                // Returning true consumes the long press, so it does not also count as a tap.
                return true;
            }
        });
    }

    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.server_list_item, parent, false);
        return new ServerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }

    @Override
    public void onBindViewHolder(ServerViewHolder holder, int position) {
        bindItem(holder, position);
    }

    class ServerViewHolder extends RecyclerView.ViewHolder {
        final View root;
        final ImageView logo;
        final TextView text;
        /**
         * Set in bindItem each time the holder is reused.
         */
        Server server;

        ServerViewHolder(View v) {
            super(v);
            root = v;
            logo = v.findViewById(R.id.server_list_item_logo);
            text = v.findViewById(R.id.server_list_item_text);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + text.getText() + "'";
        }
    }
}
