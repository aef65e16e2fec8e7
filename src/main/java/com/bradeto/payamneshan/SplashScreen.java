/*
 * Startup screen. It installs the app-wide uncaught-exception handler, sets the splash image by
 * language, runs a one-time favorite setup and waits for the update check. After the update
 * callback, a timer waits Time milliseconds and then opens actLogin when no user id or sign-in
 * mode is stored, or actMain otherwise, and finishes the splash. When Utility.checkAppVersion
 * returns true, only the handler setup runs.
 */
package com.bradeto.payamneshan;

import Model.TProperty;

import Service.CustomExceptionHandler;
import Service.DatabaseHandler;
import Service.MyPreferences;
import Service.Utility;
import Service.updateApp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity {

    Context mApplicationContext;
    /**
     * Delay in milliseconds between the update callback and navigation.
     */
    long Time = 1500;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features have to be requested before setContentView sets the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        mApplicationContext = getApplicationContext();

        //ثبت برنامه نویس خطا برای ثبت پیام برگشتی از برنامه در زمان وقوع خطای ناخواسته
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
            // The instanceof check keeps an already installed CustomExceptionHandler from being
            // replaced each time the splash is created.
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
        }

        String lang = TProperty.get(TProperty.PROPERTY.LANGUAGE);

        if (!Utility.checkAppVersion(SplashScreen.this)) {

            ImageView splashImage = (ImageView) findViewById(R.id.splashImage);

            // Languages other than "fa" and "en" keep the image set in the layout.
            if (lang.equals("fa")) {

                splashImage.setImageResource(R.drawable.img_splash_screen);
            }

            if (lang.equals("en")) {

                splashImage.setImageResource(R.drawable.img_splash_screen_en_free);
            }

            // The marker key makes this block run once per install: after it is set to "1", later
            // launches skip the favorite setup.
            String ch = MyPreferences.get("check_db33");
            if (ch.isEmpty()){
                DatabaseHandler db = new DatabaseHandler(this);
                db.TItems.setFavorite("1",true);
                MyPreferences.set("check_db33","1");
            }

            // Navigation starts only from this callback, whatever isSuccess is.
            updateApp.checkUpdate(SplashScreen.this, new updateApp.onUpdateCallback() {
                @Override
                public void update(boolean isSuccess) {

                    final Timer RunSplash = new Timer();

                    TimerTask ShowSplash = new TimerTask() {
                        @Override
                        public void run() {

                            String user_id = TProperty.get(TProperty.PROPERTY.USER_ID);
                            String signin_mode = TProperty.get(TProperty.PROPERTY.SIGIN_MODE);

                            // Both values must be non-empty. Unlike checkLoginWithGoogle, any
                            // non-empty sign-in mode is accepted here, not only "2".
                            if (user_id == null || user_id.isEmpty() || signin_mode == null || signin_mode.isEmpty()) {

                                Intent intent_login = new Intent(mApplicationContext, actLogin.class);
                                startActivity(intent_login);
                                finish();

                            } else {

                                Intent intent_main = new Intent(mApplicationContext, actMain.class);
                                startActivity(intent_main);
                                finish();

                            }
                            // Cancelling after the single run ends the timer's background thread.
                            RunSplash.cancel();

                        }

                    };

                    RunSplash.schedule(ShowSplash, Time);

                }
            });

        }

    }
}
