package com.cyrorix.tablet.front_loader.services;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.thingmagic.ReadExceptionListener;
import com.thingmagic.ReadListener;
import com.thingmagic.Reader;
import com.thingmagic.ReaderException;
import com.thingmagic.SimpleReadPlan;
import com.thingmagic.TagProtocol;
import com.thingmagic.TagReadData;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class RFIDUtil {
    /**
     * Broadcast extra whose value is the string "true" or "false".
     */
    public static final String CONNECTED_TO_SARGAS = "connected-to-sargas";
    /**
     * Broadcast extra whose value is the EPC string chosen as the scanned tag.
     */
    public static final String RFID_TAG = "rfid-tag";
    private BluetoothService blueToothService;
    private USBService usbService;
    private JSONObject truckState;
    private String sargasIPAddress;
    /**
     * Static and set only in the connection task's onPostExecute; once true,
     * startConnectingToSargas does nothing.
     */
    private static boolean connectedToSargas;
    /**
     * Stays null until a connection task has run connect.
     */
    private static Reader reader;
    /**
     * Maps each EPC to its summed read count; ReadThread.onPreExecute gives each read session an
     * empty map.
     */
    private static ConcurrentHashMap<String, TagRecord> epcToReadDataMap = new ConcurrentHashMap<>();
    /**
     * The listener classes and StopReadingTask reach the current read task only through this
     * field.
     */
    private static ReadThread readThread;

    void initBluetoothService(BluetoothService blueToothService) {
        this.blueToothService = blueToothService;
    }

    void initUSBService(USBService usbService) {
        this.usbService = usbService;
    }

    void initTruckState(JSONObject truckState) {
        this. truckState = truckState;
    }

    /**
     * Expects JSON with a "SargasIPAddress" string; if parsing fails the exception is printed and
     * the previous address is kept.
     */
    void initSargasIPAddress(String settingsStr) {
        try {
            JSONObject settings = new JSONObject(settingsStr);
            this.sargasIPAddress = settings.getString("SargasIPAddress");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs initTruckState first; a missing truckState or "rfid_mode" key is caught and printed,
     * and no connection starts. The result arrives later as a CONNECTED_TO_SARGAS broadcast.
     */
    void startConnectingToSargas() {
        try {
            if ((this.truckState.getBoolean("rfid_mode")) && (!connectedToSargas)) {
                String URIQuery = "tmr://" + this.sargasIPAddress;
                ReaderConnectionThread readerConnectionThread =
                        new ReaderConnectionThread(URIQuery, true, blueToothService, usbService);
                readerConnectionThread.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions are only printed, so the returned reader may be unconnected or have no region
     * set; it is null only if create threw.
     */
    private static Reader connect(String uriString) {
        Reader reader = null;
        try {
            reader = Reader.create(uriString);
            reader.connect();
            if (Reader.Region.UNSPEC == (Reader.Region) reader.paramGet("/reader/region/id")) {
                Reader.Region[] supportedRegions = (Reader.Region[]) reader
                        .paramGet("/reader/region/supportedRegions");
                if (supportedRegions.length < 1) {
                    throw new Exception("Reader doesn't support any regions");
                } else {
                    // An unset region is replaced by the first supported one, e.g. supported [R1,
                    // R2] gives R1.
                    reader.paramSet("/reader/region/id", supportedRegions[0]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reader;
    }

    @SuppressLint("StaticFieldLeak")
    private static class ReaderConnectionThread extends AsyncTask<Void, Void, String> {
        private boolean connecting;
        private String uriString;
        private BluetoothService blueToothService;
        private USBService usbService;

        ReaderConnectionThread(String requestedQuery, boolean connecting, BluetoothService blueToothService, USBService usbService) {
            this.uriString = requestedQuery;
            this.connecting = connecting;
            this.blueToothService = blueToothService;
            this.usbService = usbService;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            // The returned string always starts with "Exception :", and onPostExecute does not
            // read it.
            String exception = "Exception :";
            try {
                if (connecting) {
                    RFIDUtil.reader = connect(this.uriString);
                } else {
                    RFIDUtil.reader.destroy();
                }
            } catch (Exception e) {
                exception += e.getMessage();
                e.printStackTrace();
            }
            return exception;
        }

        @Override
        protected void onPostExecute(String exception) {
            try {
                // Runs on the UI thread; the check is case-insensitive, so a model "Sargas" gives
                // true. A null reader lands in the catch.
                String readerModel = ((String) RFIDUtil.reader.paramGet("/reader/version/model"));
                connectedToSargas = (readerModel.toLowerCase().contains("sargas"));
            } catch (Exception e) {
                // A failure sends "false" only if no earlier connection succeeded.
                if (!connectedToSargas) {
                    sendIntentToActivities(RFIDUtil.CONNECTED_TO_SARGAS, "false");
                }
            }
            // A readable non-Sargas model clears the flag but sends no broadcast.
            if (connectedToSargas) {
                sendIntentToActivities(RFIDUtil.CONNECTED_TO_SARGAS, "true");
            }
        }

        /**
         * Prefers the Bluetooth service as the broadcast context and falls back to the USB
         * service.
         */
        private void sendIntentToActivities(String extra, String message) {
            Intent intent = new Intent("bluetooth-data");
            intent.putExtra(extra, message);
            if (blueToothService != null) {
                LocalBroadcastManager.getInstance(blueToothService).sendBroadcast(intent);
            } else {
                LocalBroadcastManager.getInstance(usbService).sendBroadcast(intent);
            }
        }
    }

    void startReadingTags() {
        try {
            // If no reader is connected this throws, and neither the read task nor the timer
            // starts.
            String readerModel = ((String) RFIDUtil.reader.paramGet("/reader/version/model"));
            // Only these models get an explicit Gen2 plan on antennas 1 and 2; others keep their
            // current plan.
            if (readerModel.equalsIgnoreCase("M6e Micro") || readerModel.equalsIgnoreCase("sargas")) {
                // Use Simple Read Plan
                SimpleReadPlan simplePlan = new SimpleReadPlan(new int[] {1, 2}, TagProtocol.GEN2);
                reader.paramSet("/reader/read/plan", simplePlan);
            }

            // Create and Start the Read thread
            readThread = new ReadThread(true, blueToothService, usbService, truckState);

            readThread.execute();

            // Read Tags for rfidReadDuration seconds
            Timer stopReadingTimer = new Timer();
            // The setting is in seconds, e.g. 3 becomes 3000 ms before the single StopReadingTask
            // fires.
            int duration = this.truckState.getInt("rfidReadDuration");
            duration *= 1000;
            stopReadingTimer.schedule(new StopReadingTask(), duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public static class ReadThread extends AsyncTask<Void, Integer, ConcurrentHashMap<String, TagRecord>> {
        private boolean async;
        private BluetoothService blueToothService;
        private USBService usbService;
        private JSONObject truckState;
        /**
         * Static so the listeners and StopReadingTask can clear it; the async path sets it back to
         * true first.
         */
        private static boolean reading = true;
        /**
         * Set by a failed doInBackground or by the exception listener; onPostExecute then reports
         * no tag.
         */
        private static boolean exceptionOccur = false;

        // Read Exception Listener
        static ReadExceptionListener exceptionListener = new TagReadExceptionReceiver();

        // Read Listener to which the tag reads are published
        static ReadListener readListener = new PrintListener();

        ReadThread(boolean async, BluetoothService blueToothService, USBService usbService, JSONObject truckState) {
            this.async = async;
            this.blueToothService = blueToothService;
            this.usbService = usbService;
            this.truckState = truckState;
        }

        @Override
        protected void onPreExecute() {
            // The old map is cleared and replaced, so each session starts counting from zero.
            clearTagRecords();
            epcToReadDataMap = new ConcurrentHashMap<>();
            exceptionOccur = false;
        }

        @Override
        protected ConcurrentHashMap<String, TagRecord> doInBackground(Void... params) {
            try {
                // EPC Tag information is stored in TagReadData instances, received by  reader's ReadListener
                // by asynchronous reading
                if (this.async) {
                    // Set before listening starts so a false flag left by the last session doesn't
                    // end this loop or the refresh thread at once.
                    this.setReading(true);
                    reader.addReadExceptionListener(exceptionListener);
                    reader.addReadListener(readListener);
                    reader.startReading();

                    // Start a thread to refresh the read rate every 900 milliseconds
                    refreshReadRate();

                    // Polls every 5 ms until the timer or the exception listener clears the flag.
                    while (isReading()) {
                        Thread.sleep(5);
                    }
                    // The reader is stopped before the listeners are removed, so it stops sending
                    // tags to them.
                    reader.stopReading();
                    reader.removeReadListener(readListener);
                    reader.removeReadExceptionListener(exceptionListener);
                } else {
                    // EPC Tag information is stored in TagReadData instances, which are received by parseTag
                    // by synchronous reading
                    TagReadData[] tagReads = reader.read(this.truckState.getInt("rfidReadDuration"));
                    for (TagReadData tr : tagReads) {
                        parseTag(tr);
                    }

                    // set the first tag as the scanned tag
                    if (tagReads.length > 0) {
                        // The synchronous path reports the first tag returned, not the one with
                        // the highest count.
                        String tag = tagReads[0].getTag().epcString();
                        setTag(tag);
                    }
                }
            } catch (Exception e) {
                exceptionOccur = true;
                e.printStackTrace();
            }

            return RFIDUtil.epcToReadDataMap;
        }

        private void refreshReadRate() {
            // A separate thread is needed because doInBackground is blocked in its polling loop;
            // every 900 ms it asks the UI thread to pick the leading tag again.
            new Thread(() -> {
                while (isReading()) {
                    try {
                        Thread.sleep(900);
                        publishProgress(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        // Record the read count of the tag read data per EPC
        private void parseTag(TagReadData tr) {
            String epcString = tr.getTag().epcString();

            // accumulate the read count for tags already seen
            if (RFIDUtil.epcToReadDataMap.keySet().contains(epcString)) {
                // Called on the reader's listener thread; e.g. a stored count of 4 plus a read
                // with count 2 gives 6.
                TagRecord tempTR = epcToReadDataMap.get(epcString);
                int tagReadCount = tr.getReadCount();
                tempTR.readCount = tempTR.readCount + tagReadCount;
            } else {
                TagRecord tagRecord = new TagRecord();
                tagRecord.setReadCount(tr.getReadCount());
                RFIDUtil.epcToReadDataMap.put(epcString, tagRecord);
            }
            // Every tag read also triggers a highest-count update on the UI thread.
            publishProgress(0);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // -1 comes only from the exception listener and skips the update.
            if (progress[0] != -1) {
                // update tag with highestRead Count at every progress update
                finishAsyncRead(RFIDUtil.epcToReadDataMap);
            }
        }

        @Override
        protected void onPostExecute(ConcurrentHashMap<String, TagRecord> epcToReadDataMap) {
            // After an error disconnectReader runs, whose body is empty, so no tag is set.
            if (exceptionOccur) {
                disconnectReader();
            } else {
                finishAsyncRead(epcToReadDataMap);
            }
        }

        private static void disconnectReader() {
        }

        /**
         * Keeps the first key with a strictly larger count, e.g. {A:5, B:7} gives B; an empty map
         * or all-zero counts set nothing.
         */
        private void finishAsyncRead(ConcurrentHashMap<String, TagRecord> epcToReadDataMap) {
            try {
                Set<String> epcKeySet = epcToReadDataMap.keySet();
                String tagWithHighestCount = "";
                int maxCount = 0;
                for (String epcString: epcKeySet) {
                    TagRecord tagRecordData = epcToReadDataMap.get(epcString);
                    if (tagRecordData.readCount > maxCount) {
                        maxCount = tagRecordData.readCount;
                        tagWithHighestCount = epcString;
                    }
                }

                if (!tagWithHighestCount.equals("")) {
                    setTag(tagWithHighestCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        static boolean isReading() {
            return reading;
        }

        void setReading(boolean reading) {
            ReadThread.reading = reading;
        }

        /**
         * Records the tag in each service that is present, then broadcasts it under RFID_TAG.
         */
        void setTag(String tag) {
            if (blueToothService != null) {
                blueToothService.servicesRecordsHelper.setNewSargasRFIDTag(tag);
            }

            if (usbService != null) {
                usbService.servicesRecordsHelper.setNewSargasRFIDTag(tag);
            }

            sendIntentToActivities(RFID_TAG, tag);
        }

        private void sendIntentToActivities(String extra, String message) {
            Intent intent = new Intent("bluetooth-data");
            intent.putExtra(extra, message);
            if (blueToothService != null) {
                LocalBroadcastManager.getInstance(blueToothService).sendBroadcast(intent);
            } else {
                LocalBroadcastManager.getInstance(usbService).sendBroadcast(intent);
            }
        }

        static class TagReadExceptionReceiver implements ReadExceptionListener {
            @Override
            public void tagReadException(com.thingmagic.Reader r, final ReaderException re) {
                // These four reader messages are ignored and reading goes on; any other message
                // ends the session and sends -1 to skip the progress update.
                if (!re.getMessage().equalsIgnoreCase("No connected antennas found")
                        && !re.getMessage().contains("The module has detected high return loss")
                        && !re.getMessage().contains("Tag ID buffer full")
                        && !re.getMessage().contains("No tags found")){
                    exceptionOccur = true;
                    readThread.setReading(false);
                    readThread.publishProgress(-1);
                }
            }
        }

        static class PrintListener implements ReadListener {
            @Override
            public void tagRead(com.thingmagic.Reader r, TagReadData tr) {
                // Relies on the static readThread being the task that added this listener.
                readThread.parseTag(tr);
            }

        }
    }

    /**
     * Called from onPreExecute before a fresh map is assigned.
     */
    private static void clearTagRecords() {
        epcToReadDataMap.clear();
    }

    public class StopReadingTask extends TimerTask
    {
        public void run()
        {
            // Only clears the flag; ReadThread's polling loop then stops the reader and removes
            // the listeners.
            readThread.setReading(false);
        }
    }

}
