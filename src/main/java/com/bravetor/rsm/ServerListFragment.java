/*
 * Lists known servers, merges in servers reported by a ServerScanner, and lets the user pick, add
 * or edit one. servers holds the entries loaded from the database plus found ones. visibleServers
 * is a sorted copy without hiddenIds and backs the adapter, so each change to servers is followed
 * by rebuildVisibleList and refreshList. onResume reloads and starts the scanner, onPause and
 * editServer stop it, and onEditDone reloads and restarts it. Setting hidden ids also makes the
 * fragment show its own title and close button.
 */
package com.bravetor.rsm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;

import app.db.DatabaseHelper;

public class ServerListFragment extends DialogFragment implements ServerScanner.ScanListener, ServerEditDialog.ServerEditListener {
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place and never
     * replaced.
     */
    private final ArrayList<Server> visibleServers = new ArrayList<>();
    private final ArrayList<Server> servers = new ArrayList<>();
    private ArrayList<Long> hiddenIds = new ArrayList<>();
    private RecyclerView serverList;
    private ImageView canUpdateImage;
    private TextView canUpdateText;
    private ImageView mustUpdateImage;
    private TextView mustUpdateText;
    private ImageView mustUpdateAppImage;
    private TextView mustUpdateAppText;
    private View updateLine;

    private ServerScanner scanner;
    private ServerListListener listener;
    /**
     * Set only by setHiddenIds. onCreateView then shows the title, the close button and the
     * divider lines.
     */
    private boolean standalone = false;

    public interface ServerListListener {
        void onServerSelected(Server server);
        void onDismiss();
    }

    // onDismiss(DialogInterface) tells the listener.
    private void onCloseClick(View view) {
        dismiss();
    }

    private void onFabClick(View view) {
        (new ServerEditDialog(this)).show(this.getActivity(), null);
    }

