package com.bradeto.payamneshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.TProperty;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.UUID;

import standin.StandIn;

public class ContactTest extends AppTestSupport {

    @Test
    public void emptyTextIsRefusedAndATextIsSentWithTheUsersDetails() throws Exception {
        signIn("tnav.contact@example.com");
        TProperty.set(TProperty.PROPERTY.USER_NAME, "Tnav Contact");
        TProperty.set(TProperty.PROPERTY.GCM_REG_ID, "APA91b-tnav");
        actContact contact = start(actContact.class);

        // Sending with nothing typed.
        contact.findViewById(R.id.btnSend_contact).performClick();
        assertEquals(contact.getString(R.string.abc_contact_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(contact.isFinishing());

        // A random suffix makes the body unique, so the record found below is this run's.
        final String text = "tnav contact " + UUID.randomUUID();
        ((Spinner) contact.findViewById(R.id.drdMode_contact)).setSelection(2);
        ((EditText) contact.findViewById(R.id.txtBody_contact)).setText(text);
        contact.findViewById(R.id.btnSend_contact).performClick();

        // The toast and finish come before the form record is stored, so the record is waited for
        // below.
        assertEquals(contact.getString(R.string.abc_contact_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(contact.isFinishing());
        final Map<?, ?>[] record = new Map<?, ?>[1];
        waitFor(new Condition() {
            public boolean done() throws Exception {
                // Scans every record of the contact form; if several match the body, the last one
                // is kept.
                for (Map<String, String> r : StandIn.formRecords("YOUR_CONTACT_FORM_ID"))
                    if (text.equals(r.get("entry.207312919")))
                        record[0] = r;
                return record[0] != null;
            }
        });
        assertEquals("Tnav Contact", record[0].get("entry.956211223"));
        assertEquals("tnav.contact@example.com", record[0].get("entry.216347170"));
        assertEquals("APA91b-tnav", record[0].get("entry.962405644"));
        // Spinner position 2 is sent as its display string from contact_modes, not as the index.
        assertEquals(contact.getResources().getStringArray(R.array.contact_modes)[2], record[0].get("entry.939806109"));
    }

    @Test
    public void withoutANetworkNothingIsSent() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        actContact contact = start(actContact.class);

        ((EditText) contact.findViewById(R.id.txtBody_contact)).setText("tnav offline " + UUID.randomUUID());
        contact.findViewById(R.id.btnSend_contact).performClick();

        assertEquals(contact.getString(R.string.abc_error_internet_connection), ShadowToast.getTextOfLatestToast());
        // The offline refusal keeps the screen open.
        assertFalse(contact.isFinishing());
    }
}
