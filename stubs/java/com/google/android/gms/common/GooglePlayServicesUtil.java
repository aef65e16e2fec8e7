// Stand-in for Google Play services base (com.google.android.gms:play-services-base), which is
// not served: the stand-ins in com.google.android.gms are always there, so it reports SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
