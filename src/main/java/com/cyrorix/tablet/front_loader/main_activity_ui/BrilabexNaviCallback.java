/*
 * Receives events through the IApiCallback interface for an activity; connect and disconnect are
 * ignored, and only event code 1100 acts, by finishing the stored activity.
 */
package com.cyrorix.tablet.front_loader.main_activity_ui;

import android.app.Activity;

import com.brilabex.aura.embedded.IApiCallback;

public class BrilabexNaviCallback implements IApiCallback {

    private Activity mActivity;

    BrilabexNaviCallback(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onServiceConnected() {

    }

    @Override
    public void onServiceDisconnected() {

    }

    @Override
    public void onEvent(int event, String data) {
        // Event 1100 closes the activity hosting the navigation
        if (event == 1100) {
            mActivity.finish();
        }
    }
}
