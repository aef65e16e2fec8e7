/*
 * Shows long toasts, either directly or by posting to an activity's UI thread, and swallows any
 * exception the call throws.
 */
package Service;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ToastMsg {

    public static void show(Context context, String Message) {
        try {
            // Must run on a thread with a Looper, normally the main thread; failures are silently
            // ignored.
            Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
        }catch (Exception ex){}
    }
    /**
     * For callers on background threads. The try only covers posting the Runnable; an exception
     * while it later runs on the UI thread is not caught here.
     */
    public static void showInThread (final Activity activity,final String Message){
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, Message, Toast.LENGTH_LONG).show();
                }
            });
        }catch (Exception ex){}

    }
}
