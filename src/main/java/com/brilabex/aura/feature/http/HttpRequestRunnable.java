/*
 * Runs one HTTP request on a worker thread, built from an HttpRequestHelper and reported through
 * an IHttpCallback. run() builds the URL and body from the helper and opens the connection. It
 * writes a text body and/or streams upload chunks pulled from the callback, then reads the
 * response, either passing the bytes to onReceive or keeping them as a string for getResponse().
 * mCurrentPhase records how far the connection got so that an I/O failure maps to a connecting or
 * a receiving error. The volatile mCanceled flag, set by cancelRequest() from another thread, is
 * checked between steps.
 */
package com.brilabex.aura.feature.http;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.brilabex.aura.clazz.UploadData;
import com.brilabex.aura.settings.SettingsIni;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

class HttpRequestRunnable implements Runnable {

    private static final String LOG_TAG = HttpRequestRunnable.class.getSimpleName();

    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";
    private static final char SLASH = '/';

    /**
     * Size of each read. In streaming binary mode each chunk of up to this many bytes goes to
     * onReceive separately.
     */
    private static final int RECEIVE_BUFF_SIZE = 2048;

    /* methods */
    private static final int METHOD_GET = 1;
    /**
     * These codes, with METHOD_GET, are matched against the helper's getMethod();
     * getRequestMethod() sends any unlisted code as GET.
     */
    private static final int METHOD_POST = 2;
    private static final int METHOD_PUT = 3;

    private final boolean mDebug;

    /**
     * Last phase reached in run(); updateStateError() uses it to tell a failure before connect()
     * from one after it.
     */
    private int mCurrentPhase;

    /**
     * Filled with the body as text only for synchronous requests; otherwise it keeps the
     * placeholder set in the constructor.
     */
    private String mResponse;
    public String getResponse() {
        return mResponse;
    }

    private final LowHttpFeature.IHttpCallback mHttpCallback;
    private final String mParamQuery;
    private final HttpRequestHelper mRequest;
    /**
     * Checked only at fixed points, so a cancel during a blocking connect or read takes effect
     * once that call returns.
     */
    private volatile boolean mCanceled = false;

    void cancelRequest() {
        mCanceled = true;
    }

