package com.bradeto.payamneshan;

import Model.TProperty;

import Service.Utility;
import Service.fontFace;
import Service.googleLogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * First screen for a user who has not chosen yet: sign in with Google, or enter without an
 * account.
 */
public class actLogin extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Utility.changeLanguage(this, TProperty.get(TProperty.PROPERTY.LANGUAGE));
        setContentView(R.layout.activity_login);

        fontFace.instance.setFont((TextView) findViewById(R.id.txtLogin));
        Button btnLoginGoogle = (Button) findViewById(R.id.btnLoginGoogle);
        Button btnLoginSkip = (Button) findViewById(R.id.btnLoginSkip);
        fontFace.instance.setFont(btnLoginGoogle);
        fontFace.instance.setFont(btnLoginSkip);

        btnLoginGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no account on the device the account picker opens.
                new googleLogin().getUsername(actLogin.this, Utility.getAccount());
            }
        });

        btnLoginSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same signed-out state that sign-out in actMain writes.
                TProperty.set(TProperty.PROPERTY.SIGIN_MODE, "1");
                TProperty.set(TProperty.PROPERTY.USER_ID, "0");
                startActivity(new Intent(actLogin.this, actMain.class));
                // finish removes this screen, so back from actMain does not return to it.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to googleLogin, whatever its request code.
        googleLogin.onActivityResult(this, requestCode, resultCode, data);
    }
}
