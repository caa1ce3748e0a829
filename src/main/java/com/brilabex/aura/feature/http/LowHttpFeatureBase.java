/*
 * Each request is registered by id in mRunnables before it runs, so cancelRequest can reach it
 * while it is queued or running, and onRequestFinished drops the entry. The runnable gets this
 * object as its IHttpCallback. Every callback holds this object's monitor, so calls from the pool
 * threads and from synchronous callers reach BrilabexMain one at a time. cancelAllRequests clears
 * bReceiving, and after that every callback throws RequestCancelledException. No method here sets
 * the flag again, so the switch-off lasts as long as the object.
 */
package com.brilabex.aura.feature.http;

import android.content.Context;
import android.util.SparseArray;

import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.clazz.UploadData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs HTTP requests on a pool of four threads, or on the caller's thread when the request is
 * synchronous, and forwards progress to BrilabexMain until receiving is switched off.
 */
class LowHttpFeatureBase extends LowHttpFeature implements LowHttpFeature.IHttpCallback {

    private boolean bReceiving;
    private final ExecutorService mThreadExecutor;
    /**
     * Guarded by its own monitor, separate from this object's, so registering or looking up a
     * request never waits on a callback in progress.
     */
    private SparseArray<HttpRequestRunnable> mRunnables;
    private final static int THREADS_COUNT = 4;

    LowHttpFeatureBase(Context context) {
        bReceiving = true;
        mThreadExecutor = Executors.newFixedThreadPool(THREADS_COUNT);
        mRunnables = new SparseArray<>();
    }

    @Override
    public String sendRequest(HttpRequestHelper helper) {
        HttpRequestRunnable task = new HttpRequestRunnable(helper, this);
        synchronized (mRunnables) {
            // A second request with the same id replaces the first here, and after that only the
            // newer one can be cancelled by id.
            mRunnables.put(helper.getId(), task);
        }

        if(helper.isSynchronous()) {
            // run() completes on the caller's thread before the response is read.
            task.run();
            return task.getResponse();
        } else {
            mThreadExecutor.execute(task);
            return "";
        }
    }

    @Override
    public void cancelRequest(int id) {
        HttpRequestRunnable request;
        synchronized (mRunnables) {
            request = mRunnables.get(id);
        }
        if (request != null) {
            request.cancelRequest();
        }
    }

    @Override
    public synchronized void cancelAllRequests() {
        // Holding the monitor means any callback already delivering finishes first, and every
        // later callback sees the cleared flag.
        bReceiving = false;
    }

    @Override
    public void onRequestFinished(int id) {
        synchronized (mRunnables) {
            mRunnables.delete(id);
        }
    }

    @Override
    public synchronized void updateState(int requestId, int state, int answer) throws RequestCancelledException {
        // Stops the request when receiving is off or BrilabexMain is gone, so nothing is delivered to
        // an absent instance.
        if(!bReceiving || !BrilabexMain.exists()) {
            throw new RequestCancelledException();
        }

        BrilabexMain.getInstance().UpdateHttpRequestState(requestId, state, answer);
    }

    @Override
    public synchronized void onReceive(int requestId, byte[] data, int size) throws RequestCancelledException {
        if(!bReceiving || !BrilabexMain.exists()) {
            throw new RequestCancelledException();
        }

        BrilabexMain.getInstance().HttpOnReceive(requestId, data, size);
    }

    @Override
    public synchronized void setResultCode(int requestId, int responseCode) throws RequestCancelledException {
        if(!bReceiving || !BrilabexMain.exists()) {
            throw new RequestCancelledException();
        }

        BrilabexMain.getInstance().SetHttpResultCode(requestId, responseCode);
    }

    @Override
    public synchronized boolean getUploadData(int id, UploadData uploadData) throws RequestCancelledException {
        if(!bReceiving || !BrilabexMain.exists()) {
            throw new RequestCancelledException();
        }

        return BrilabexMain.getInstance().GetUploadData(id, uploadData);
    }
}
