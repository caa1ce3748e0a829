package com.cyrorix.tablet.front_loader.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.LandingActivity;

/**
 * Lists drivers from a cursor with "_id" and "Username" columns; each row has a delete button that
 * asks before removing.
 */
public class DriverNamesAdapter extends CursorAdapter {

    public Cursor cursor;
    private LandingActivity landingActivity;

    public DriverNamesAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    /**
     * Must be called before any delete button is tapped; the click listener reads this field
     * without a null check.
     */
    public void initLoginActivity(LandingActivity activity) {
        this.landingActivity = activity;
    }

    @Override
    /// The newView method is used to inflate a new view and return it, you don't bind any data to the view at this point.
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.drivers_list_item, parent, false);
    }

    @Override
    /// The bindView method is used to bind all data to a given view such as setting the text on a TextView.
    public void bindView(View view, Context context, Cursor cursor) {
        this.cursor = cursor;
        final String driverName = cursor.getString(cursor.getColumnIndexOrThrow("Username"));
        TextView tvName = (TextView) view.findViewById(R.id.driverName);
        tvName.setText(driverName);

        // The id is read into a final local, so each row's delete listener captures the id of that
        // row even though the view and cursor are reused.
        final String driverID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        TextView tvID = (TextView) view.findViewById(R.id.driverID);
        tvID.setText(driverID);

        // remember the driver and ask for confirmation before deleting
        view.findViewById(R.id.delete).setOnClickListener((v) -> {
            LandingActivity activity = this.landingActivity;
            // The id is stored on the activity first, so it is already set when the
            // "delete-driver" answer to the question comes back.
            activity.driverIDToDelete = driverID;
            activity.dialogUtil.showAlertQuestion(
                    "DELETE " + driverName + "?",
                    "Yes",
                    "No",
                    "delete-driver");
        });
    }
}
