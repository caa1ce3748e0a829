package com.cyrorix.tablet.front_loader.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrorix.tablet.front_loader.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeterListAdapter extends CursorAdapter {

    public Cursor cursor;
    private JSONArray currentMeterData;

    public MeterListAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    public void setCurrentMeterData(JSONArray array) {
        this.currentMeterData = array;
    }

    @Override
    /// The newView method is used to inflate a new view and return it, you don't bind any data to the view at this point.
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.meter_list_item, parent, false);
    }

    @Override
    /// The bindView method is used to bind all data to a given view such as setting the text on a TextView.
    public void bindView(View view, Context context, Cursor cursor) {
        try {
            this.cursor = cursor;

            String serialNumber;
            String appName = "";
            String serialHex;

            // Get serial number from Bluetooth name or from the stored serial number
            String BTName = cursor.getString(cursor.getColumnIndexOrThrow("meterBTName"));

            // A Bluetooth name holding "x" carries the serial as hex after the first "x", e.g.
            // "...x00A1B2" gives 41394; otherwise the stored decimal serial is converted to hex
            // instead.
            if (BTName.contains("x")) {
                serialHex = BTName.split("x")[1];
                serialNumber = "" + Integer.parseInt(serialHex.trim(), 16);
            } else {
                serialNumber = cursor.getString(cursor.getColumnIndexOrThrow("meterSerialNumber"));
                serialHex = getHexID(serialNumber);
            }

            // setCurrentMeterData must be called before rows bind; a null array throws here and
            // the row is left unfilled. If several entries match, the last one wins.
            for (int i = 0; i < currentMeterData.length(); i++) {
                JSONObject obj = (JSONObject) currentMeterData.get(i);
                String temp = obj.get("Meter").toString();
                if (temp.equals(serialNumber)) {
                    appName = obj.get("Name").toString();
                }
            }

            // With no matching entry, the row falls back to showing the Bluetooth name.
            if (appName.equals("")) {
                appName = BTName;
            }

            String address = cursor.getString(cursor.getColumnIndexOrThrow("meterAddress"));
            String strength = cursor.getString(cursor.getColumnIndexOrThrow("meterStrength"));

            // View properties
            // Meter name
            TextView textView = (TextView) view.findViewById(R.id.meterName);
            textView.setText(appName);

            // Desc
            textView = (TextView) view.findViewById(R.id.meterAddress);
            textView.setText(address + " (SN: " + serialNumber + ", Hex: " + serialHex + ")");

            // BT name
            textView = (TextView) view.findViewById(R.id.meterBTName);
            textView.setText(BTName);

            // Strength must be a whole-number string; a non-numeric value throws and the icon is
            // not set.
            setIconsForItems(Integer.parseInt(strength), view);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the signal strength icon for the meter
     */
    private void setIconsForItems(int strength, View view) {
        ImageView imageView = (ImageView) view.findViewById(R.id.strengthIcon);
        // Thresholds are in dBm, higher is stronger: -45 gives 4 bars, -65 gives 2, -80 or lower
        // gives 0.
        if (strength > -50) {
            imageView.setImageResource(R.drawable.bluetooth_strength_4);
        } else if (strength > -60) {
            imageView.setImageResource(R.drawable.bluetooth_strength_3);
        } else if (strength > -70) {
            imageView.setImageResource(R.drawable.bluetooth_strength_2);
        } else if (strength > -80) {
            imageView.setImageResource(R.drawable.bluetooth_strength_1);
        } else {
            imageView.setImageResource(R.drawable.bluetooth_strength_0);
        }
    }
    
    /**
     * Transform a serial number into hex, left-padded with zeros to six digits
     */
    private String getHexID(String number) {
        // Throws NumberFormatException on non-decimal input. Example: 4660 becomes "1234", padded
        // to "001234"; values needing more than six digits are returned unpadded.
        String temp = Integer.toHexString(Integer.parseInt(number));
        if (temp.length() < 6) {
            char[] zeros = {'0', '0', '0', '0', '0', '0'};
            int counter = zeros.length - temp.length();
            for (int i = counter; i < zeros.length; i++) {
                zeros[i] = temp.charAt(i - counter);
            }
            return new String(zeros);
        }
        return temp;
    }
}
