/*
 * Shows the sensors of every connection as a tree and keeps it current while the dialog is open.
 * create stores the filter, connections and listener in fields. onCreateView builds the whole tree
 * from each connection's root, and the add and remove callbacks then patch it one node at a time.
 * The nodes table maps each group or sensor path to its tree node, so events can find a parent by
 * parentPath and skip paths already shown. After each change, updateVisibility hides every group
 * with no sensor below it.
 */
package com.bravetor.rsm.dashboardactivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;

import com.unnamed.b.atv.model.TreeNode;

import app.monitor.RemoteConnection;
import app.monitor.Sensor;
import app.monitor.SensorNode;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Picker that shows every connection's groups and sensors as a tree. Tapping a sensor reports it to
 * the listener and closes the dialog.
 */
public class SensorSelectDialog extends DialogFragment {
	
	private List connections=new ArrayList();
	private TreeNode rootNode=TreeNode.root();
	/**
	 * Maps each path to its TreeNode, for every group and for every sensor that passed the filter.
	 * removeNode and the add callbacks look nodes up here by path.
	 */
	private Hashtable nodes=new Hashtable();
	private com.unnamed.b.atv.view.AndroidTreeView treeView;
	/**
	 * Null shows every sensor; otherwise only sensors whose type the list contains get a node.
	 */
	private List filter=null;
	
	/**
	 * With refresh false, the group's whole subtree is added now. With refresh true, only the
	 * group itself is added, since its contents come in later events, and an expanded parent is
	 * redrawn.
	 */
	private void addGroup(final TreeNode parent,SensorNode node,boolean refresh) {
		TreeNode tn=new TreeNode(node).setViewHolder(new GroupNodeViewFactory(getActivity()));
		parent.addChild(tn);
		nodes.put(node.path, tn);
		if (refresh) {
			if (parent.isExpanded()) {
				// called twice to refresh the expanded parent
				treeView.toggleNode(parent);
				treeView.toggleNode(parent);
			}
		} else addChildren(tn, node);
	}
	
	private void addSensor(final TreeNode parent,Sensor sensor,boolean refresh) {
		// A filtered-out sensor is not stored in nodes, so a later add event for it is filtered
		// again rather than skipped as a duplicate.
		if (filter==null || filter.contains(sensor.type)) {
			TreeNode tn=new TreeNode(sensor).setViewHolder(new SensorNodeViewFactory(getActivity()));
			parent.addChild(tn);
			nodes.put(sensor.path, tn);
			tn.setClickListener(new TreeNode.TreeNodeClickListener() {
				@Override
				public void onClick(TreeNode node, Object value) {
					SensorSelectListener listener=getListener();
					// Reports the pick before dismissing. dismiss then leads to onDismiss and
					// onClosed, so the listener sees onSensorPicked first.
					listener.onSensorPicked(((Sensor)value).connection, (Sensor)value);
					dismiss();
				}});
			if (refresh) {
				if (parent.isExpanded()) {
					treeView.toggleNode(parent);
					treeView.toggleNode(parent);
				}
			}
		}
	}
	
	private void addChildren(TreeNode parent,SensorNode group) {
		// Groups go in before sensors, so within a parent the sub-groups are listed above its
		// sensors.
		for (Object obj:group.children) addGroup(parent, (SensorNode)obj, false);
		for (Object obj:group.links) addSensor(parent, (Sensor)obj, false);
	}
	
	public static SensorSelectDialog newInstance() {
		SensorSelectDialog fragment = new SensorSelectDialog();
		fragment.setArguments(new Bundle());
		return fragment;
	}
	
	/**
	 * connections, filter and listener are kept in plain fields, not in the arguments bundle.
	 */
	public static SensorSelectDialog create(List filter,List connections,SensorSelectListener listener) {
		SensorSelectDialog dialog=newInstance();
		dialog.connections=connections;
		dialog.filter=filter;
		dialog.setListener(listener);
		return dialog;
	}
	
	public static interface SensorSelectListener {
		public void onSensorPicked(RemoteConnection newRc,Sensor sensor);
		public void onClosed();
	}

