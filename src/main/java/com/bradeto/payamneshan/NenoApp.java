package com.bradeto.payamneshan;

import android.app.Application;
import android.content.Context;

/**
 * The application; its context serves the helpers that have no context of their own.
 */
public class NenoApp extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until onCreate runs, so helpers must not read it earlier.
        mContext = getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }
}
