/*
 * Static helpers that share no state: a regex test for e-mail text, a scan for any connected
 * network, and a notification that opens the Home activity when tapped. The last two need a
 * Context to reach system services.
 */
package com.zalderio.lspoof.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;

import com.zalderio.lspoof.R;
import com.zalderio.lspoof.activities.Home;

/**
 * @summary This class contains all commonly used functions
 *
 */
public class CommonUtils {

	/**
	 * @function isEmail
	 * @param input
	 * @return boolean
	 */
	public static boolean isEmail(String input) {

		String emailPattern = ".+@.+\\.[a-z]+";

		return input != null && input.trim().length() > 0
				&& input.matches(emailPattern);
	}

	/**
	 * @function isNetConnected
	 * @param context
	 */
	public static boolean isNetConnected(Context context) {

		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = conMgr.getAllNetworkInfo();

		if (info != null) {

			// Stops at the first connected entry; a null array or no connected entry gives false.
			for (int i = 0; i < info.length; i++) {

				if (info[i].getState() == NetworkInfo.State.CONNECTED) {

					return true;
				}

			}

		}

		return false;
	}

	/**
	 * @function generatNotification
	 * @param con
	 */
	public static void generatNotification(Context con) {

		Intent notificationIntent = new Intent(con, Home.class);

		PendingIntent pendingIntent = PendingIntent.getActivity(con, 0,
				notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationManager nm = (NotificationManager) con
				.getSystemService(Context.NOTIFICATION_SERVICE);

		android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(
				con);
		builder.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.ic_launcher)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentTitle(con.getResources().getString(R.string.notify_title));

		Notification notification = builder.build();
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_SOUND;
		// The fixed id 1 makes each call replace the earlier notification rather than add another.
		nm.notify(1, notification);

	}

}
