/*
 * Shows a dialog with a tree of folders and sensors taken from the given remote connections, built
 * in onCreateView by walking each connection's root. nodesByKey maps each added node's path to its
 * tree node, so addFolders, addSensors and removeNode can later attach nodes under the node named
 * by parentPath or drop them by key. After each build or change, updateVisibility hides folders
 * with no sensor below them. Tapping a sensor hands it to the listener and closes the dialog. The
 * dialog must come from the newInstance overload that takes a listener, since onCreate dismisses
 * one that has none.
 */
package com.bravetor.rsm.dashboardactivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravetor.rsm.AppTools;
import app.monitor.RemoteConnection;
import com.bravetor.rsm.R;
import app.monitor.SensorNode;
import app.monitor.Sensor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SensorSelectFragment extends DialogFragment {
   private List<RemoteConnection> connections = new ArrayList<>();
   private com.unnamed.b.atv.model.TreeNode rootNode = com.unnamed.b.atv.model.TreeNode.root();
   private com.unnamed.b.atv.view.AndroidTreeView treeView;
   private SensorSelectDialog.SensorSelectListener listener;
   /**
    * Keyed by folder or sensor path; a second node with the same path replaces the earlier entry.
    */
   private Hashtable<String, com.unnamed.b.atv.model.TreeNode> nodesByKey = new Hashtable<>();

   /**
    * Null means every sensor type is listed; otherwise only sensors whose type is in this list get
    * a node.
    */
   private List<Integer> allowedTypes = null;

   public static SensorSelectFragment newInstance() {
      SensorSelectFragment dialog = new SensorSelectFragment();
      // The arguments bundle stays empty; the other values live only in fields set by the overload
      // below.
      dialog.setArguments(new Bundle());
      return dialog;
   }

   public static SensorSelectFragment newInstance(List<Integer> allowedTypes, List<RemoteConnection> connections, SensorSelectDialog.SensorSelectListener listener) {
      SensorSelectFragment dialog = newInstance();
      dialog.connections = connections;
      dialog.allowedTypes = allowedTypes;
      dialog.setListener(listener);
      return dialog;
   }

   private void setListener(SensorSelectDialog.SensorSelectListener listener) {
      this.listener = listener;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Recreated by the system without the objects its caller hands in.
      if (listener == null) {
         dismissAllowingStateLoss();
      }
   }

   @Override
   public void onStart() {
      super.onStart();
      Dialog dialog = getDialog();
      if (dialog != null) {
         // On large screens the width wraps the tree, and on others it fills the screen; the
         // height always fills.
         dialog.getWindow().setLayout(AppTools.largeScreen ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      }
   }

   @Override
   public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
      // The listener gets onClosed on every dismissal, whether from cancel, a pick or the system.
      listener.onClosed();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.sensor_select_container, container, false);
      RelativeLayout wrapper = view.findViewById(R.id.sensor_select_content);
      treeView = new com.unnamed.b.atv.view.AndroidTreeView(getActivity(), rootNode);
      // The whole tree is added before visibility is worked out and before the tree view's view is
      // taken.
      for (RemoteConnection currentComputer : connections) {
         addFolderChildren(rootNode, currentComputer.getRoot());
      }
      updateVisibility(rootNode);
      View tView = treeView.getView();
      wrapper.addView(tView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

      View cancelButton = view.findViewById(R.id.sensor_select_cancel);
      cancelButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            dismiss();
         }
      });

      return view;
   }

   private void addFolderChildren(com.unnamed.b.atv.model.TreeNode parent, SensorNode folder) {
      // Folders are added before the folder's sensors, so under any parent the folder rows come
      // first.
      for (SensorNode f : (List<SensorNode>) folder.children) {
         // Add folders
         addFolderNode(parent, f, false);
      }
      for (Sensor i : (List<Sensor>) folder.links) {
         addSensorNode(parent, i, false);
      }
   }

   // Hides folder rows without any sensor below them; returns whether the node holds a sensor.
   static boolean updateVisibility(com.unnamed.b.atv.model.TreeNode node) {
      boolean childSensors = false;
      for (com.unnamed.b.atv.model.TreeNode n : node.getChildren()) {
         // Folder nodes: GroupNodeViewFactory; sensor nodes: SensorNodeViewFactory. Every folder is
         // visited, so each one's row gets its visibility.
         if (n.getViewHolder().getClass().equals(GroupNodeViewFactory.class)) {
            childSensors |= updateVisibility(n);
         } else if (n.getViewHolder().getClass().equals(SensorNodeViewFactory.class)) {
            childSensors = true;
         }
      }
      // Only the root and folder nodes reach here, since recursion enters folder children only.
      // A node without a GroupNodeViewFactory (the root) is left as it is.
      if (node.getViewHolder() instanceof GroupNodeViewFactory) {
         GroupNodeViewFactory g = (GroupNodeViewFactory) node.getViewHolder();
         boolean visible = childSensors;
         g.hasSensors = visible;
         // The row view can still be null if the row has not been drawn. The hasSensors flag keeps
         // the state for when it is.
         View v = g.isInitialized() ? g.getView() : null;
         if (v != null) {
            v.setVisibility(!visible ? View.GONE : View.VISIBLE);
         }
      }
      return childSensors;
   }

   private void addFolderNode(com.unnamed.b.atv.model.TreeNode parent, SensorNode folder, boolean addedLater) {
      com.unnamed.b.atv.model.TreeNode node = new com.unnamed.b.atv.model.TreeNode(folder).setViewHolder(new GroupNodeViewFactory(getActivity()));
      parent.addChild(node);
      nodesByKey.put(folder.path, node);
      // A folder added later gets no children from its SensorNode; its contents come only from
      // later addFolders or addSensors calls that name it as parentPath.
      if (addedLater) {
         if (parent.isExpanded()) {
            // Collapsing and re-expanding an open parent redraws its child rows, so the new node
            // is drawn.
            treeView.toggleNode(parent);
            treeView.toggleNode(parent);
         }
      } else {
         addFolderChildren(node, folder);
      }
   }

   private void addSensorNode(com.unnamed.b.atv.model.TreeNode parent, Sensor sensorInfo, boolean addedLater) {
      // A filtered sensor gets no node and no nodesByKey entry, so a later addSensors with the
      // same sensor runs the filter again and skips it again.
      if (allowedTypes != null && !allowedTypes.contains(sensorInfo.type)) {
         return;
      }
      com.unnamed.b.atv.model.TreeNode node = new com.unnamed.b.atv.model.TreeNode(sensorInfo).setViewHolder(new SensorNodeViewFactory(getActivity()));
      parent.addChild(node);
      nodesByKey.put(sensorInfo.path, node);
      node.setClickListener(new com.unnamed.b.atv.model.TreeNode.TreeNodeClickListener() {
         @Override
         public void onClick(com.unnamed.b.atv.model.TreeNode node, Object value) {
            // The picked sensor's own connection is passed, so one dialog can list sensors from
            // several computers.
            listener.onSensorPicked(((Sensor) value).connection, (Sensor) value);
            dismiss();
         }
      });
      // Sensor nodes have no children, so a later add differs from an initial one only in this
      // redraw.
      if (addedLater && parent.isExpanded()) {
         treeView.toggleNode(parent);
         treeView.toggleNode(parent);
      }
   }

   public void addFolders(RemoteConnection computer, List<SensorNode> folders) {
      for (SensorNode f : folders) {
         // Known keys are skipped, so repeated updates do not add duplicate nodes. A parentPath
         // that is not yet known falls back to the root. A folder listed before its parent in the
         // same list therefore lands under the root.
         com.unnamed.b.atv.model.TreeNode node = nodesByKey.get(f.path);
         if (node != null) {
            continue;
         }
         node = nodesByKey.get(f.parentPath);
         if (node == null) {
            node = rootNode;
         }
         addFolderNode(node, f, true);
      }
      // A new folder with no sensors yet is hidden here until a sensor arrives somewhere below it.
      updateVisibility(rootNode);
   }

   public void addSensors(RemoteConnection computer, List<Sensor> sensors) {
      for (Sensor i : sensors) {
         com.unnamed.b.atv.model.TreeNode node = nodesByKey.get(i.path);
         if (node != null) {
            continue;
         }
         // Same lookup as in addFolders: known paths are skipped, and an unknown parentPath falls
         // back to the root.
         node = nodesByKey.get(i.parentPath);
         if (node == null) {
            node = rootNode;
         }
         addSensorNode(node, i, true);
      }
      updateVisibility(rootNode);
   }

   public void removeNode(RemoteConnection computer, String key) {
      // An unknown key leaves the tree as it is, apart from the visibility refresh.
      com.unnamed.b.atv.model.TreeNode node = nodesByKey.get(key);
      if (node != null) {
         com.unnamed.b.atv.model.TreeNode parent = node.getParent();
         parent.deleteChild(node);
         nodesByKey.remove(key);
         // The parent may now have no sensors left, so the refresh below can hide it.
         if (parent.isExpanded()) {
            treeView.toggleNode(parent);
            treeView.toggleNode(parent);
         }
      }
      updateVisibility(rootNode);
   }

   public void removeSensor(RemoteConnection computer, String key) {
      // Sensors and folders share nodesByKey, so removal by key works the same way for both.
      removeNode(computer, key);
      updateVisibility(rootNode);
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public void onPause() {
      super.onPause();
   }
}
