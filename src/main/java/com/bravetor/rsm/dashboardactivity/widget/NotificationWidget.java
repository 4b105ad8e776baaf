package com.bravetor.rsm.dashboardactivity.widget;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.bravetor.rsm.R;
import com.bravetor.rsm.dashboardactivity.WidgetConfig;

import app.monitor.RemoteConnection;
import app.monitor.SensorTypes;
import app.notification.NotificationChannelFactory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The notification widget: a sensor list whose items carry limits. A reading below its checked
 * minimum or above its checked maximum posts a silent notification and plays the ringtone and
 * vibration of the widget's settings, again no sooner than the repeat delay (0: never again) while
 * it stays out; a sensor with no reading yet is not checked.
 */
public class NotificationWidget extends SensorListWidget {
	static final String CHANNEL="dashboard_alerts";
	private final HashMap<String, Long> alerted=new HashMap<>();

	public NotificationWidget(Context context, WidgetConfig config, WidgetClickListener listener, WidgetHost host) {
		super(context, config, listener, host);
	}

	@Override
	protected WidgetConfigFragment createSettings() {
		ArrayList types=new ArrayList();
		for (int code:SensorTypes.sensorCodes) types.addAll(SensorTypes.codesFor(code));
		return super.createSettings().setLimitsEnabled(true).setSelectableSensors(types)
				.setRingtoneOption(R.string.dashboard_widget_config_notification_settings,
						() -> NotificationSettingsDialog.newInstance(config).show(host.getHostFragmentManager(), "notification"));
	}

	@Override
	public void onSensorsChanged(RemoteConnection rc) {
		super.onSensorsChanged(rc);
		long now=System.currentTimeMillis();
		for (Object obj:sensorItems) {
			SensorItem item=(SensorItem)obj;
			double value=valueOf(item);
			if (Double.isNaN(value) || item.sensor.count==0) continue;
			boolean out=(item.minChecked && value<minimum(item)) || (item.maxChecked && value>maximum(item));
			Long last=alerted.get(item.getLongId());
			if (!out) alerted.remove(item.getLongId());
			else if (last==null || (config.repeatDelay>0 && now-last>=config.repeatDelay)) {
				alerted.put(item.getLongId(), now);
				alert(item);
			}
		}
	}

	private static double minimum(SensorItem item) {
		return item.format==2?item.minInt:item.format==3?item.minLong:item.minFloat;
	}

	private static double maximum(SensorItem item) {
		return item.format==2?item.maxInt:item.format==3?item.maxLong:item.maxFloat;
	}

	private void alert(SensorItem item) {
		Context context=getContext();
		NotificationManager manager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
			NotificationChannel channel=NotificationChannelFactory.createChannel(CHANNEL, context.getString(R.string.dashboard_widget_notification_channel), NotificationManager.IMPORTANCE_HIGH);
			channel.setSound(null, null);
			manager.createNotificationChannel(channel);
		}
		NotificationCompat.Builder builder=new NotificationCompat.Builder(context, CHANNEL)
				.setSmallIcon(R.drawable.ic_default_dashboard_checked)
				.setContentTitle(title.isEmpty()?item.name:title)
				.setContentText(item.name+": "+formatValue(item))
				.setAutoCancel(true);
		// getRingtone gives null for a Uri it cannot play: the alert stays silent then.
		Ringtone ringtone=config.hasRingtone?RingtoneManager.getRingtone(context, config.ringtone.isEmpty()?RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION):Uri.parse(config.ringtone)):null;
		if (ringtone!=null) ringtone.play();
		manager.notify(item.getLongId().hashCode(), builder.build());
		if (config.vibration>0) {
			Vibrator vibrator=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator!=null) vibrator.vibrate(config.vibration);
		}
	}
}