    public static ServerListFragment newInstance() {
        ServerListFragment fragment = new ServerListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static ServerListFragment newInstanceWithHidden(ArrayList hiddenIds) {
        ServerListFragment fragment = newInstance();
        fragment.setHiddenIds(hiddenIds);
        return fragment;
    }

    private void refreshList() {
        this.updateUpdateBanners();

        // The adapter exists only when onCreateView found a RecyclerView under R.id.list.
        if (this.serverList.getAdapter() != null) {
            this.serverList.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * For each hidden id, the last entry with that id is removed. Example: servers [A id 1, B id
     * 2] with hiddenIds [2] leaves [A], which is then sorted through Server.compareTo.
     */
    private void rebuildVisibleList() {
        this.visibleServers.clear();
        this.visibleServers.addAll(this.servers);
        for (Long hiddenId : this.hiddenIds) {
            Server toRemove = null;
            for (Server st : this.visibleServers) {
                if (hiddenId.longValue() == st.id) {
                    toRemove = st;
                }
            }
            if (toRemove != null) {
                this.visibleServers.remove(toRemove);
            }
        }
        Collections.sort(this.visibleServers);
    }

    // Shows the update hints according to the versions reported by the servers
    private void updateUpdateBanners() {
        boolean needCanUpdate = false;
        boolean needMustUpdate = false;
        boolean needMustUpdateApp = false;

        // Entries with version 0 are skipped. Below 308 shows the must-update hint, 308 to 310 the
        // can-update hint, and above 311 the app hint. Example: versions 305 and 312 show the
        // must-update and app hints, while 311 alone shows none.
        for (Server s : this.servers) {
            if (s.version == 0)
                continue;
            if (s.version < 308)
                needMustUpdate = true;
            else if (s.version < 311)
                needCanUpdate = true;
            else if (s.version > 311)
                needMustUpdateApp = true;
        }
        this.canUpdateImage.setVisibility(needCanUpdate ? View.VISIBLE : View.GONE);
        this.canUpdateText.setVisibility(needCanUpdate ? View.VISIBLE : View.GONE);
        this.mustUpdateImage.setVisibility(needMustUpdate ? View.VISIBLE : View.GONE);
        this.mustUpdateText.setVisibility(needMustUpdate ? View.VISIBLE : View.GONE);
        this.mustUpdateAppImage.setVisibility(needMustUpdateApp ? View.VISIBLE : View.GONE);
        this.mustUpdateAppText.setVisibility(needMustUpdateApp ? View.VISIBLE : View.GONE);
        // The dividing line appears whenever any of the three hints is shown.
        this.updateLine.setVisibility(needCanUpdate || needMustUpdate || needMustUpdateApp ? View.VISIBLE : View.GONE);
    }

    void notifyServerSelected(Server server) {
        this.listener.onServerSelected(server);
    }

    /**
     * Scanning stops while the edit dialog is open, and onEditDone starts it again when the dialog
     * closes.
     */
    void editServer(Server server) {
        (new ServerEditDialog(this)).show(this.getActivity(), server);
        this.scanner.stop();
    }

    /**
     * Must be called before onCreateView, which reads standalone. The list is stored as given, not
     * copied, also in the arguments, from which onCreate sets it again in a recreated fragment.
     */
    public void setHiddenIds(ArrayList hiddenIds) {
        this.standalone = true;
        this.hiddenIds = hiddenIds;
        getArguments().putSerializable("hiddenIds", hiddenIds);
    }

    @Override
    public synchronized void onEditDone() {
        this.servers.clear();
        this.servers.addAll(Server.loadAll());
        this.rebuildVisibleList();
        this.scanner.start();
        this.refreshList();
    }

    /**
     * An entry matches when it has the same uniqueId and is online, has a "#" address, or has
     * the same address. The first match takes the new values; otherwise s is appended. The merge
     * and the refresh are posted to the main looper, so the lists change on the main thread, which
     * reads them, whichever thread calls this.
     */
    @Override
    public void onServerFound(Server s) {
        new Handler(Looper.getMainLooper()).post(() -> mergeFound(s));
    }

    private synchronized void mergeFound(Server s) {
        boolean foundExisting = false;
        // Example: a found server with uniqueId "x" at a new address updates a stored offline
        // entry with uniqueId "x" only if that entry's address starts with "#".
        for (Server s2 : this.servers) {
            if (s2.uniqueId.equals(s.uniqueId) && (s2.online || s2.ip.startsWith("#") || s2.ip.equals(s.ip))) {
                foundExisting = true;
                s2.copyFrom(this.getActivity().getApplicationContext(), s);
                break;
            }
        }
        if (!foundExisting)
            this.servers.add(this.servers.size(), s);
        this.rebuildVisibleList();
        refreshList();
    }

    @Override
    public synchronized void onScanComplete(int scanId) {
        Log.d("ServerListFragment", "Scan " + scanId + " completed.");

        boolean changed = false;
        for (Server s : this.servers) {
            if (s.scanId != scanId && s.online) {
                s.online = false;
                changed = true;
            }
        }
        if (changed) {
            new Handler(Looper.getMainLooper()).post(() -> {
                refreshList();
            });
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof ServerListListener) {
            this.listener = (ServerListListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ServerListListener) {
            this.listener = (ServerListListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the hidden ids after recreation, which also sets standalone again before
        // onCreateView reads it.
        if (getArguments().containsKey("hiddenIds")) {
            setHiddenIds((ArrayList) getArguments().getSerializable("hiddenIds"));
        }
        // The scanner is created here but started only in onResume and onEditDone.
        this.scanner = new ServerScanner(this.getActivity(), this);
        this.servers.clear();
        this.servers.addAll(DatabaseHelper.getServers());
        this.rebuildVisibleList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.server_list_fragment, container, false);

        this.canUpdateImage = view.findViewById(R.id.can_update_image);
        this.mustUpdateImage = view.findViewById(R.id.must_update_image);
        this.mustUpdateAppImage = view.findViewById(R.id.must_update_app_image);
        this.canUpdateText = view.findViewById(R.id.can_update_text);
        this.mustUpdateText = view.findViewById(R.id.must_update_text);
        this.mustUpdateAppText = view.findViewById(R.id.must_update_app_text);
        this.updateLine = view.findViewById(R.id.update_line);

        if (this.standalone) {
            view.findViewById(R.id.server_list_title).setVisibility(View.VISIBLE);
            View closeView = view.findViewById(R.id.server_list_close);
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(v -> onCloseClick(v));
            view.findViewById(R.id.hline1).setVisibility(View.VISIBLE);
            view.findViewById(R.id.hline2).setVisibility(View.VISIBLE);
        }
        View childList = view.findViewById(R.id.list);
        if (childList instanceof RecyclerView) {
            Context context = view.getContext();
            this.serverList = (RecyclerView) childList;
            this.serverList.setLayoutManager(new LinearLayoutManager(context));
            // The adapter is given visibleServers itself, so later rebuilds show without a new
            // adapter.
            this.serverList.setAdapter(new ServerListAdapter(this.visibleServers, this));
        }
        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(v -> onFabClick(v));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Tells the host on every dismissal, including one from the close button.
        this.listener.onDismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.scanner.stop();
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        this.servers.clear();
        this.servers.addAll(DatabaseHelper.getServers());
        this.rebuildVisibleList();
        this.scanner.start();
        this.refreshList();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // On large screens the dialog wraps its content width, and otherwise it fills the
            // width. The height always fills the screen.
            dialog.getWindow().setLayout(AppTools.largeScreen ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
