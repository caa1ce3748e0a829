// Stand-in for the Android support library's android.support.v7.app.AppCompatActivity: a platform Activity whose
// support action bar is the platform ActionBar (a Toolbar is set through Activity.setActionBar).
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
    /**
     * The library returns its own ActionBar type, not the platform one.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
