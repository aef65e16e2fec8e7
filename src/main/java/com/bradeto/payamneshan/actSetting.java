/*
 * Lets the user switch the app's language between "fa" and "en". The stored language is read and
 * applied before the layout is set, and the same value decides which radio button starts checked.
 * Tapping either button saves its code and opens the main screen in place of this one. Back and
 * the toolbar arrow also open the main screen, but without saving anything.
 */
package com.bradeto.payamneshan;

import Model.TProperty;

import Service.Utility;
import Service.fontFace;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

/**
 * The app's one setting, its language; a choice is stored and the main screen opens anew in it.
 */
public class actSetting extends AppCompatActivity {

    /**
     * Kept as a field so that onCreate can find the title view inside it after it becomes the
     * support action bar.
     */
    Toolbar mActionBarToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The value must not be null, because the equals checks below call a method on it.
        String lang = TProperty.get(TProperty.PROPERTY.LANGUAGE);
        Utility.changeLanguage(this, lang);
        setContentView(R.layout.activity_setting);

        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setHomeAsUpIndicator(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_arrow_back).sizeDp(17).color(Color.WHITE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = (TextView) mActionBarToolbar.findViewById(R.id.toolbar_title);
        fontFace.instance.setFont(mTitle, getString(R.string.abc_settings));
        fontFace.instance.setFont((TextView) findViewById(R.id.txtLanguage));

        RadioButton rdoFa = (RadioButton) findViewById(R.id.rdoFa);
        RadioButton rdoEn = (RadioButton) findViewById(R.id.rdoEn);
        // Any stored code other than "fa" or "en" leaves both buttons unchecked.
        rdoFa.setChecked(lang.equals("fa"));
        rdoEn.setChecked(lang.equals("en"));
        rdoFa.setOnClickListener(languageListener("fa"));
        rdoEn.setOnClickListener(languageListener("en"));
    }

    /**
     * Each button gets its own listener holding its code. Tapping the button that is already
     * checked still stores the same code again and reopens the main screen.
     */
    private View.OnClickListener languageListener(final String lang) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is saved before the main screen starts, so the new screen can read it
                // when it is created.
                TProperty.set(TProperty.PROPERTY.LANGUAGE, lang);
                startActivity(new Intent(actSetting.this, actMain.class));
                finish();
            }
        };
    }

    /**
     * The main screen finished itself before opening this one, so leaving opens it again.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, actMain.class));
        finish();
    }

    /**
     * The toolbar's home arrow goes through onBackPressed, so it also reopens the main screen
     * instead of only closing this one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
