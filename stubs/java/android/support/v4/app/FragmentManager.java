// Stands in for the Android support library (com.android.support), which is not served on Maven Central.
// Wraps the framework fragment manager of the activity.
package android.support.v4.app;

public class FragmentManager {

    final android.app.FragmentManager framework;

    public FragmentManager(android.app.FragmentManager framework) {
        this.framework = framework;
    }
}
