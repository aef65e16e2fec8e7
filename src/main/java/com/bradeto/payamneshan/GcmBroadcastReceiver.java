/*
 * Passes each incoming GCM broadcast to GCMNotificationIntentService while holding a wake lock.
 */
package com.bradeto.payamneshan;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them to GCMNotificationIntentService under a wake lock.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The explicit component routes the same intent, extras included, to that service in this
        // package.
        ComponentName comp = new ComponentName(context.getPackageName(), GCMNotificationIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        // The result code only matters when the broadcast is ordered.
        setResultCode(Activity.RESULT_OK);
    }
}
