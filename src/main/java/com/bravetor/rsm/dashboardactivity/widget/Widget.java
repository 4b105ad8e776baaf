/*
 * Base class for a dashboard widget: a content frame with an edit border laid over it, driven by a
 * WidgetConfig whose JSON lists the sensor items to show. The constructor runs loadSensors, which
 * parses those items and walks each host connection's tree. Every sensor whose path matches an
 * item is bound and registered with its connection. Server events arrive through the listener
 * methods, rebind items, and are passed on to parentListener, the settings dialog opened through
 * showSettings. Resizing edits the width and height in grid cells, and setSize turns those into
 * pixels.
 */
package com.bravetor.rsm.dashboardactivity.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;
import com.bravetor.rsm.dashboardactivity.AppEventListener;
import com.bravetor.rsm.dashboardactivity.WidgetConfig;

import app.monitor.RemoteConnection;
import app.monitor.Sensor;
import app.monitor.SensorNode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Widget extends FrameLayout implements AppEventListener {
	public WidgetConfig config;
	protected ArrayList sensorItems=new ArrayList();
	protected String title="";
	protected FrameLayout content;
	protected View border;
	protected WidgetClickListener listener;
	protected WidgetHost host;
	/**
	 * When set, each resize copies the changed side into the other so the widget stays square.
	 */
	protected boolean keepSquare=false;

	protected AppEventListener parentListener;

	public Widget(Context context,WidgetConfig config,WidgetClickListener listener,WidgetHost host) {
		super(context);
		this.listener=listener;
		this.host=host;
		this.config=config;
		setPadding(0,0,0,0);
		
		content=new FrameLayout(context);
		addView(content,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));

		border=new View(context);
		border.setBackgroundResource(R.drawable.dashboard_position_size_widget_border);
		addView(border,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		border.setVisibility(View.GONE);
		
		// The long click consumes the event and opens settings; border clicks only arrive while
		// the border is visible.
		setOnLongClickListener(v->Widget.this.onLongClick(v));
		border.setOnClickListener(v->Widget.this.onBorderClick(v));
		
		// Runs during construction, so any subclass override of loadSensors or registerConnections
		// runs before the subclass's own fields are initialized. host must already be non-null
		// here.
		loadSensors();
	}

	@Override
	public void onSensorRemoved(RemoteConnection rc, String nodeId) {
		unbindSensor(rc, nodeId);
		if (parentListener!=null) parentListener.onSensorRemoved(rc, nodeId);
	}

	@Override
	public void onGroupsAdded(RemoteConnection rc, List groups) {
		if (parentListener!=null) parentListener.onGroupsAdded(rc, groups);
	}

	@Override
	public void onSensorsAdded(RemoteConnection rc, List sensors) {
		for (Sensor sensor:(List<Sensor>)sensors) bindSensor(rc, sensor);
		if (parentListener!=null) parentListener.onSensorsAdded(rc, sensors);
	}

	@Override
	public void onNodeRemoved(RemoteConnection rc, String nodeId) {
		if (parentListener!=null) parentListener.onNodeRemoved(rc, nodeId);
	}
	
	// Binds the sensor to every item of its path.
	protected boolean bindSensor(RemoteConnection rc,Sensor sensor) {
		// Each item with a matching path gets the sensor, and registerValue runs once per matching
		// item, so two items on one path register it twice. Returns false when no item matches.
		List list=findItems(sensor.path);
		if (list.isEmpty()) return false;
		else for (SensorItem item:(List<SensorItem>)list) {
			item.sensor=sensor;
			rc.registerValue(sensor);
		}
		return true;
	}
	/**
	 * Returns true when any item matches, even if none was bound; only bound items are
	 * unregistered and cleared.
	 */
	protected boolean unbindSensor(RemoteConnection rc,String sensorId) {
		List list=findItems(sensorId);
		if (list.isEmpty()) return false;
		else for (SensorItem item:(List<SensorItem>)list) {
			if (item.sensor!=null) {
				rc.unregisterValue(item.sensor);
				item.sensor=null;
			}
		}
		return true;
	}
	
	protected void registerGroup(RemoteConnection rc, SensorNode group) {
		for (Object node:group.children) registerGroup(rc, (SensorNode)node);
		for (Object sensor:group.links) bindSensor(rc, (Sensor)sensor);
	}
	
	public static interface WidgetClickListener {
		public void onClicked(Widget widget);
	}
	
	public static interface WidgetHost {
		public List getConnections();
		public void refresh();
		public FragmentManager getHostFragmentManager();
	}
	
	public void onAttach(Context activity) {
	}
	
	public void onSensorsChanged(RemoteConnection rc) {
	}
	
	protected Activity getActivity() {
		Context context=getContext();
		// Unwraps the context chain until an Activity is found, and returns null if there is none.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity)context;
			}
			context=((ContextWrapper)context).getBaseContext();
		}
		return null;
	}
	
	private boolean onLongClick(View v) {
		openSettings(getActivity());
		return true;
	}
	
	private void onBorderClick(View v) {
		listener.onClicked(this);
	}

	public void hideBorder() {
		border.setVisibility(View.GONE);
	}

	public abstract boolean openSettings(Activity activity);

	/** Shows a settings dialog; server events reach it while it is open, until attach. */
	protected <T extends DialogFragment & AppEventListener> boolean showSettings(T fragment) {
		parentListener=fragment;
		fragment.show(host.getHostFragmentManager(), "widget");
		return true;
	}
	
	public void onActivityResult(Activity context,int requestCode, int resultCode, Intent data) {
	}


	protected List findItems(String sensorId) {
		ArrayList list=new ArrayList();
		for (Object obj:sensorItems) {
			SensorItem item=(SensorItem)obj;
			if (item.getLongId().equals(sensorId)) list.add(item);
		}
		return list;
	}

	public void setEditActive(boolean isActive) {
		// Inactive clears the border drawable but still makes the border visible, so it keeps
		// taking clicks; hideBorder is what sets it GONE.
		border.setBackgroundResource(!isActive?0:(AppTools.lightTheme?R.drawable.dashboard_position_size_widget_border:R.drawable.dashboard_position_size_widget_border_dark));
		border.setVisibility(View.VISIBLE);
	}

	void setPosition(int count) {
		config.position=count;
	}

	void setSize(int gridSize) {
		// Size is cells times gridSize; with gridSize 100, width 2 and height 1 give 200 by 100.
		setLayoutParams(new FrameLayout.LayoutParams(gridSize*config.width, gridSize*config.height));
	}

	public void shrinkHeight() {
		config.height--;
		// Height never drops below one cell, and with keepSquare the width follows.
		if (config.height<1) config.height=1;
		if (keepSquare) config.width=config.height; 
	}

	public void growHeight(int maxSize) {
		config.height++;
		// The maxSize cap applies only with keepSquare. At height 3 and maxSize 3, growing gives
		// 4, which is capped to 3, and width becomes 3. Without keepSquare, height just grows.
		if (keepSquare) {
			if (config.height>maxSize) config.height=maxSize;
			config.width=config.height; 
		}
	}

	public void shrinkWidth() {
		config.width--;
		if (config.width<1) config.width=1;
		if (keepSquare) config.height=config.width; 
	}

	public void growWidth(int maxSize) {
		config.width++;
		// Width is capped at maxSize in both modes, unlike height.
		if (config.width>maxSize) config.width=maxSize;
		if (keepSquare) config.height=config.width; 
	}

	protected void loadSensors() {
		sensorItems.clear();
		title=config.config.optString("title","");
		JSONArray array=config.config.optJSONArray("sensors");
		// Without a sensors array nothing is bound, and registerConnections is not called.
		if (array==null) return;
		for (int index=0;index<array.length();index++) {
			try {
				JSONObject json=array.getJSONObject(index);
				SensorItem sensor=new SensorItem();
				sensor.fromJson(json);
				// An entry that throws JSONException is skipped with a printed trace, and the rest
				// still load.
				sensorItems.add(sensor);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		registerConnections(host.getConnections());
	}

	protected void registerConnections(List connections) {
		for (RemoteConnection rc:(List<RemoteConnection>)connections) registerGroup(rc, rc.getRoot());
	}
}
