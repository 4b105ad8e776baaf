package com.bravetor.rsm.dashboardactivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravetor.rsm.AppSettings;
import com.bravetor.rsm.Computer;
import com.bravetor.rsm.R;
import com.bravetor.rsm.SensorFolder;
import com.bravetor.rsm.SensorInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Dialog showing each computer's folders and sensors as a tree. Tapping a sensor reports it and
 * closes the dialog. nodesByKey lets live updates find nodes that already exist.
 */
public class SensorSelectFragment extends DialogFragment {
   private List<Computer> sensors = new ArrayList<>();
   private com.unnamed.b.atv.b.a rootNode = com.unnamed.b.atv.b.a.a();
   private com.unnamed.b.atv.view.a treeView;
   private SelectionListener listener;
   private Hashtable<String, com.unnamed.b.atv.b.a> nodesByKey = new Hashtable<>();

   /**
    * Null means every sensor type is listed; otherwise only types whose typeId is in this list get
    * a node.
    */
   private List<Integer> allowedIds = null;

   public interface SelectionListener {
      void onSensorPicked(Computer computer, SensorInfo sensorInfo);
      void onDismissed();
   }

   public static SensorSelectFragment newInstance() {
      SensorSelectFragment dialog = new SensorSelectFragment();
      dialog.setArguments(new Bundle());
      return dialog;
   }

   public static SensorSelectFragment newInstance(List<Integer> allowedIds, List<Computer> sensors, SelectionListener listener) {
      SensorSelectFragment dialog = newInstance();
      dialog.sensors = sensors;
      dialog.allowedIds = allowedIds;
      dialog.refreshChecked(listener);
      return dialog;
   }

   private void refreshChecked(SelectionListener listener) {
      this.listener = listener;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public void onStart() {
      super.onStart();
      Dialog dialog = getDialog();
      if (dialog != null) {
         // Large screens use content width and the rest use full width. Height always fills the
         // screen.
         dialog.getWindow().setLayout(AppSettings.largeScreen ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      }
   }

   @Override
   public void onDismiss(DialogInterface dialog) {
      listener.onDismissed();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.sensor_select_container, container, false);
      RelativeLayout wrapper = (RelativeLayout) view.findViewById(R.id.sensor_select_content);
      treeView = new com.unnamed.b.atv.view.a(getActivity(), rootNode);
      // The whole tree is built before the visibility pass, so folders without any listed sensor
      // start out hidden.
      for (Computer currentComputer : sensors) {
         addFolderChildren(rootNode, currentComputer.getRootFolder());
      }
      updateVisibility(rootNode);
      View tView = treeView.a();
      wrapper.addView(tView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

      View cancelButton = view.findViewById(R.id.sensor_select_cancel);
      cancelButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            listener.onDismissed();
            dismiss();
         }
      });

      return view;
   }

   private void addFolderChildren(com.unnamed.b.atv.b.a parent, SensorFolder folder) {
      for (SensorFolder f : folder.folders) {
         // Add folders
         addFolderNode(parent, f, false);
      }
      for (SensorInfo i : folder.sensors) {
         addSensorNode(parent, i, false);
      }
   }

   // Hides folder rows without any sensor below them; returns whether the node holds a sensor.
   static boolean updateVisibility(com.unnamed.b.atv.b.a node) {
      boolean childSensors = false;
      for (com.unnamed.b.atv.b.a n : node.b()) {
         // Folder nodes carry a SensorRow and sensor nodes a GroupRow. Because of the
         // !childSensors guard, once a sensor has been found the remaining sibling folders are not
         // recursed into.
         if (n.h().getClass().equals(SensorRow.class)) {
            childSensors |= !childSensors && updateVisibility(n);
         } else if (n.h().getClass().equals(GroupRow.class)) {
            childSensors = true;
         }
      }
      // Only the root and folder nodes reach here, since recursion enters SensorRow children only.
      // A node with a null h() is left as it is.
      if (node.h() != null) {
         SensorRow g = (SensorRow) node.h();
         boolean visible = childSensors;
         g.visible = visible;
         // The row view can still be null if the row has not been drawn. The visible flag keeps
         // the state for when it is.
         View v = g.getRowView();
         if (v != null) {
            v.setVisibility(!visible ? View.GONE : View.VISIBLE);
         }
      }
      return childSensors;
   }

   private void addFolderNode(com.unnamed.b.atv.b.a parent, SensorFolder folder, boolean addedLater) {
      com.unnamed.b.atv.b.a node = new com.unnamed.b.atv.b.a(folder).a(new SensorRow(getActivity()));
      parent.a(node);
      nodesByKey.put(folder.key, node);
      // Live additions do not recurse, because addFolders and addSensors deliver children as
      // separate lists. The initial build walks the whole folder.
      if (addedLater) {
         if (parent.e()) {
            treeView.a(parent);
            treeView.a(parent);
         }
      } else {
         addFolderChildren(node, folder);
      }
   }

   private void addSensorNode(com.unnamed.b.atv.b.a parent, SensorInfo sensorInfo, boolean addedLater) {
      // A filtered sensor gets no node and no key entry, so a later update with the same key is
      // filtered again rather than skipped as known.
      if (allowedIds != null && !allowedIds.contains(sensorInfo.typeId)) {
         return;
      }
      com.unnamed.b.atv.b.a node = new com.unnamed.b.atv.b.a(sensorInfo).a(new GroupRow(getActivity()));
      parent.a(node);
      nodesByKey.put(sensorInfo.key, node);
      node.a(new com.unnamed.b.atv.b.a.b() {
         @Override
         public void a(com.unnamed.b.atv.b.a node, Object value) {
            listener.onSensorPicked(((SensorInfo) value).computer, (SensorInfo) value);
            dismiss();
         }
      });
      if (addedLater && parent.e()) {
         treeView.a(parent);
         treeView.a(parent);
      }
   }

   public void addFolders(Computer computer, List<SensorFolder> folders) {
      for (SensorFolder f : folders) {
         // Known keys are skipped, so repeated updates do not add duplicate nodes. A parentKey
         // that is not yet known falls back to the root. A folder listed before its parent in the
         // same list therefore lands under the root.
         com.unnamed.b.atv.b.a node = nodesByKey.get(f.key);
         if (node != null) {
            continue;
         }
         node = nodesByKey.get(f.parentKey);
         if (node == null) {
            node = rootNode;
         }
         addFolderNode(node, f, true);
      }
      updateVisibility(rootNode);
   }

   public void addSensors(Computer computer, List<SensorInfo> sensors) {
      for (SensorInfo i : sensors) {
         com.unnamed.b.atv.b.a node = nodesByKey.get(i.key);
         if (node != null) {
            continue;
         }
         node = nodesByKey.get(i.parentKey);
         if (node == null) {
            node = rootNode;
         }
         addSensorNode(node, i, true);
      }
      updateVisibility(rootNode);
   }

   public void removeNode(Computer computer, String nodeByKey) {
      com.unnamed.b.atv.b.a node = nodesByKey.get(nodeByKey);
      if (node != null) {
         com.unnamed.b.atv.b.a parent = node.c();
         parent.b(node);
         nodesByKey.remove(nodeByKey);
         if (parent.e()) {
            treeView.a(parent);
            treeView.a(parent);
         }
      }
      updateVisibility(rootNode);
   }

   public void removeSensor(Computer computer, String nodeByKey) {
      removeNode(computer, nodeByKey);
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
