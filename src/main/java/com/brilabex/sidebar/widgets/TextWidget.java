package com.brilabex.sidebar.widgets;

import android.os.Parcel;

/**
 * Text widget
 */
public class TextWidget extends Widget {

    /**
     * Action code used in {@link OnSidebarActionListener} when the text is clicked
     */
    public static final int EVENT_CLICKED = 1;


    private String mText = null;

    public TextWidget(String tag) {
        super(tag);
    }

    /**
     * Returns widget's displayed text
     *
     * @return text
     */
    public String getText() {
        return mText;
    }

    /**
     * Set widget's text
     *
     * @param text text to be displayed in widget
     */
    public void setText(String text) {
        mText = text;
    }

    @Override
    protected int getTypeId() {
        return TypeIds.TEXT;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The text is the only field written after the base type id and tag; it may be null.
        super.writeToParcel(dest, flags);
        dest.writeString(mText);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        // Must read exactly what writeToParcel wrote after the base fields.
        mText = source.readString();
    }
}
