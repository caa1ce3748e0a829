/*
 * Declares a navigation widget that keeps no state beyond the tag and type ID parcelled by the
 * base class, so it reads nothing back.
 */
package com.brilabex.sidebar.widgets;

import android.os.Parcel;

/**
 * Widget that shows navigation
 */
public class NavigationWidget extends Widget {

    public NavigationWidget(String tag) {
        super(tag);
    }

    @Override
    protected int getTypeId() {
        return TypeIds.NAVIGATION;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    protected void readFromParcel(Parcel source) {
    }
}
