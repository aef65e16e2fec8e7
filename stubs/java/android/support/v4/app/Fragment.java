// Stands in for the Android support library (com.android.support), which is not served on Maven Central.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
