/*
 * Turns incoming FCM messages into system notifications and stores each new device token in a
 * PreferenceStore. onMessageReceived logs the title and content extras and passes the message
 * intent to showNotification only when PushRegistrar reports that the user's push setting is on.
 * showNotification repairs and unescapes the title and builds a big-text notification with a large
 * icon drawn from the launcher icon. It also attaches a PendingIntent that opens the activity
 * routed as PUSH_HANDLER. On Android O and later it creates the channel and its group before
 * posting. onNewToken writes the token under FCM_DEVICE_TOKEN.
 */
package com.brivibex.ket.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.brivibex.ket.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brivibex.parser.util.StringUtils;

import prefs.PreferenceStore;
import log.Logger;
import app.ui.ActivityRouter;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	/**
	 * Both manager fields are reassigned on every showNotification call, so they only hold the
	 * managers from the latest notification.
	 */
	NotificationManager notificationManager;
	NotificationManagerCompat notificationManagerCompat;
	PreferenceStore registrar;
	/**
	 * Set by createLargeIcon each time it runs, from the platform's large notification icon
	 * dimensions.
	 */
	int largeIconWidth;
	int largeIconHeight;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		Log.d("test","fcm");

		Log.e("MyInstListenerService",String.valueOf(remoteMessage.toIntent().getStringExtra("title")));
		Log.e("MyInstListenerService",String.valueOf(remoteMessage.toIntent().getStringExtra("content")));
		// If user enabled push notification.
		if (PushRegistrar.isUserPushEnabled(this)) {
			// A message arriving while push is off is dropped rather than queued;
			// isUserPushEnabled treats a never-saved setting as on.
			showNotification(this, remoteMessage.toIntent());
		}
	}

	// Receives the FCM device token and stores it.
	@Override
	public void onNewToken(String s) {
		Log.e("FirebaseMsgService", "onNewToken : " + s);
		// A fresh PreferenceStore is created on every token refresh, and the field keeps only the
		// one from the latest call.
		registrar = new PreferenceStore(this);
		registrar.putString("FCM_DEVICE_TOKEN", s);
	}

	@Override
	public void onSendError(String s, Exception e) {
		Logger.log("FCM ERRROR: " + s);
		super.onSendError(s, e);
	}

	/**
	 * Encodes the text as windows-1252 bytes and decodes those bytes as UTF-8, which restores text
	 * that was mis-decoded the other way. For example, "cafÃ©" yields bytes ending C3 A9, which
	 * decode to "café". Any leftover replacement character followed by U+001A is then replaced
	 * with a right double quotation mark. If the charset is unsupported the empty string is
	 * returned, and a null argument throws NullPointerException.
	 */
	public String fixEncoding(String response) {
		String u = "";
		try {
			u = new String(response.getBytes("windows-1252"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (u.contains("\ufffd\u001a")) {
			u = u.replace("\ufffd\u001a", "\u201d");
		}
		return u;
	}

	/**
	 * Copies the message's action and msg_id extras onto an intent for the PUSH_HANDLER activity
	 * as MENU_KEY and msg_id, and marks it FROM_PUSHNOTIFICATION. The notification id is the
	 * request code, so each notification keeps its own PendingIntent instead of sharing one.
	 * Throws NullPointerException if the intent has no extras.
	 */
	private PendingIntent createContentIntent(Intent intent, int id) {
		Bundle parameters = intent.getExtras();
		String menuKey = parameters.getString("action");
		String pushMessageId = parameters.getString("msg_id");
		Intent notificationIntent = new Intent(this.getApplicationContext(), ActivityRouter.getActivityClass("PUSH_HANDLER"));
		notificationIntent.putExtra("MENU_KEY", menuKey);
		notificationIntent.putExtra("msg_id", pushMessageId);
		notificationIntent.putExtra("FROM_PUSHNOTIFICATION", true);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);

		// From Android 12 (S) every PendingIntent must declare its mutability, so FLAG_IMMUTABLE
		// is used there and FLAG_UPDATE_CURRENT on older versions.
		return PendingIntent.getActivity(this, id, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void showNotification(Context context, Intent intent) {
		String content = intent.getStringExtra("content");
		String title = intent.getStringExtra("title");
		String cnote = null;
		Bundle extras = intent.getExtras();
		if(extras != null)
			cnote = extras.getString("msg_id");
		// A missing or empty title skips decoding. Otherwise it passes through fixEncoding, then
		// StringUtils.unescape, then HTML parsing, and String.valueOf flattens the result back to
		// plain text.
		if (title != null && !"".equals(title))
			title = String.valueOf(Html.fromHtml(StringUtils.unescape(fixEncoding(title))));

		PreferenceStore preferenceStore = new PreferenceStore(getApplicationContext());
		// The first notification ever shown seeds PREV_MSG_ID with an empty string; later calls
		// leave the stored value as it is.
		if(preferenceStore.contains("PREV_MSG_ID")) {
			preferenceStore.getString("PREV_MSG_ID");
		}
		else {
			preferenceStore.putString("PREV_MSG_ID", "");
		}
		int iconId = R.drawable.ic_notification;
		String CHANNEL_ID = "kimengSl";
		final int sdk = Build.VERSION.SDK_INT;
		Log.e("MyFirebaseMsgService", "Version No : " + sdk);
		Log.e("MyFirebaseMsgService", "msgId : " + cnote);
		// A random UUID's hash is the notification id, so each message gets a separate
		// notification instead of replacing the last one. The same id is the PendingIntent request
		// code.
		int notificationID = UUID.randomUUID().hashCode();
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

		Log.e("MyFirebaseMsgService", "Content : " +title);
		mBuilder.setContentText(content)
				.setContentTitle(title)
				.setPriority(1)
				.setSmallIcon(iconId)
				.setLargeIcon(createLargeIcon(R.mipmap.ic_launcher))
				.setColor(ContextCompat.getColor(context, android.R.color.black))
				.setDefaults(4)
				.setOngoing(false)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setAutoCancel(true);
		PendingIntent pIntent = createContentIntent(intent, notificationID);
		mBuilder.setContentIntent(pIntent);

		// BigTextStyle lets the full content expand in the notification shade instead of showing
		// as one truncated line.
		NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(mBuilder);
		bigText.bigText(content);
		mBuilder.setStyle(bigText);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManagerCompat = NotificationManagerCompat.from(this);
		// From Android O a notification whose channel does not exist is not shown, so the channel
		// and its group are created before notify. Creating an existing channel again does not
		// override importance the user has changed.
		if(sdk >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Kimeng SL", importance);
			mChannel.setDescription("kimeng!");
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.GREEN);
			mChannel.enableVibration(true);
			mChannel.canShowBadge();
			mChannel.shouldShowLights();
			mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup("com.brivibex.ket", "Kimeng SL");
			notificationManager.createNotificationChannelGroup(notificationChannelGroup);
			mChannel.setGroup("com.brivibex.ket");
			mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;
			if(notificationManager != null) {
				notificationManager.createNotificationChannel(mChannel);
				notificationManagerCompat.notify(notificationID, mBuilder.build());
			}
		}
		else
			notificationManagerCompat.notify(notificationID, mBuilder.build());

		preferenceStore.putInt("NOTIFICATION_COUNT", notificationID);
	}

	/**
	 * Drawing through a Canvas works for any Drawable type, including vector and XML drawables
	 * that BitmapFactory cannot decode. The drawable is stretched to fill the whole
	 * large-icon-sized bitmap.
	 */
	private Bitmap createLargeIcon(final int icon) {
		final Resources resources = getResources();
		largeIconWidth = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);
		largeIconHeight = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);
		final Drawable d = resources.getDrawable(icon);
		Bitmap b = Bitmap.createBitmap(largeIconWidth, largeIconHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		d.setBounds(0, 0, largeIconWidth, largeIconHeight);
		d.draw(c);
		return b;
	}

}
