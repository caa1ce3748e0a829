/*
 * Robolectric tests that start the app at its launcher activity, step to the next one with
 * Launch.next and check which panel of LandingActivity ends up shown. The cases differ only in
 * what is set up before the launch: nothing, a logout extra on the launcher intent, a local
 * LicenseServer that refuses a typed code, a LicenseData row written through DBHelper, or a
 * granted location permission.
 */
package com.cyrorix.tablet.front_loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrorix.tablet.front_loader.activities.LandingActivity;
import com.cyrorix.tablet.front_loader.models.DBHelper;
import com.cyrorix.tablet.front_loader.models.LicenseData;

import java.net.URI;

import licenseserver.LicenseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Compares the simple class name, so a launch that routes anywhere other than LandingActivity
     * fails here, before any test looks up views on the wrong screen.
     */
    private static Activity landing() throws Exception {
        Activity landing = Launch.next(Launch.launch());
        assertEquals("LandingActivity", landing.getClass().getSimpleName());
        return landing;
    }

    @Test
    public void launcherReachesTheLicenceScreen() throws Exception {
        Activity landing = landing();
        // With nothing stored, the licence form must be visible and the driver login must not be.
        assertTrue(landing.findViewById(R.id.license).isShown());
        assertFalse(landing.findViewById(R.id.login).isShown());
    }

    @Test
    public void aLaunchWithTheLogoutMarkerStaysOnTheLicenceScreen() throws Exception {
        Activity splash = Launch.launch();
        // The launcher entry is exported: any app may launch it with the extra of a logout restart.
        splash.getIntent().putExtra(splash.getString(R.string.opened_from_main), splash.getString(R.string.menu_driver_logout));
        // The extra is set on the launcher's own intent before Launch.next, so the step to the
        // next activity sees it; even so, the licence form must still show, with the login and
        // drivers panels both hidden.
        Activity landing = Launch.next(splash);
        assertTrue(landing.findViewById(R.id.license).isShown());
        assertFalse(landing.findViewById(R.id.login).isShown());
        assertFalse(landing.findViewById(R.id.drivers).isShown());
    }

    @Test
    public void typedLicenceCodeIsRefusedAndTheErrorShows() throws Exception {
        String licenseUrl = RuntimeEnvironment.getApplication().getString(R.string.license_url);
        // Started on the app's own licence URL so the activation request reaches it, and stopped
        // in the finally block so a failed assertion does not leave it running.
        LicenseServer server = new LicenseServer(licenseUrl).start();
        try {
            Activity landing = landing();
            ((EditText) landing.findViewById(R.id.license_code)).setText("1234-5678");
            landing.findViewById(R.id.license_button).performClick();
            TextView error = landing.findViewById(R.id.error_text);
            // The click's request completes off the main thread, so this loop sleeps 50 ms and
            // drains the main looper, up to 200 times (about 10 seconds), until the error view
            // shows; on timeout the assertions below fail instead.
            for (int i = 0; i < 200 && !error.isShown(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The server records request paths in order, and the first must be the URL's path with
            // the typed code appended, for example a path of /x/ gives /x/1234-5678.
            assertEquals(URI.create(licenseUrl).getPath() + "1234-5678", server.requested.get(0));
            assertTrue(error.getText().toString().startsWith("ERROR #101"));
            assertTrue(landing.findViewById(R.id.license).isShown());
            // A refused code must store nothing, so the LicenseData table stays empty.
            assertEquals(0, new DBHelper(landing).getReadableDatabase().query(LicenseData.TABLE_NAME, null, null, null, null, null, null).getCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void storedLicenceGoesOnToDriverLogin() throws Exception {
        // Inserted before the launch so the splash finds a stored licence and routes on to driver
        // login.
        ContentValues row = licence("Test Org", "Yard", "http://127.0.0.1:18081/", "0");
        new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insertOrThrow(LicenseData.TABLE_NAME, null, row);

        Activity landing = landing();
        assertTrue(landing.getIntent().getBooleanExtra(landing.getString(R.string.opened_from_splash), false));
        assertTrue(landing.findViewById(R.id.login).isShown());
        assertFalse(landing.findViewById(R.id.license).isShown());
    }

    @Test
    public void withLocationGrantedThePermissionChainGoesOnToTheCamera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LandingActivity landing = (LandingActivity) landing();
        // Location is already granted, so the first request the test expects is for phone state
        // alone.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, shadowOf(landing).getLastRequestedPermission().requestedPermissions);
        // Storage refused for good (no rationale to show), as Android 13 always answers for it.
        landing.onRequestPermissionsResult(1005, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // The denial arrives under request code 1005, and the chain must still move on to request
        // the camera alone.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(landing).getLastRequestedPermission().requestedPermissions);
    }

    /**
     * The LicenseData row that a past activation stored: the licence's optional fields empty, its
     * server at scaleApiUrl on this machine.
     */
    static ContentValues licence(String organization, String location, String scaleApiUrl, String latestVersion) {
        ContentValues row = new ContentValues();
        // Every optional column is written as an empty string instead of being omitted, so callers
        // supply only the four values that vary.
        for (String optional : new String[]{LicenseData.DO_NOT_SERVICE_FLAG, LicenseData.RUSH_APP, LicenseData.DO_NOT_DOWNLOAD_SERVICES,
                LicenseData.CUSTOMER_NAME_COLUMN, LicenseData.ACCOUNT_NUMBER_COLUMN, LicenseData.SERVICE_TYPE_COLUMN,
                LicenseData.SARGAS_IP_ADDRESS, LicenseData.SORT_ROUTES_BY_COLUMN}) {
            row.put(optional, "");
        }
        row.put(LicenseData.ORGANIZATION, organization);
        row.put(LicenseData.LOCATION, location);
        row.put(LicenseData.SCALE_API_URL, scaleApiUrl);
        row.put(LicenseData.LATEST_VERSION, latestVersion);
        return row;
    }
}
