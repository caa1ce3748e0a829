/*
 * Polls the messages endpoint every 10 seconds through a Handler created on the thread that first
 * calls getInstance; the single instance keeps the first activity it was given. Each run calls
 * downloadAllData and then reschedules itself, and a pending run is removed before posting, so
 * only one stays queued. A thrown exception skips the reschedule and ends polling.
 */
package com.cyrorix.tablet.front_loader.main_activity_ui;

import android.os.Handler;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.MainActivity;

public class MessageHelper {

    private static MessageHelper instance = null;
    private MainActivity mainActivity;
    private Runnable checkForMessagesRunnable;
    private Handler checkForMessagesHandler;

    private MessageHelper (MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        scheduleCheckForMessages();
    }

    public static MessageHelper getInstance(MainActivity mainActivity) {
        if (instance == null) {
            instance = new MessageHelper(mainActivity);
        }
        return instance;
    }

    private void scheduleCheckForMessages() {
        if (checkForMessagesHandler == null) {
            // The no-argument Handler binds to the calling thread's Looper, so that thread must
            // have one.
            checkForMessagesHandler = new Handler();
        } else {
            checkForMessagesHandler.removeCallbacks(checkForMessagesRunnable);
        }

        checkForMessagesRunnable = () -> {
            try {
                mainActivity.dataRequester.downloadAllData(mainActivity.versionNumber, mainActivity.meterSerialNumber, mainActivity.getResources().getString(R.string.api_messages_endpoint));
                scheduleCheckForMessages();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        checkForMessagesHandler.postDelayed(checkForMessagesRunnable, 10000);
    }


}
