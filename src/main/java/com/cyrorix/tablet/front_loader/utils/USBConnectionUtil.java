/*
 * Sends numbered Message commands to the hosting activity's usbService, picking the activity class
 * by activityId as the Bluetooth helper does; requestSerialNumber sends REQUEST_SERIAL_NUMBER with
 * an empty payload.
 */
package com.cyrorix.tablet.front_loader.utils;

import android.app.Activity;
import android.os.Message;

import com.cyrorix.tablet.front_loader.activities.LandingActivity;
import com.cyrorix.tablet.front_loader.activities.MainActivity;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;
import com.cyrorix.tablet.front_loader.services.IOHelper;

public class USBConnectionUtil {

    private Activity activity;
    private int activityId;

    public USBConnectionUtil(Activity currentActivity, int currentAct) {
        activity = currentActivity;
        activityId = currentAct;
    }

    public void requestSerialNumber(){
        sendMessageToUSBService(IOHelper.REQUEST_SERIAL_NUMBER, "");
    }

    /**
     * msgId goes in what and msg in obj; a null usbService or an id matching no screen drops the
     * message without error.
     */
    public void sendMessageToUSBService(int msgId, String msg) {
        Message usbMsg = Message.obtain(null, msgId, msg);

        try {
            if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
                if (((MainActivity) activity).usbService != null) {
                    ((MainActivity) activity).usbService.send(usbMsg);
                }
            } else if (activityId == LandingActivity.LANDING_ACTIVITY_ID) {
                if (((LandingActivity) activity).usbService != null) {
                    ((LandingActivity) activity).usbService.send(usbMsg);
                }
            } else if (activityId == SettingsActivity.SETTINGS_ACTIVITY_ID) {
                if (((SettingsActivity) activity).usbService != null) {
                    ((SettingsActivity) activity).usbService.send(usbMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
