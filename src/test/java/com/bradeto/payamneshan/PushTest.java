/*
 * Tests that follow a GCM push end to end. push sends the RECEIVE broadcast addressed to the app,
 * runs the looper, and returns the intent the receiver started. handle builds
 * GCMNotificationIntentService and calls onHandleIntent on the test thread. posted reads whatever
 * notification sits under the service's notifyID. The tests cover message, ads and update pushes,
 * plus pushes with no payload or with a non-message type.
 */
package com.bradeto.payamneshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.TProperty;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.UUID;

/** GCM pushes: the receiver hands them on under a wake lock, the service turns them into notifications. */
public class PushTest extends AppTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a GCM message as the system does and returns the service intent it started. */
    private Intent push(String... extras) {
        // The category and package are set to the app's own, so only the app's receiver gets the
        // broadcast, matching how the system delivers GCM messages.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).setPackage(app.getPackageName());
        // Extras come in key and value pairs, so push("mode", "update") puts mode=update. An odd
        // count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < extras.length; i += 2)
            gcm.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(gcm);
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        // Every push, even one with no extras, must start the service;
        // payloadlessOrNonMessagePushPostsNothing depends on that.
        assertEquals(GCMNotificationIntentService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    private static void handle(Intent service) {
        // Calling onHandleIntent directly makes the work run synchronously, rather than on the
        // IntentService worker thread.
        Robolectric.buildIntentService(GCMNotificationIntentService.class, service).create().get().onHandleIntent(service);
    }

    private Notification posted() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // This returns null when nothing was posted under notifyID. Every notification shares that
        // id, so a later one replaces an earlier one.
        return shadowOf(nm).getNotification(GCMNotificationIntentService.notifyID);
    }

    @Test
    public void messagePushPostsNotificationThatOpensTheAlert() throws Exception {
        String msg = "\u067e\u06cc\u0627\u0645 " + UUID.randomUUID();
        Intent service = push("mode", "message", "title", "Hello", "msg", msg);
        // The receiver holds a wake lock from the broadcast until the service has handled the
        // intent.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        handle(service);

        Notification n = posted();
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(msg, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(actAlert.class.getName(), tap.getComponent().getClassName());
        assertEquals("notification", tap.getStringExtra("mode"));
        assertEquals(msg, tap.getStringExtra("message"));
        // After handling, the same lock must be released.
        assertFalse("wake lock released", lock.isHeld());

        actAlert alert = start(actAlert.class, tap);
        assertEquals(shaped(msg), ((TextView) alert.findViewById(R.id.txtAlert)).getText().toString());

        // a second message while the first tap is unsent: its tap opens the second text
        handle(push("mode", "message", "title", "Hello", "msg", msg + " 2"));
        n = posted();
        assertEquals(msg + " 2", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The replaced notification's pending intent carries the second text in its saved extras,
        // not the first.
        assertEquals(msg + " 2", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("message"));
    }

    @Test
    public void adsPushPostsNotificationWithFetchedPictureThatOpensTheLink() throws Exception {
        // The random query makes the tap's data match only this push's link.
        String link = "http://dl.greetingapp.example/index.html?ad=" + UUID.randomUUID();
        handle(push("mode", "ads", "title", "Ad", "msg", "Look", "link", link,
                "picture", "http://dl.greetingapp.example/files/pic/03/Green_Field.jpg"));

        Notification n = posted();
        assertEquals("Ad", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A non-null large icon means the picture was downloaded before the notification was
        // posted.
        assertNotNull("picture fetched", n.getLargeIcon());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(link, tap.getDataString());
    }

    @Test
    public void updatePushRunsTheContentUpdate() throws Exception {
        // An update push posts no notification. The content update finishes asynchronously, which
        // shows when CATEGORY_VERSION becomes "2".
        handle(push("mode", "update"));
        waitFor(new Condition() {
            public boolean done() {
                return "2".equals(TProperty.get(TProperty.PROPERTY.CATEGORY_VERSION));
            }
        });
        assertNull(posted());
    }

    @Test
    public void payloadlessOrNonMessagePushPostsNothing() throws Exception {
        // A push with no extras still reaches the service, which posts nothing and still releases
        // the wake lock.
        Intent empty = push();
        handle(empty);
        assertNull(posted());
        assertFalse("wake lock released", ShadowPowerManager.getLatestWakeLock().isHeld());

        // A full message payload with message_type deleted_messages posts nothing, so the type is
        // checked before the mode.
        handle(push("message_type", "deleted_messages", "mode", "message", "title", "T", "msg", "M"));
        assertNull(posted());
    }
}
