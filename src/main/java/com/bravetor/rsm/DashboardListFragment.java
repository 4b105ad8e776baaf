/*
 * Shows the stored dashboards in a vertical list, forwards a tap to the hosting activity, and
 * opens an edit dialog on long press or from the add button. The fragment owns one list that the
 * adapter is built with, and every reload clears and refills that same list from Dashboard.loadAll
 * before asking the adapter to redraw. Reloads happen on resume and after the dialog reports a
 * save or delete. The host must implement DashboardListListener, which is checked on attach and
 * dropped on detach.
 */
package com.bravetor.rsm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class DashboardListFragment extends Fragment implements DashboardEditDialog.DashboardEditCallback, DashboardListener {

    private RecyclerView recyclerView;
    private DashboardListListener listener;
    private ArrayList<Dashboard> dashboards = new ArrayList<>();

    public DashboardListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the adapter is built with this list; reload afterwards
        // refills it in place instead of assigning a new one.
        dashboards = Dashboard.loadAll();
    }

    @Override
    public void onDashboardClick(Dashboard dashboard) {
        listener.onDashboardSelected(dashboard);
    }

    @Override
    public void onDashboardLongClick(Dashboard dashboard) {
        // Passes the pressed dashboard to the dialog, unlike the add button, which passes none.
        DashboardEditDialog dialog = new DashboardEditDialog(this);
        dialog.show(getActivity(), dashboard, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard_list_fragment, container, false);

        View rv = view.findViewById(R.id.list);
        if (rv instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) rv;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(new DashboardAdapter(context, dashboards, this));
        }

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity returns null once the fragment is detached, so the dialog is only
                // shown while ActivityGuard accepts the current activity.
                if (ActivityGuard.isValid(getActivity()))
                {
                    DashboardEditDialog dialog = new DashboardEditDialog(DashboardListFragment.this);
                    dialog.show(getActivity(), null, -1);
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof DashboardListListener) {
            listener = (DashboardListListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DashboardListListener) {
            listener = (DashboardListListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    /**
     * Clears first so that deleted dashboards disappear and saved ones are not listed twice.
     */
    private void reload() {
        dashboards.clear();
        dashboards.addAll(Dashboard.loadAll());
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDashboardSaved(long id, String name, int sort) {

        reload();
    }

    @Override
    public void onDashboardDeleted(long id) {
        reload();
    }

    @Override
    public void onDashboardShare(long id) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // Shares the exported form of the dashboard as plain text through the system chooser.
        send.putExtra(Intent.EXTRA_TEXT, AppTools.exportDashboard(id));
        startActivity(Intent.createChooser(send, getString(R.string.dashboard_share)));
    }

    public interface DashboardListListener {
        void onDashboardSelected(Dashboard dashboard);
    }

    @Override
    public void openDashboardById(long id) {
        // Searches only the currently loaded list; an id that is not present selects nothing and
        // returns silently.
        for (Dashboard d : dashboards) {
            if (d.id == id) {
                listener.onDashboardSelected(d);
                return;
            }
        }
    }

    @Override
    public void onDashboardStatusChanged(long id, int idx) {

    }

    @Override
    public void onDashboardRemoved(long id) {

    }
}
