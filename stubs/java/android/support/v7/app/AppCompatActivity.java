// Stands in for the Android support library (com.android.support), which is not served on Maven Central.
// The toolbar becomes the framework action bar, so the theme must have no window action bar.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    public FragmentManager getSupportFragmentManager() {
        // A new wrapper on every call, unlike the support library.
        return new FragmentManager(getFragmentManager());
    }
}
