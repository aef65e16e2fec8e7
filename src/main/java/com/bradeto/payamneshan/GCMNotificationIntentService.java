/*
 * Handles incoming GCM intents on the IntentService worker thread and acts on data messages by
 * their "mode" extra. "update" starts an app update check. "ads" posts a notification with a
 * downloaded image that opens a link. "message" posts a notification that opens actAlert with the
 * text. Both notifications use notifyID, so a new one replaces the one before. After handling, the
 * wake lock taken by the broadcast receiver is released.
 */
package com.bradeto.payamneshan;

import Service.ImageUtility;
import Service.Utility;
import Service.updateApp;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMNotificationIntentService extends IntentService {

    NotificationCompat.Builder builder;

    public GCMNotificationIntentService() {
        // The name labels the IntentService worker thread that runs onHandleIntent.
        super("GcmIntentService");
    }

    /**
     * One id for every notification posted here, so each new notification replaces the previous
     * one.
     */
    public static final int notifyID = 9001;

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // Lets the check below skip send-error and deleted-message intents, so only real messages
        // reach sendNotification.
        String messageType = gcm.getMessageType(intent);
        // Only regular GCM messages are shown
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            sendNotification(extras);
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(Bundle extras) {

        try {
            // A missing "mode", or any other extra read below, throws NullPointerException. The
            // outer catch swallows it, so no notification is posted.
            String mode = extras.get("mode").toString();
            if (mode.equals("update")) {
                // The callback ignores isSuccess, so nothing here depends on the update check's
                // outcome.
                updateApp.checkUpdate(NenoApp.getContext(), new updateApp.onUpdateCallback() {
                    @Override
                    public void update(boolean isSuccess) {

                    }
                });

            } else if (mode.equals("ads")) {
                Context mContext = NenoApp.getContext();
                String link = extras.get("link").toString();
                String title = extras.get("title").toString();
                String message = extras.get("msg").toString();
                String picture = extras.get("picture").toString();

                // Request code 0 and FLAG_ONE_SHOT: the tap intent can fire only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, Utility.getLinkIntent(mContext, link), PendingIntent.FLAG_ONE_SHOT);
                NotificationManager mNotificationManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
                // Downloads the picture synchronously, which is possible here because
                // onHandleIntent runs off the main thread.
                Bitmap bitmap = ImageUtility.getBitmapFromURL(picture);

                NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(mContext)
                        .setContentTitle(title)
                        .setContentText(message).setLargeIcon(bitmap)
                        .setSmallIcon(R.drawable.ads_icon);
                mNotifyBuilder.setContentIntent(pendingIntent);
                mNotifyBuilder.setDefaults(Notification.DEFAULT_SOUND
                        | Notification.DEFAULT_VIBRATE
                        | Notification.DEFAULT_LIGHTS);
                mNotifyBuilder.setAutoCancel(true);

                // posts the notification
                mNotificationManager.notify(notifyID, mNotifyBuilder.build());
            } else if (mode.equals("message")) {


                    String title = extras.get("title").toString();
                    String msg = extras.get("msg").toString();

                            Intent resultIntent = new Intent(this, actAlert.class);
                            resultIntent.putExtra("message", msg);
                            resultIntent.putExtra("mode", "notification");

                            // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent
                            // with request code 0, so tapping opens the latest message text rather
                            // than an older one.
                            PendingIntent resultPendingIntent = PendingIntent.getActivity( this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT );

                            NotificationManager mNotificationManager = (NotificationManager)
                                    getSystemService(Context.NOTIFICATION_SERVICE);

                            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this)
                                    .setContentTitle(title)
                                    .setContentText(msg)
                                    .setSmallIcon(R.mipmap.ic_launcher);
                            mNotifyBuilder.setContentIntent(resultPendingIntent);

                            mNotifyBuilder.setDefaults(Notification.DEFAULT_SOUND
                                    | Notification.DEFAULT_VIBRATE
                                    | Notification.DEFAULT_LIGHTS);
                            mNotifyBuilder.setAutoCancel( true );
                            // posts the notification
                            mNotificationManager.notify(notifyID, mNotifyBuilder.build());

                }
        } catch (Exception e) {
        }
    }
}
