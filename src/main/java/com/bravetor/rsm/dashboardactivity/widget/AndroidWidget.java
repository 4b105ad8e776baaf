package com.bravetor.rsm.dashboardactivity.widget;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;

import app.widget.WidgetConfigFragment;

import com.bravetor.rsm.dashboardactivity.DashboardActivity;
import com.bravetor.rsm.dashboardactivity.WidgetConfig;

/**
 * An Android app widget inside a dashboard: the one bound to config "widgetId", hosted through
 * app.widget.WidgetHost. Settings (pick, configure, remove) through app.widget.WidgetConfigFragment,
 * whose activity results come back through onActivityResult.
 */
public class AndroidWidget extends Widget {
	public static final int HOST_ID=0x5253;
	private WidgetConfigFragment settings;

	public static class AndroidAppWidgetHostView extends AppWidgetHostView {
		public AndroidAppWidgetHostView(Context context) {
			super(context);
		}
	}

	public AndroidWidget(Context context, WidgetConfig config, WidgetClickListener listener, WidgetHost host) {
		super(context, config, listener, host);
		bind();
	}

	app.widget.WidgetHost getAppWidgetHost(Context context) {
		return ((DashboardActivity)getActivity()).getAppWidgetHost();
	}

	public void bind() {
		content.removeAllViews();
		int widgetId=config.config.optInt("widgetId", -1);
		if (widgetId==-1) return;
		AppWidgetProviderInfo info=AppWidgetManager.getInstance(getContext()).getAppWidgetInfo(widgetId);
		if (info==null) return;
		AppWidgetHostView view=getAppWidgetHost(getContext()).createView(getContext(), widgetId, info);
		content.addView(view);
	}

	@Override
	public boolean openSettings(Activity activity) {
		settings=WidgetConfigFragment.create(config, host, AppWidgetManager.getInstance(getContext()), getAppWidgetHost(getContext()));
		settings.show(host.getHostFragmentManager(), "widget");
		return true;
	}

	@Override
	public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
		if (settings==null) return;
		settings.handleActivityResult(context, requestCode, resultCode, data);
		bind();
	}
}
