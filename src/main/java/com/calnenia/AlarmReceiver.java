/*
 * Posts a high-priority "pending payment" notification when an alarm broadcast arrives, but only
 * if the client row named by the "_id0" extra still has a non-empty alarm stored. onReceive copies
 * the id and nickname into fields, validateSettedAlarm checks the database, and addNotification
 * builds the notification and its tap target. Tapping opens MainActivity while the background flag
 * says the activity is alive, otherwise SetupCalculaterKey, and every received extra is forwarded
 * in both cases. The client id is both the notification id and the PendingIntent request code, so
 * a new alarm for the same client replaces the earlier one.
 */
package com.calnenia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.calnenia.calculater.SetupCalculaterKey;
import com.calnenia.persistence.DaoOpenHelper;
import com.calnenia.services.Log;
import com.calnenia.tools.BackgroundFlag;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * One id serves the channel lookup, channel creation and the builder; Android fixes a
	 * channel's settings once it is created, so changing the id on an installed app creates a
	 * second channel.
	 */
	private static final String CHANNEL_ID = "channel_vnmas_pendientes";

	DaoOpenHelper dao;

	/**
	 * Set by onReceive and read by both helpers instead of being passed in, so the helpers must
	 * only run after onReceive has filled them.
	 */
	long id_notify;
	String nickname;

	@Override
	public void onReceive(Context context, Intent intent) {
		dao = new DaoOpenHelper(context);
		Bundle extras = intent.getExtras();

		if (extras != null) {
			// Bundle.getLong returns 0 when the key is absent, so a broadcast without "_id0" looks
			// up client id 0.
			id_notify = extras.getLong("_id0");
			nickname = extras.getString("nickname");

			if (this.validateSettedAlarm()) {
				this.addNotification(context, extras);
			}
		}
	}

	private boolean validateSettedAlarm() {
		// An empty alarm string means the alarm was cleared, so the broadcast is dropped without
		// any notification.
		return !dao.findClientby_id(id_notify).getAlarm().equals("");
	}

	private void addNotification(Context context, Bundle extras) {

		Log.i("AlarmReceiver", "" + BackgroundFlag.isActivityDestroy());
		/**
		 * Set notification title, icon, sound, content and intent
		 */
		NotificationCompat.Builder notification = new NotificationCompat.Builder(context, AlarmReceiver.CHANNEL_ID)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle("Pago pendiente")
				.setContentText("Presione para efectuar el pago de: " + nickname)
				.setDefaults(Notification.DEFAULT_ALL)
				.setPriority(Notification.PRIORITY_HIGH)
				.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });

		notification.setSound(
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
		);

		Intent intentPayment;
		if(!BackgroundFlag.isActivityDestroy()){
			/**
			 * Set Click intent to mainActivity
			 */
			intentPayment = new Intent(context, MainActivity.class);
			// NEW_TASK is required to start an activity from a receiver's context; CLEAR_TASK
			// drops whatever task was already open.
			intentPayment.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intentPayment.putExtras(extras);
		}else{
			/**
			 * Set Click intent to setupCalculaterKey
			 */
			intentPayment = new Intent(context, SetupCalculaterKey.class);
			intentPayment.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intentPayment.putExtras(extras);
		}
		// The id is cast to int, so ids above Integer.MAX_VALUE wrap (4294967297 becomes 1);
		// FLAG_UPDATE_CURRENT swaps in the new extras when a PendingIntent with that code already
		// exists.
		PendingIntent contIntent = PendingIntent.getActivity(context, (int) id_notify, intentPayment, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setContentIntent(contIntent);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		/**
		 * Android O and later need a notification channel
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
			// The channel is created only on the first notification; later broadcasts find it and
			// reuse it.
			if (mChannel == null) {
				Log.i("AlarmReceiver", "create channel");
				CharSequence name = "Notificar pendientes";
				int importance = NotificationManager.IMPORTANCE_HIGH;
				mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
				mChannel.enableVibration(true);
				mChannel.enableLights(true);
				notificationManager.createNotificationChannel(mChannel);
			}
			notification.setChannelId(CHANNEL_ID);
		}

		/**
		 * Set the notification to the state bar
		 */
		notificationManager.notify((int) id_notify, notification.build());
	}
}
