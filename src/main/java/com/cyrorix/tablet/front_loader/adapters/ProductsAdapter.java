/*
 * Fills the product list from a database cursor. newView inflates one row layout, and bindView
 * writes the row's "_id" and "Name" columns into its two text views, so the cursor must carry both
 * columns.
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

/**
 * Lists products from a cursor with "_id" and "Name" columns; a tap reads both back from the row.
 */
public class ProductsAdapter extends CursorAdapter {

    public ProductsAdapter(Context context, Cursor cursor) {
        // Flag 0 registers no content observer and does no automatic requery; the list refreshes
        // only when a new cursor is swapped in.
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.products_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.productID)).setText(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
        ((TextView) view.findViewById(R.id.productName)).setText(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
    }
}
