/*
 * Parses a JSON search result into WayPoint objects and passes them to the subclass's onResult.
 * Well-formed data yields RC_OK. Null, empty or unparsable data, or a missing "input" or "results"
 * key, ends in onResult(null, null, RC_UNKNOWN_ERROR) via onError.
 */
package com.brilabex.sdk.api.callback;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.brilabex.sdk.api.model.WayPoint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface definition callback for searching addresses by query string / name.
 */

public abstract class OnSearchListener extends SdkCallbackBase
{

    /**
     * Callback was successful.
     */
    public static final int RC_OK			    	= 0;

    /**
     * Unknown error has occurred.
     */
	public static final int RC_UNKNOWN_ERROR		= -1;	


	/**
	 * Method called when the search finished. 
	 * @param input Input name for search
	 * @param results Contains suggested address(es) corresponding to the searched string
	 * @param errorCode Error code 
	 */

	public abstract void onResult(@Nullable String input, @Nullable ArrayList<WayPoint> results, int errorCode);


	@Override
	void triggerCallback(String data) 
	{
    	ArrayList<WayPoint> results;
    	String input;

		// This is checked before parsing, so null never reaches the JSONObject constructor, and
		// the log line tells null apart from empty.
		if (TextUtils.isEmpty(data))
        {
            Log.e(OnSearchListener.class.getName(), "Error while triggering callback. Data is " + (data == null ? "null." : "empty."));

            onError();

            return;
        }

        try
        {
            JSONObject jsonObject = new JSONObject(data);

            input = jsonObject.getString("input");

            JSONArray jsonResults = jsonObject.getJSONArray("results");

            int count = jsonResults.length();

            // The array length is only a capacity hint, and skipped entries leave the list
            // shorter.
            results = new ArrayList<> (count);

            // A bad entry, such as one missing "addr", "x" or "y", is skipped with a stack trace
            // instead of failing the whole search. For example, three entries with one lacking "y"
            // give two WayPoints and still report RC_OK.
            for (int i = 0; i < count; i++)
            {
                try
                {
                    JSONObject object = jsonResults.getJSONObject(i);

                    String address = object.getString("addr");
                    int x = object.getInt("x");
                    int y = object.getInt("y");

                    WayPoint wayPoint = new WayPoint(address, x, y);

                    results.add(wayPoint);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            onResult(input, results, RC_OK);
        } catch (JSONException e)
        {
            e.printStackTrace();

            onError();
        }
	}

    private void onError()
    {
        onResult(null, null, RC_UNKNOWN_ERROR);
    }

}
