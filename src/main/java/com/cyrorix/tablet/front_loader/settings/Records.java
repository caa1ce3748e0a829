/*
 * Drives the records settings screen: it swaps the records layout for a sending view before
 * handing off to the activity's data sender, clears the Record table, and runs a once-a-second
 * refresh loop showing the unsent Record row count and a countdown to the next whole minute.
 * scheduleUpdateUnsentRecords starts that loop and removeCallbacks stops it, both through the
 * shared handler and runnable fields.
 */
package com.cyrorix.tablet.front_loader.settings;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;

import java.util.Calendar;

public class Records {
    private SettingsActivity settingsActivity;
    private Handler unsentRecordsHandler;
    private Runnable unsentRecordsRunnable;

    public int [] buttonIds = {
            R.id.delete_records_btn,
    };

    public Records(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public void sendRecords(){
        settingsActivity.findViewById(R.id.records_main_layout).
                setVisibility(View.INVISIBLE);
        settingsActivity.findViewById(R.id.sending_records_layout).
                setVisibility(View.VISIBLE);
        settingsActivity.dataSender.sendRecords();
    }

    public void deleteRecords(){
        settingsActivity.sqliteUtil.resetSQLiteTable("Record");
    }

    /**
     * Keeps a single refresh pending: the handler is created on the first call, and later calls
     * cancel the queued runnable before posting a new one.
     */
    public void scheduleUpdateUnsentRecords() {
        if (unsentRecordsHandler == null) {
            unsentRecordsHandler = new Handler();
        } else {
            unsentRecordsHandler.removeCallbacks(unsentRecordsRunnable);
        }

        TextView unsentLoadRecordsView = ((TextView) settingsActivity.findViewById(R.id.unsent_load_records));
        TextView timeRemaining = ((TextView) settingsActivity.findViewById(R.id.time_remaining));
        unsentRecordsRunnable = () -> {
            // Re-posting first keeps the loop running every second until removeCallbacks is
            // called.
            scheduleUpdateUnsentRecords();
            int recordsCount = settingsActivity.sqliteUtil.getRowsCount("Record");
            String recordsCountText = recordsCount+"";
            unsentLoadRecordsView.setText(recordsCountText);
            String seconds = "0:00";
            if(recordsCount > 0) {
                // Counts down to the next minute boundary, e.g. at second 53 this is 7 and shows
                // 0:07, while at second 0 it is 60 and shows 1:00.
                int secondsRemaining = 60 - Calendar.getInstance().get(Calendar.SECOND);
                if(secondsRemaining < 10) {
                    seconds = "0:0" + secondsRemaining;
                } else if(secondsRemaining == 60) {
                    seconds = "1:00";
                } else{
                    seconds = "0:" + secondsRemaining;
                }
            }
            timeRemaining.setText(seconds);
        };
        unsentRecordsHandler.postDelayed(unsentRecordsRunnable, 1000);
    }

    public void removeCallbacks(){
        if(unsentRecordsHandler != null){
            unsentRecordsHandler.removeCallbacks(unsentRecordsRunnable);
        }
    }
}
