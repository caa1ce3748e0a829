/*
 * Parcelable base for sidebar widgets: each holds a non-empty tag and an optional listener, and
 * subclasses supply a type ID and their own fields. Writing emits type ID, tag, then subclass
 * fields; CREATOR reads the first two, builds the matching subclass, and lets it read the rest in
 * order.
 */
package com.brilabex.sidebar.widgets;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Parcelable class representing widget
 */
public abstract class Widget implements Parcelable {
    protected static final String LOG_TAG = Widget.class.getName();

    protected String mTag;

    public Widget(String tag) {
        // A tag equal to the empty string is rejected; a whitespace-only tag still passes.
        if (tag == null || tag.compareTo("") == 0) {
            throw new IllegalArgumentException("Parameter 'tag' must not be null or empty");
        }

        mTag = tag;
    }

    /**
     * Returns widget's tag
     *
     * @return widget's tag
     */
    public String getTag() {
        return mTag;
    }

    protected OnSidebarActionListener mListener = null;

    /**
     * Set new listener interface
     *
     * @param listener new listener
     */
    public void setOnSidebarActionListener(OnSidebarActionListener listener) {
        mListener = listener;
    }

    /**
     * Function used to redirect data to listener.
     *
     * @param action action code passed to the listener
     * @param data   additional data passed to the listener
     */
    public void invokeOnSidebarActionCallback(int action, Bundle data) {
        // With no listener set, the action is dropped without error.
        if (mListener != null) {
            mListener.onSidebarAction(this, action, data);
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type ID must come first because CREATOR reads it before anything else to pick the
        // subclass; subclasses call this before writing their own fields.
        dest.writeInt(getTypeId());
        dest.writeString(mTag);
    }

    protected abstract int getTypeId();

    protected abstract void readFromParcel(Parcel parcel);

    /**
     * Example: a ButtonWidget stream starts with 1 and its tag, so case BUTTON builds it and its
     * readFromParcel consumes count, texts, colors and fonts.
     */
    public static final Creator<Widget> CREATOR = new Creator<Widget>() {
        @Override
        public Widget createFromParcel(Parcel source) {
            Widget widget = null;
            int typeId = source.readInt();
            String tag = source.readString();
            switch (typeId) {
                case TypeIds.BUTTON:
                    widget = new ButtonWidget(tag);
                    break;
                case TypeIds.NAVIGATION:
                    widget = new NavigationWidget(tag);
                    break;
                case TypeIds.TEXT:
                    widget = new TextWidget(tag);
                    break;
                case TypeIds.IMAGE:
                    widget = new ImageWidget(tag);
                    break;
                // An unknown ID yields null and leaves the remaining bytes unread.
                default:
                    Log.e(Widget.LOG_TAG, "Error creating widget from parcel: Unknown type id: " + typeId);
                    break;
            }

            if (widget != null) {
                widget.readFromParcel(source);
            }

            return widget;
        }

        @Override
        public Widget[] newArray(int size) {
            return new Widget[size];
        }
    };

}
