/*
 * Receives a request's body wrapped in a JSON array, or its Volley error.
 */
package com.cyrorix.tablet.front_loader.interfaces;

import com.android.volley.VolleyError;

import org.json.JSONArray;

public interface VolleyCallback {
    void onVolleySuccess(JSONArray result);
    void onVolleyError(VolleyError error);
}
