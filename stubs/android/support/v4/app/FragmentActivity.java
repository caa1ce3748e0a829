// Stand-in for the Android support library's android.support.v4.app.FragmentActivity: a platform Activity whose
// support fragment manager hands on to the platform FragmentManager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        // This gives a new wrapper on each call, while the support library returns the same
        // manager.
        return new FragmentManager(getFragmentManager());
    }
}
