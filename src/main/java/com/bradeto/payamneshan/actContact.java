/*
 * A screen where the user picks a message kind from R.array.contact_modes, writes a body and sends
 * it. The stored name, email, picture URL, GCM id and link from TProperty go with it through
 * Spreadsheets.saveContact. A body that is blank or a device that is offline shows a toast and
 * keeps the screen open.
 */
package com.bradeto.payamneshan;

import Model.TProperty;

import Service.Spreadsheets;
import Service.ToastMsg;
import Service.Utility;
import Service.fontFace;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

/**
 * A message to the app's makers, sent to the contact form with the user's details.
 */
public class actContact extends AppCompatActivity {

    Toolbar mActionBarToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the layout inflates with strings in the
        // chosen language.
        Utility.changeLanguage(this, TProperty.get(TProperty.PROPERTY.LANGUAGE));
        setContentView(R.layout.activity_contact);

        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setHomeAsUpIndicator(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_arrow_back).sizeDp(17).color(Color.WHITE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        // The built-in title is hidden; the title shows in the toolbar's own TextView through
        // fontFace.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = (TextView) mActionBarToolbar.findViewById(R.id.toolbar_title);
        fontFace.instance.setFont(mTitle, getString(R.string.abc_contact));

        final Spinner drdMode_contact = (Spinner) findViewById(R.id.drdMode_contact);
        drdMode_contact.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.contact_modes)));
        final EditText txtBody_contact = (EditText) findViewById(R.id.txtBody_contact);
        Button btnSend_contact = (Button) findViewById(R.id.btnSend_contact);
        fontFace.instance.setFont(btnSend_contact);

        btnSend_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String body = txtBody_contact.getText().toString();
                // Whitespace-only text counts as empty, but a non-blank body is sent untrimmed.
                if (body.trim().isEmpty()) {
                    ToastMsg.show(actContact.this, getString(R.string.abc_contact_empty));
                } else if (!Utility.isDeviceOnline(actContact.this)) {
                    ToastMsg.show(actContact.this, getString(R.string.abc_error_internet_connection));
                } else {
                    // The spinner's displayed text is sent as the mode, so the value depends on
                    // the language of the string array.
                    Spreadsheets.saveContact(TProperty.get(TProperty.PROPERTY.USER_NAME), TProperty.get(TProperty.PROPERTY.USER_EMAIL),
                            TProperty.get(TProperty.PROPERTY.USER_PICTURE_URL), TProperty.get(TProperty.PROPERTY.GCM_REG_ID),
                            drdMode_contact.getSelectedItem().toString(), body, TProperty.get(TProperty.PROPERTY.USER_LINK));
                    // The toast and finish follow the call directly; nothing here checks whether
                    // the send succeeded.
                    ToastMsg.show(actContact.this, getString(R.string.abc_contact_sent));
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
