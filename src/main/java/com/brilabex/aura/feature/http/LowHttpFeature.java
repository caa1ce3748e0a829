/*
 * Defines the codes and contract for low-level HTTP requests. It declares the state and error
 * codes reported while a request runs and the callback through which a running request pulls
 * upload data and pushes progress and received bytes. It also declares abstract operations to send
 * and cancel requests. createInstance() returns a LowHttpFeatureBase, and both constructors do
 * nothing.
 */
package com.brilabex.aura.feature.http;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.brilabex.aura.clazz.UploadData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class LowHttpFeature {

    @IntDef({State.NONE, State.CONNECTING, State.SENDING, State.RECEIVING, State.DISCONNECTING, State.FINISHED, State.CANCELED, State.DATA})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
        int NONE            = 0;
        int CONNECTING      = 1;
        int SENDING         = 2;
        int RECEIVING       = 3;
        int DISCONNECTING   = 4;
        int FINISHED        = 5;
        int CANCELED        = 6;
        int DATA            = 7;
    }

    /**
     * Error values are not contiguous. HttpRequestRunnable also passes a raw HTTP status code in
     * this slot for responses outside 200–206, so other values can arrive.
     */
    @IntDef({Error.NO_ERROR, Error.CANT_CONNECT, Error.NO_RESPONSE, Error.WRONG_RESPONSE, Error.FILE_ERROR, Error.CERTIFICATE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Error {
        int NO_ERROR        = 0;
        int CANT_CONNECT    = 1;
        int NO_RESPONSE     = 5;
        int WRONG_RESPONSE  = 6;
        int FILE_ERROR      = 7;
        int CERTIFICATE     = 10;
    }

    interface IHttpCallback {
        void onReceive(int id, byte[] data, int length) throws RequestCancelledException;
        void updateState(int id, @State int stateCmd, int error) throws RequestCancelledException;
        void setResultCode(int id, int resultCode) throws RequestCancelledException;
        /**
         * Fills outData with the next upload chunk; returning false aborts the upload with
         * FILE_ERROR.
         */
        boolean getUploadData(int id, @NonNull UploadData outData) throws RequestCancelledException;
        void onRequestFinished(int uid);
    }

    public LowHttpFeature(Context context) {}
    LowHttpFeature() {}

    public static LowHttpFeature createInstance(Context context) {
        return new LowHttpFeatureBase(context);
    }

    public abstract String sendRequest(HttpRequestHelper httpRequest);
    public abstract void cancelRequest(int requestId);
    public abstract void cancelAllRequests();
}