	private SensorSelectListener listener;
	private void setListener(SensorSelectListener listener) {
		this.listener=listener;
	}
	private SensorSelectListener getListener() {
		return listener;
	}

	/**
	 * Works bottom-up: a group has sensors if it holds a sensor node directly or if any child
	 * group has one. For example, group A holding only group B, which holds one sensor, gives true
	 * for both. A group whose sub-groups are all empty gives false, and its row goes GONE. The
	 * flag is stored on the holder even when its row isn't built yet. The root's holder is not a
	 * group holder, so for the root only the result is returned.
	 */
	static boolean updateVisibility(TreeNode root) {
		boolean hasSensor=false;
		for (TreeNode node:root.getChildren()) {
			Class clazz=node.getViewHolder().getClass();
			if (clazz.equals(GroupNodeViewFactory.class)) {
				// Every group is visited, so each one's row gets its visibility.
				if (updateVisibility(node)) hasSensor=true;
			}else if (clazz.equals(SensorNodeViewFactory.class)) {
				hasSensor=true;
			}
		}
		if (root.getViewHolder() instanceof GroupNodeViewFactory) {
			((GroupNodeViewFactory)root.getViewHolder()).hasSensors=hasSensor;
			View view=((GroupNodeViewFactory)root.getViewHolder()).isInitialized()?root.getViewHolder().getView():null;
			if (view!=null) view.setVisibility(hasSensor?View.VISIBLE:View.GONE);
		}
		return hasSensor;
	}
	
	public void onSensorRemoved(RemoteConnection rc, String sensorId) {
		removeNode(rc, sensorId);
		updateVisibility(rootNode);
	}

	public void onGroupsAdded(RemoteConnection rc, List groups) {
		for (SensorNode group:(List<SensorNode>)groups) {
			// A path already in nodes is skipped, and a parent path that is not known puts the
			// group under the root.
			if (nodes.get(group.path)==null) {
				TreeNode parent=(TreeNode)nodes.get(group.parentPath);
				if (parent==null) parent=rootNode;
				addGroup(parent,group,true);
			}
		}
		updateVisibility(rootNode);
	}
	
	public void onSensorsAdded(RemoteConnection rc, List addedSensors) {
		for (Sensor sensor:(List<Sensor>)addedSensors) {
			if (nodes.get(sensor.path)==null) {
				TreeNode parent=(TreeNode)nodes.get(sensor.parentPath);
				if (parent==null) parent=rootNode;
				addSensor(parent,sensor,true);
			}
		}
		updateVisibility(rootNode);
	}
	
	/**
	 * An unknown id changes nothing but still reruns updateVisibility.
	 */
	public void removeNode(RemoteConnection rc,String nodeId) {
		TreeNode tn=(TreeNode)nodes.get(nodeId);
		if (tn!=null) {
			TreeNode parent=tn.getParent();
			parent.deleteChild(tn);
			nodes.remove(nodeId);
			if (parent.isExpanded()) {
				treeView.toggleNode(parent);
				treeView.toggleNode(parent);
			}
		}
		updateVisibility(rootNode);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system without the objects its caller hands in.
		if (listener == null) dismissAllowingStateLoss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.sensor_select_container, container, false);
		
		RelativeLayout contentRl=rootView.findViewById(R.id.sensor_select_content);
		treeView=new com.unnamed.b.atv.view.AndroidTreeView(getActivity(), rootNode);
		for (RemoteConnection rc:(List<RemoteConnection>)connections) addChildren(rootNode, rc.getRoot());
		updateVisibility(rootNode);
		
		contentRl.addView(treeView.getView(),new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		rootView.findViewById(R.id.sensor_select_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
		}});

		return rootView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		listener.onClosed();
	};
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		// getDialog() is null when the fragment is not shown as a dialog. Width wraps content when
		// AppTools.largeScreen is set and fills otherwise. Height always fills.
		if (dialog!=null) dialog.getWindow().setLayout(AppTools.largeScreen?ViewGroup.LayoutParams.WRAP_CONTENT:ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
