/*
 * When the process starts, builds the uncaught-exception handler from the application context,
 * keeps it in a field, then initializes the shared traffic counter singleton.
 */
package com.brilabex.aura;

import android.support.multidex.MultiDexApplication;

import com.brilabex.aura.errorhandling.BrilabexUncaughtExceptionHandler;
import com.brilabex.aura.feature.http.TrafficCounter;

public class BrilabexApplication extends MultiDexApplication {
    BrilabexUncaughtExceptionHandler mExcHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        mExcHandler = new BrilabexUncaughtExceptionHandler(getApplicationContext());

        TrafficCounter.getInstance().init();
    }
}
