/*
 * Signs in through actLogin using Robolectric's account manager, then checks what ends up in
 * TProperty and in the user-info form records read through StandIn.formRecords. With a Google
 * account on the device, the Google button signs in directly; with none, it starts the account
 * picker for a result. The tests then answer the picker with an account whose token is refused, or
 * with one that is not on the device. Skip enters with sign-in mode 1 and user id 0. userRecord
 * polls for the form record because it is posted after the click.
 */
package com.bradeto.payamneshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.TProperty;

import Service.googleLogin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.UUID;

import standin.StandIn;

public class LoginTest extends AppTestSupport {

    private static final String USER_FORM = "YOUR_USER_INFO_FORM_ID";

    /** The user-info form record of the given account whose name field holds the text, waiting for it. */
    private static Map<String, String> userRecord(final String account, final String name) throws Exception {
        // A one-element array lets the anonymous Condition hand the match back; the loop does not
        // stop at a match, so the last matching record wins.
        final Object[] found = new Object[1];
        waitFor(new Condition() {
            public boolean done() throws Exception {
                for (Map<String, String> r : StandIn.formRecords(USER_FORM))
                    if (account.equals(r.get("entry.2095754434")) && r.get("entry.1707729578").contains(name))
                        found[0] = r;
                return found[0] != null;
            }
        });
        @SuppressWarnings("unchecked")
        Map<String, String> record = (Map<String, String>) found[0];
        return record;
    }

    private static void addAccount(String name) {
        // The account is added with type "com.google", the type the picker also asks for.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
    }

    @Test
    public void googleButtonSignsInWithTheDeviceAccount() throws Exception {
        // An eight-character random suffix keeps this run's form record apart from earlier ones.
        String email = "tnav.login-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        addAccount(email);
        actLogin login = start(actLogin.class);

        login.findViewById(R.id.btnLoginGoogle).performClick();

        assertEquals(actMain.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        // Google sign-in stores mode "2", the account address, a user id of "1" followed by 20
        // digits, and a fixed avatar URL.
        assertEquals("2", TProperty.get(TProperty.PROPERTY.SIGIN_MODE));
        assertEquals(email, TProperty.get(TProperty.PROPERTY.USER_EMAIL));
        assertTrue(TProperty.get(TProperty.PROPERTY.USER_ID).matches("1\\d{20}"));
        assertEquals("https://dl.greetingapp.example/files/avatar.png", TProperty.get(TProperty.PROPERTY.USER_PICTURE_URL));
        String name = TProperty.get(TProperty.PROPERTY.USER_NAME);
        // Only the start of the name is fixed; the full name is then used to find the form record.
        assertTrue(name, name.startsWith("Tnav Login"));
        Map<String, String> record = userRecord(email, name);
        // The record's entry.380892273 must carry the stored GCM registration id.
        assertEquals(TProperty.get(TProperty.PROPERTY.GCM_REG_ID), record.get("entry.380892273"));
    }

    @Test
    public void skipEntersWithoutAnAccount() throws Exception {
        actLogin login = start(actLogin.class);

        login.findViewById(R.id.btnLoginSkip).performClick();

        assertEquals(actMain.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        // Skip stores mode "1" and user id "0".
        assertEquals("1", TProperty.get(TProperty.PROPERTY.SIGIN_MODE));
        assertEquals("0", TProperty.get(TProperty.PROPERTY.USER_ID));
    }

    @Test
    public void withoutAnAccountThePickerOpensAndARejectedTokenIsReported() throws Exception {
        actLogin login = start(actLogin.class);

        login.findViewById(R.id.btnLoginGoogle).performClick();

        // With no account on the device, the picker is started for REQUEST_CODE_PICK_ACCOUNT and
        // limited to "com.google" accounts.
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(googleLogin.REQUEST_CODE_PICK_ACCOUNT, picker.requestCode);
        assertEquals("com.google", picker.intent.getStringArrayExtra("allowableAccountTypes")[0]);

        // The chosen account is one whose token the userinfo service refuses.
        String rejected = "tnav-rejected-" + UUID.randomUUID();
        addAccount(rejected);
        // The picker's answer is delivered as if the user had chosen that account.
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, rejected));

        // the refusal is logged with the service's answer in place of the name, and told, not stored
        assertEquals("", userRecord(rejected, "Invalid Credentials").get("entry.380892273"));
        // The refusal is reported in an alert titled with abc_error_login, which appears later, so
        // the test waits for it.
        final String failed = login.getString(R.string.abc_error_login);
        waitFor(new Condition() {
            public boolean done() {
                AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
                return told != null && failed.equals(shadowOf(told).getTitle().toString());
            }
        });
        // After the refusal, mode is not "2", the screen stays open and loading is off.
        assertNotEquals("2", TProperty.get(TProperty.PROPERTY.SIGIN_MODE));
        assertFalse(login.isFinishing());
        assertFalse(loading(login));
    }

    @Test
    public void anAccountWithoutATokenIsToldAndTheLoadingCloses() throws Exception {
        final actLogin login = start(actLogin.class);
        login.findViewById(R.id.btnLoginGoogle).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();

        // an account that is no longer on the device
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "tnav-gone-" + UUID.randomUUID() + "@example.com"));

        // The error toast and the end of loading may come later than the result, so the test waits
        // until both hold.
        waitFor(new Condition() {
            public boolean done() {
                return "Error 122: login failed".equals(ShadowToast.getTextOfLatestToast()) && !loading(login);
            }
        });
        // A failed token leaves the sign-in mode at something other than "2".
        assertNotEquals("2", TProperty.get(TProperty.PROPERTY.SIGIN_MODE));
    }
}
