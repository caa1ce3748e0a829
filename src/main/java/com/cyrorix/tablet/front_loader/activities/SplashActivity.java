/*
 * Shows a splash layout for about one second and then opens LandingActivity, starting it again one
 * second after each time it returns. Before the layout is set, checkForCustomTheme reads a
 * LicenseData flag that picks the theme, which splash images show and which of two launcher
 * components is enabled. The delayed task runs on a timer thread and moves its work to the UI
 * thread.
 */
package com.cyrorix.tablet.front_loader.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.utils.SQLiteUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class SplashActivity extends AppCompatActivity {
    public static int SPLASH_ACTIVITY_ID = 5;
    private boolean rushApp;
    private SQLiteUtil sqliteUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sqliteUtil = new SQLiteUtil(this, SPLASH_ACTIVITY_ID, getApplicationContext());
        checkForCustomTheme();
        super.onCreate(savedInstanceState);

        // Screens in the normal size bucket get splash_phone; small, large and extra-large screens
        // get splash.
        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            setContentView(R.layout.splash_phone);
        } else {
            setContentView(R.layout.splash);
        }
        // rushApp was set by checkForCustomTheme above; when it is false, the layout's default
        // images stay visible.
        if(rushApp){
            findViewById(R.id.cyrorix_splash_images).setVisibility(View.GONE);
            findViewById(R.id.rush_splash_images).setVisibility(View.VISIBLE);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Timer timer = new Timer();
        // Fires once, after 1000 ms, on the Timer's own thread.
        timer.schedule(new hideSplashScreenTask(), 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from LandingActivity, whatever its result, schedules the same one-second task
        // again, which starts LandingActivity anew.
        Timer timer = new Timer();
        timer.schedule(new hideSplashScreenTask(), 1000);
    }

    private class hideSplashScreenTask extends TimerTask {
        @Override
        public void run() {
            // Starting an activity and working with views must happen on the main thread, so the
            // timer task posts that work there.
            runOnUiThread(() -> {
                JSONArray licenseData = sqliteUtil.getDataFromSQLiteTable("LicenseData", false);
                Intent intent = new Intent(getApplicationContext(), LandingActivity.class);
                // A restart's logout marker is handed on only when a licence is stored.
                if (licenseData.length() > 0) {
                    intent.putExtras(getIntent());
                }
                // True exactly when LicenseData has at least one row.
                intent.putExtra(getString(R.string.opened_from_splash), (licenseData.length() > 0));

                startActivityForResult(intent, MainActivity.LANDING_INTENT_CODE);
                overridePendingTransition(R.layout.fade_in, R.layout.fade_out);
            });
        }
    }

    public void checkForCustomTheme() {
        Resources.Theme theme = super.getTheme();
        SQLiteUtil sql = sqliteUtil;
        try {
        rushApp = sql.readSingleColumnFromSQLite("LicenseData","Rush").get(0).equals("true");
            if (rushApp) {
                // Enables one launcher component and disables the other, keyed on the same flag;
                // DONT_KILL_APP keeps the running process alive through the change. If the read
                // throws, rushApp stays false and neither component is changed.
                getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.cyrorix.tablet.front_loader","com.cyrorix.tablet.front_loader.activities.SplashActivity_Rush"),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.cyrorix.tablet.front_loader","com.cyrorix.tablet.front_loader.activities.SplashActivity_Cyrorix"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                theme.applyStyle(R.style.RushAppThemeNoActionBar, true);
            } else {
                getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.cyrorix.tablet.front_loader","com.cyrorix.tablet.front_loader.activities.SplashActivity_Cyrorix"),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.cyrorix.tablet.front_loader","com.cyrorix.tablet.front_loader.activities.SplashActivity_Rush"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
        catch (Exception e){e.printStackTrace();}
    }
}
