/*
 * Reports how many bytes this app's UID has sent and received since the previous report, tagged
 * with a request id or with -1 from update(). It keeps the counter readings of the last report as
 * a baseline.
 */
package com.brilabex.aura.feature.http;

import android.net.TrafficStats;

import com.brilabex.aura.BrilabexMain;

public class TrafficCounter {
    private static final int UID = android.os.Process.myUid();
    private static TrafficCounter sInstance;

    private boolean mInitialized = false;
    private long mLastSent;
    private long mLastReceive;

    private TrafficCounter() {
    }

    public static TrafficCounter getInstance() {
        if(sInstance == null) {
            sInstance = new TrafficCounter();
        }

        return sInstance;
    }

    /**
     * Restarts counting from now, so traffic since the previous baseline is never reported.
     */
    public void init() {
        mLastSent = TrafficStats.getUidTxBytes(UID);
        mLastReceive = TrafficStats.getUidRxBytes(UID);
        mInitialized = true;
    }

    public void update() {
        update(-1);
    }

    synchronized public void update(int requestId) {
        if(!mInitialized) {
            init();
        }

        long sent = TrafficStats.getUidTxBytes(UID);
        long received = TrafficStats.getUidRxBytes(UID);

        // Without BrilabexMain the baseline is kept, so that traffic is reported by the next update
        // that finds it.
        if(BrilabexMain.exists()) {
            // For example, a baseline of 1000 sent and a reading of 1500 reports 500 and moves the
            // baseline to 1500.
            BrilabexMain.getInstance().AddDataTraffic(requestId, (int) (sent - mLastSent), (int) (received - mLastReceive));
            mLastSent = sent;
            mLastReceive = received;
        }
    }
}
