/*
 * Fills each list row from a cursor's Meter and Name columns, showing the meter value as stored,
 * the name, and the meter value in hex padded to six digits. Every row uses one layout, so one
 * view type is reported.
 */
package com.cyrorix.tablet.front_loader.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.cyrorix.tablet.front_loader.R;

import org.json.JSONArray;

public class TruckNamesListAdapter extends CursorAdapter {
    public Cursor cursor;
    public JSONArray allData;

    public TruckNamesListAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.truck_names_list, parent, false);
    }

    public void bindView(View view, Context context, Cursor cursor) {
        this.cursor = cursor;
        String serialNumber = cursor.getString(
                cursor.getColumnIndexOrThrow("Meter")
        );
        String truckName = cursor.getString(
                cursor.getColumnIndexOrThrow("Name")
        );
        // Meter must hold a decimal integer string; anything else makes getHexID throw
        // NumberFormatException while the row is being bound.
        String hexSerialNumber = "Hex: " + getHexID(serialNumber);
        ((TextView) view.findViewById(R.id.list_license_id_text)).setText(serialNumber);
        ((TextView) view.findViewById(R.id.list_truck_name)).setText(truckName);
        ((TextView) view.findViewById(R.id.list_hex_id_text)).setText(hexSerialNumber);
    }

    /**
     * Paired with getItemViewType returning 0, so the list recycles every row as the same kind.
     */
    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Left-pads with zeros to six hex digits: "255" gives "ff" and then "0000ff". Longer results
     * are kept as they are, and negatives give eight digits, e.g. "-1" gives "ffffffff".
     */
    private String getHexID(String serialNumber) {
        String hexID = Integer.toHexString(Integer.parseInt(serialNumber));
        if(hexID.length() < 6) {
            char[] emptyHex = {'0', '0', '0', '0', '0', '0'};
            int startingIndex = emptyHex.length - hexID.length(); // 6 - len(hexID)
            for(int i = startingIndex; i < emptyHex.length; i++) {
                emptyHex[i] = hexID.charAt(i - startingIndex);
            }

            hexID = new String(emptyHex);
        }

        return hexID;
    }

}
