/*
 * Names the Messages table. MESSAGE (Msg) and USER_ID (UserId) match Record's values, and TRUCK_ID
 * and CREATED are package-private.
 */
package com.cyrorix.tablet.front_loader.models;

import android.provider.BaseColumns;

public class Message implements BaseColumns {
    public static final String TABLE_NAME = "Messages";
    public static final String _ID = BaseColumns._ID;
    public static final String MESSAGE = "Msg";
    static final String TRUCK_ID = "TruckId";
    static final String CREATED = "Created";
    public static final String USER_ID = "UserId";
}
