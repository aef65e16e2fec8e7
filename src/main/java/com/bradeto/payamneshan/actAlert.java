/*
 * Shows one alert screen whose text, icon and button depend on the "mode" string extra of the
 * launching intent. onCreate applies the saved language before inflating the layout, then fills
 * the three views for one of four modes. Two modes (an update prompt and a download prompt) open a
 * store page. One shows help text with the button hidden. The last shows the "message" extra with
 * a button that opens the main screen. With no extras or an unmatched mode the views stay as
 * inflated and the button has no handler.
 */
package com.bradeto.payamneshan;

import Model.GlobalValue;
import Model.TProperty;

import Service.DatabaseHandler;
import Service.ToastMsg;
import Service.Utility;
import Service.fontFace;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

public class actAlert extends Activity {

    private DatabaseHandler db = new DatabaseHandler(this);
    /**
     * Set in onCreate and read inside the click handlers, both for toasts and for the intent that
     * opens the main screen.
     */
    Context mApplicationContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content view is set, so this call comes
        // first, ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The language setting is passed to Utility.changeLanguage before setContentView, so the
        // layout and every getString below come after it.
        String lang = TProperty.get(TProperty.PROPERTY.LANGUAGE);
        Utility.changeLanguage(this, lang);
        setContentView(R.layout.activity_alert);

        mApplicationContext = getApplicationContext();


        final ImageView imgAlert = (ImageView) findViewById(R.id.imgAlert);
        final TextView txtAlert = (TextView) findViewById(R.id.txtAlert);
        final Button btnAlert = (Button) findViewById(R.id.btnAlert);


        // Without extras none of the branches run, so the views keep their layout defaults and the
        // button does nothing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each branch below sets text, icon and button for one mode; a mode that matches no
            // branch leaves everything as inflated.
            String mode = extras.getString("mode");

            if (mode.equals("app_version")) {
                // The message here is a literal rather than a string resource, so the language
                // setting does not change it.
                fontFace.instance.setFont(txtAlert, "نسخه جدید موجود می باشد. لطفا برنامه را بروزرسانی کنید");
                // The icon is tinted with the primary color, as in every branch that sets an icon.
                imgAlert.setImageDrawable(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_keyboard).color(getResources().getColor(R.color.colorPrimary)));
                fontFace.instance.setFont(btnAlert,getString(R.string.abc_update));
                btnAlert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // This opens the app's own store page so the user can update; with no
                        // store app the user gets a toast in its place.
                        intent.setData(Uri.parse("market://details?id="+"com.bradeto.payamneshan"));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastMsg.show(mApplicationContext, getString(R.string.abc_market_no_install));
                        }
                    }
                });

            } else if (mode.equals("login_help")) {
                fontFace.instance.setFont(txtAlert, getString(R.string.abc_login_help));
                imgAlert.setImageDrawable(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_person).color(getResources().getColor(R.color.colorPrimary)));
                // Help mode offers no action, so the button is removed from the layout and takes
                // no space.
                btnAlert.setVisibility(View.GONE);
            } else if (mode.equals("notification")) {
                // This extra is handed to setFont as it is; a caller that leaves it out passes
                // null.
                String message = extras.getString("message");
                fontFace.instance.setFont(txtAlert, message);
                imgAlert.setImageDrawable(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_info).color(getResources().getColor(R.color.colorPrimary)));
                fontFace.instance.setFont(btnAlert,getString(R.string.abc_open_app));

                btnAlert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finish() only marks the activity to close, so the startActivity call
                        // below still runs: the main screen opens and the alert leaves the back
                        // stack.
                        actAlert.this.finish();

                        Intent intent_main = new Intent(mApplicationContext, actMain.class);
                        startActivity(intent_main);
                    }
                });

            } else if (mode.equals("original")) {

                String message = getString(R.string.abc_original_feature);

                fontFace.instance.setFont(txtAlert, message);
                // Only this mode restyles the text: right-aligned, black, and 17 sp, since
                // setTextSize with one argument takes scaled pixels.
                txtAlert.setGravity(Gravity.RIGHT);
                txtAlert.setTextColor(Color.BLACK);
                txtAlert.setTextSize(17);


                imgAlert.setImageDrawable(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_file_download).color(getResources().getColor(R.color.colorPrimary)));
                fontFace.instance.setFont(btnAlert,getString(R.string.abc_download));

                btnAlert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The market flag in GlobalValue decides which of two store links is
                        // opened.
                        if (GlobalValue.APP_MARKET == GlobalValue.market_mode.cafebazaar) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("bazaar://details?id=com.bradeto.payamneshan"));
                                // Binding the intent to one store package means only that app can
                                // take it; when it is missing, startActivity throws and the catch
                                // below runs.
                                intent.setPackage("com.farsitel.bazaar");
                                startActivity(intent);
                            } catch (Exception e) {
                                // The catch takes any Exception, so every failure of startActivity
                                // here ends in this toast.
                                ToastMsg.show(getApplicationContext(), getApplicationContext().getString(R.string.abc_cafe_bazar));
                            }
                        } else {
                            // This intent is not bound to a package. If nothing can handle the
                            // market scheme, the user gets a toast in its place.
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW) .setData(Uri.parse("market://details?id=com.bradeto.payamneshan"));
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                ToastMsg.show(mApplicationContext, getString(R.string.abc_market_no_install));
                            }
                        }


                    }
                });


            }
        }


    }
}