    /**
     * Forwards a state and error under this request's id. A RequestCancelledException from the
     * callback is only printed, so reporting never aborts run(). The error slot may carry a raw
     * HTTP status code, hence the suppressed constant check.
     */
    @SuppressWarnings("WrongConstant")
    private void updateState(int state, int error) {
        try {
            mHttpCallback.updateState(mRequest.getId(), state, error);
        } catch (RequestCancelledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Before connect() succeeds (INIT, CONN_OPEN) a failure is CANT_CONNECT while CONNECTING;
     * after it (CONNECTED) it is NO_RESPONSE while RECEIVING.
     */
    @SuppressWarnings("WrongConstant")
    private void updateStateError() {
        switch (mCurrentPhase) {
            case Phase.INIT:
            case Phase.CONN_OPEN:
                updateState(LowHttpFeature.State.CONNECTING, LowHttpFeature.Error.CANT_CONNECT);
                break;
            case Phase.CONNECTED:
                updateState(LowHttpFeature.State.RECEIVING, LowHttpFeature.Error.NO_RESPONSE);
                break;
        }
    }

    /**
     * The query string is built once here and reused by getURL() for GET and by getRequest() for
     * other methods.
     */
    HttpRequestRunnable(@NonNull HttpRequestHelper request, LowHttpFeature.IHttpCallback httpCallback) {
        mRequest = request;
        mHttpCallback = httpCallback;
        mParamQuery = getParamQuery();
        mResponse = "XXERRORXX";

        mDebug = SettingsIni.getInstance().getAndroidDebug();
    }

    @Override
    public void run() {
        mCurrentPhase = Phase.INIT;

        updateState(LowHttpFeature.State.NONE, LowHttpFeature.Error.NO_ERROR);
        TrafficCounter.getInstance().update();

        HttpURLConnection urlConnection = null;
        InputStream in = null;

        boolean success = false;

        try {
            URL url = getURL();
            if (url.getHost() == null) {
                throw new MalformedURLException(url.toString());
            }

            urlConnection = (HttpURLConnection) url.openConnection();
            mCurrentPhase = Phase.CONN_OPEN;

            // A cancel seen here returns before anything is sent; the finally block still reports
            // CANCELED and disconnects.
            if (mCanceled) {
                return;
            }

            // A stalled read fails after 10 s and a connect after 20 s with an IOException, which
            // updateStateError() maps by phase.
            urlConnection.setReadTimeout(10000 /* milliseconds */);
            urlConnection.setConnectTimeout(20000 /* milliseconds */);
            urlConnection.setRequestMethod(getRequestMethod());
            urlConnection.setDoInput(true);

            for (HttpRequestHelper.Variable var : mRequest.getHeaderVariables()) {
                urlConnection.setRequestProperty(var.name, var.value);
            }

            if (mRequest.isPacked()) {
                urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            }

            // For GET this is empty and no body is written. For other methods it is the query
            // string directly followed by the helper's body, with no separator, written in the
            // platform default charset.
            final String request = getRequest();
            if (!TextUtils.isEmpty(request)) {
                urlConnection.setDoOutput(true);

                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
                writer.write(request);
                writer.flush();

                writer.close();
            }

            // Upload chunks are pulled from the callback into one reused UploadData until it marks
            // the end; the first getSize() bytes of each chunk are written.
            if (mRequest.isBinarySender()) {
                urlConnection.setDoOutput(true);

                DataOutputStream dos = null;
                try {
                    dos = new DataOutputStream(urlConnection.getOutputStream());
                    UploadData uploadData = new UploadData();

                    boolean running = true;
                    while (running) {
                        boolean success1 = mHttpCallback.getUploadData(mRequest.getId(), uploadData);
                        if (!success1) {
                            // a failed upload aborts the whole request
                            updateState(LowHttpFeature.State.SENDING, LowHttpFeature.Error.FILE_ERROR);
                            return;
                        }

                        dos.write(uploadData.getData(), 0, uploadData.getSize());
                        // The chunk flagged as the end is still written before the loop stops.
                        running = !uploadData.isEnd();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any failure while writing, including a RequestCancelledException from
                    // getUploadData, reports FILE_ERROR and returns; the finally blocks still
                    // close the stream and report the final state.
                    updateState(LowHttpFeature.State.SENDING, LowHttpFeature.Error.FILE_ERROR);
                    return;
                }

                finally {
                    if (dos != null) {
                        try {
                            dos.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            updateState(LowHttpFeature.State.CONNECTING, LowHttpFeature.Error.NO_ERROR);

            if (mCanceled) {
                return;
            }

            // connect() has no effect if getOutputStream() already opened the connection.
            urlConnection.connect();

            if (mCanceled) {
                return;
            }

            // From here an IOException is reported as NO_RESPONSE rather than CANT_CONNECT.
            mCurrentPhase = Phase.CONNECTED;

            updateState(LowHttpFeature.State.RECEIVING, LowHttpFeature.Error.NO_ERROR);

            int responseCode = urlConnection.getResponseCode();

            // The status code is passed on before any body is read, whatever its value.
            mHttpCallback.setResultCode(mRequest.getId(), responseCode);

            // For a code outside 200–206, such as 404, FINISHED is reported with 404 as the error.
            // The error-stream body is still read and delivered, and success stays false, so
            // finally reports FINISHED again with CANT_CONNECT.
            if (!isResponseOk(responseCode)) {
                debugLog("Response code: " + responseCode);
                updateState(LowHttpFeature.State.FINISHED, responseCode);
            }

            // The stream is unzipped only when the server says gzip; Accept-Encoding alone does
            // not guarantee it. getInputStream() throws for 400 and above, whose body is the
            // error stream.
            in = responseCode >= 400 ? urlConnection.getErrorStream() : urlConnection.getInputStream();
            if (in != null && "gzip".equals(urlConnection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }

            if (in != null) {
                // success needs both a complete, uncancelled read and a status from 200 to 206.
                success = readBytes(in) && isResponseOk(responseCode);
            } else {
                debugLog("Http connection stream is NULL!");
            }

        } catch (MalformedURLException e) {
            // Raised by getURL() for an unparsable URL or a missing host, before any connection
            // exists.
            updateState(LowHttpFeature.State.CONNECTING, LowHttpFeature.Error.CANT_CONNECT   );
            e.printStackTrace();
        } catch (SSLException e) {
            // SSLException extends IOException, so this catch must stay before the IOException one
            // to report CERTIFICATE.
            updateState(LowHttpFeature.State.CONNECTING, LowHttpFeature.Error.CERTIFICATE);
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            updateStateError();
        } catch (RequestCancelledException e) {
            // Thrown by callbacks such as setResultCode or onReceive. The state reported in
            // finally depends on mCanceled, not on this exception.
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            // A null pointer, for example from a null host in getURL(), is reported like an I/O
            // failure for the current phase.
            e.printStackTrace();
            updateStateError();
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Cancellation takes precedence: a request cancelled after a full read still reports
            // CANCELED.
            if (mCanceled) {
                updateState(LowHttpFeature.State.CANCELED, LowHttpFeature.Error.NO_ERROR);
            } else {
                updateState(LowHttpFeature.State.FINISHED, success ? LowHttpFeature.Error.NO_ERROR : LowHttpFeature.Error.CANT_CONNECT);
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            // onRequestFinished runs only after the final state is reported and the connection is
            // released.
            if ( mHttpCallback != null )
                mHttpCallback.onRequestFinished(mRequest.getId());

            TrafficCounter.getInstance().update(mRequest.getIxDataModule());
        }
    }

    /**
     * Copies the stream through a 2048-byte buffer and delivers it in one of three ways.
     * Asynchronous binary requests get each chunk through onReceive as it arrives. Asynchronous
     * text requests get all bytes in one onReceive at the end. Synchronous requests keep the bytes
     * as a String in mResponse, with no onReceive. It returns false if cancelled, and the delivery
     * after the loop still runs with what was read.
     */
    private boolean readBytes(InputStream in) throws IOException, RequestCancelledException {
        final boolean isBinaryReceiver = mRequest.isBinaryReceiver();
        final boolean isSynchronous = mRequest.isSynchronous();
        int bytesRead = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] buff = new byte[RECEIVE_BUFF_SIZE];

        // The read happens before mCanceled is checked, so a chunk read just after cancelling is
        // not delivered.
        while ((bytesRead = in.read(buff)) != -1 && !mCanceled) {
            bos.write(buff, 0, bytesRead);
            if (isBinaryReceiver && !isSynchronous) {
                // buff is reused by the next read, so the callback must consume or copy the bytes
                // before returning.
                mHttpCallback.onReceive(mRequest.getId(), buff, bytesRead);
                // Reset after each chunk so streamed data is not also gathered in memory.
                bos.reset();
            }
        }

        if (!isBinaryReceiver && !isSynchronous) {
            byte[] res1 = bos.toByteArray();
            mHttpCallback.onReceive(mRequest.getId(), res1, res1.length);
        }
        if (isSynchronous) {
            byte[] res = bos.toByteArray();
            // Decoded with the platform default charset, even for a synchronous binary receiver.
            mResponse = new String(res);
        }


        return !mCanceled;
    }

    private URL getURL() throws MalformedURLException {
        StringBuilder url = new StringBuilder();

        String host = mRequest.getHost();

        if (!(host.startsWith(HTTP_PREFIX) || host.startsWith(HTTPS_PREFIX))) {
            url.append(HTTPS_PREFIX);
        }

        url.append(host);

        String script = mRequest.getScript();
        if (!TextUtils.isEmpty(script)) {
            // Joins host and script with exactly one slash, dropping the host's trailing slash
            // when the script also starts with one.
            if (url.charAt(url.length() - 1) != SLASH) {
                if (script.charAt(0) == SLASH) {
                    url.append(script);
                } else {
                    url.append(SLASH).append(script);
                }
            } else {
                if (script.charAt(0) == SLASH) {
                    url.deleteCharAt(url.length() - 1);
                }

                url.append(script);
            }
        }

        if (!TextUtils.isEmpty(mParamQuery) && mRequest.getMethod() == METHOD_GET) {
            url.append('?').append(mParamQuery);
        }

        return new URL(url.toString());
    }

    private String getRequestMethod() {
        switch (mRequest.getMethod()) {
            case METHOD_GET:    return "GET";
            case METHOD_POST:   return "POST";
            case METHOD_PUT:    return "PUT";
            default:            return "GET";
        }
    }

    private String getRequest() {
        if (mRequest.getMethod() == METHOD_GET) {
            return "";
        }

        StringBuilder req = new StringBuilder();

        req.append(mParamQuery);

        String body = mRequest.getBody();
        if (!TextUtils.isEmpty(body)) {
            req.append(body);
        }

        return req.toString();
    }

    /**
     * Joins the helper's variables as name=value pairs separated by '&', in list order, with
     * values appended as given and duplicate names kept. An empty list gives an empty string, so
     * getURL() adds no '?'.
     */
    private String getParamQuery() {
        List<HttpRequestHelper.Variable> vars = mRequest.getVariables();

        StringBuilder out = new StringBuilder();
        boolean first = true;
        for (HttpRequestHelper.Variable var : vars) {
            if (first) {
                first = false;
            } else {
                out.append("&");
            }
            out.append(var.name).append("=").append(var.value);
        }

        return out.toString();
    }

    /**
     * Other 2xx codes such as 207, and every 3xx code, count as failures.
     */
    private boolean isResponseOk(int code) {
        return code >= 200 && code <= 206;
    }

    /**
     * Phases appear in the order run() advances through them; they exist only at source level as
     * plain ints.
     */
    @IntDef({Phase.INIT, Phase.CONN_OPEN, Phase.CONNECTED})
    @Retention(RetentionPolicy.SOURCE)
    private @interface Phase {
        int INIT        = 0;
        int CONN_OPEN   = 1;
        int CONNECTED   = 2;
    }

    private void debugLog(String msg) {
        if (mDebug)
            Log.d(LOG_TAG, msg);
    }
}
