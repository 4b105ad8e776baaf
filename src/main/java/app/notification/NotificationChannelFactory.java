/*
 * Wraps the Android NotificationChannel constructor in one static call that takes the id, display
 * name and importance.
 */
package app.notification;

import android.app.NotificationChannel;

public abstract class NotificationChannelFactory {
	public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
		return new NotificationChannel(id, name, importance);
	}
}
