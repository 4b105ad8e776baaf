/*
 * App widget host that shows every bound widget in the same host view type, whatever its id or
 * provider. It also drops its views whenever it stops listening, after the superclass stops
 * delivering updates.
 */
package app.widget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import com.bravetor.rsm.dashboardactivity.widget.AndroidWidget.AndroidAppWidgetHostView;

public class WidgetHost extends AppWidgetHost {
    public WidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return new AndroidAppWidgetHostView(context);
    }

    @Override
    public void stopListening() {
        super.stopListening();
        clearViews();
    }
}
