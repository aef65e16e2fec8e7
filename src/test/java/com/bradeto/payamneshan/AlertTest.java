/*
 * Checks actAlert's modes, chosen by the mode and message extras, and that actMain hands off to
 * the update alert when a newer version is stored. The helpers build an alert, read its text and
 * button, and click it. clicked returns the class name for an in-app target or the data URI for a
 * store link, so one assertion form covers both kinds of target.
 */
package com.bradeto.payamneshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.TProperty;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AlertTest extends AppTestSupport {

    private static actAlert alert(String mode) {
        // Every alert gets the same message text; only the notification mode is expected to
        // display it.
        return start(actAlert.class, new Intent().putExtra("mode", mode).putExtra("message", "tnav note"));
    }

    private static String text(actAlert alert) {
        return ((TextView) alert.findViewById(R.id.txtAlert)).getText().toString();
    }

    private static Button button(actAlert alert) {
        return (Button) alert.findViewById(R.id.btnAlert);
    }

    private static String clicked(actAlert alert) throws Exception {
        button(alert).performClick();
        Intent next = nextStarted(alert);
        // An explicit intent has a component; the store intent has none, so it is told apart by
        // its data string.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    @Test
    public void fourModesShowTheirTextAndButton() throws Exception {
        String store = "market://details?id=com.bradeto.payamneshan";

        actAlert version = alert("app_version");
        // The app-version text is checked against a literal, the other modes against string
        // resources.
        assertEquals(shaped("نسخه جدید موجود می باشد. لطفا برنامه را بروزرسانی کنید"), text(version));
        assertEquals(shaped(version.getString(R.string.abc_update)), button(version).getText().toString());
        assertEquals(store, clicked(version));

        actAlert help = alert("login_help");
        assertEquals(shaped(help.getString(R.string.abc_login_help)), text(help));
        // Login help shows no button at all.
        assertEquals(View.GONE, button(help).getVisibility());

        actAlert note = alert("notification");
        assertEquals(shaped("tnav note"), text(note));
        assertEquals(shaped(note.getString(R.string.abc_open_app)), button(note).getText().toString());
        assertEquals(actMain.class.getName(), clicked(note));
        // Opening the app from a notification alert also finishes the alert.
        assertTrue(note.isFinishing());

        actAlert original = alert("original");
        assertEquals(shaped(original.getString(R.string.abc_original_feature)), text(original));
        assertEquals(shaped(original.getString(R.string.abc_download)), button(original).getText().toString());
        assertEquals(store, clicked(original));
    }

    @Test
    public void withNoStoreAppTheStoreButtonsSaySo() throws Exception {
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no registered activity handles, so the market link finds no store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String mode : new String[]{"app_version", "original"}) {
            actAlert alert = alert(mode);
            button(alert).performClick();
            assertEquals(alert.getString(R.string.abc_market_no_install), ShadowToast.getTextOfLatestToast());
            // After the failed store start, the alert stays open.
            assertFalse(alert.isFinishing());
        }
    }

    @Test
    public void aNewerAppVersionRoutesMainToTheUpdateAlert() throws Exception {
        signedOut();
        // The test treats this stored version as newer than the running app.
        TProperty.set(TProperty.PROPERTY.APP_VERSION, "16");

        actMain main = start(actMain.class);

        Intent next = nextStarted(main);
        assertEquals(actAlert.class.getName(), next.getComponent().getClassName());
        assertEquals("app_version", next.getStringExtra("mode"));
        assertTrue(main.isFinishing());
        // actMain finishes before its pager is ever set up, so the view lookup returns null.
        assertNull(main.findViewById(R.id.pager));
    }
}
