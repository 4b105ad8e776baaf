package com.bravetor.rsm.dashboardactivity.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bravetor.rsm.R;
import com.bravetor.rsm.computeractivity.ComputerGraphGroupList;
import com.bravetor.rsm.dashboardactivity.WidgetConfig;

import app.monitor.FloatReading;
import app.monitor.FragmentAttacher;
import app.monitor.IntReading;
import app.monitor.LongSensor;
import app.monitor.RemoteConnection;

/**
 * The sensor-list widget: its title, then one row per sensor item with the item's name and the
 * live value in the item's colour. Settings through WidgetConfigFragment.
 */
public class SensorListWidget extends Widget implements FragmentAttacher {
	protected LinearLayout rows;

	public SensorListWidget(Context context, WidgetConfig config, WidgetClickListener listener, WidgetHost host) {
		super(context, config, listener, host);
		rows=new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		rows.setBackgroundResource(R.color.dashboard_widget_background);
		content.addView(rows);
		redraw();
	}

	protected WidgetConfigFragment createSettings() {
		return WidgetConfigFragment.newInstance(this, host, host.getConnections(), config);
	}

	@Override
	public boolean openSettings(Activity activity) {
		return showSettings(createSettings());
	}

	@Override
	public void attach(DialogFragment f) {
		parentListener=null;
		loadSensors();
		redraw();
	}

	@Override
	public void onSensorsChanged(RemoteConnection rc) {
		redraw();
	}

	protected void redraw() {
		rows.removeAllViews();
		TextView titleView=new TextView(getContext());
		titleView.setText(title);
		rows.addView(titleView);
		for (Object obj:sensorItems) {
			SensorItem item=(SensorItem)obj;
			TextView row=new TextView(getContext());
			row.setText(item.name+": "+formatValue(item));
			row.setTextColor(item.color);
			rows.addView(row);
		}
	}

	static double valueOf(SensorItem item) {
		if (item.sensor instanceof FloatReading) return ((FloatReading)item.sensor).value;
		if (item.sensor instanceof IntReading) return ((IntReading)item.sensor).value;
		if (item.sensor instanceof LongSensor) return ((LongSensor)item.sensor).value;
		return Double.NaN;
	}

	static String formatValue(SensorItem item) {
		return item.sensor==null ? "-" : ComputerGraphGroupList.format(item.sensor);
	}
}
