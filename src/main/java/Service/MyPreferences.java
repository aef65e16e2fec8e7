/*
 * Stores and reads string values in the app's private SharedPreferences file, which is named after
 * the package and reached through NenoApp's context. Exceptions are swallowed, so set can fail
 * silently. get returns "" both for a missing key and for a failed read.
 */
package Service;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradeto.payamneshan.NenoApp;

public class MyPreferences {
    public static void set(String key,String value){
        try {
            Context mContext= NenoApp.getContext();
            SharedPreferences sharedpreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(key, value);
            // commit writes before returning, so a get right after set sees the new value.
            editor.commit();
        }catch (Exception ex){}
    }
    public static String get(String key){
        String Res="";
        try {
            Context mContext = NenoApp.getContext();
            SharedPreferences sharedpreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            Res = sharedpreferences.getString(key, "");
        }catch (Exception ex){}
        return Res;
    }
}
