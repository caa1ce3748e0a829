package com.brilabex.sidebar.widgets;

import android.os.Parcel;

/**
 * Class represents button widget
 */
public class ButtonWidget extends Widget {

    /**
     * ID used to identify the first button
     */
    public static final int BUTTON_1 = 0;

    /**
     * ID used to identify the second button
     */
    public static final int BUTTON_2 = 1;

    /**
     * Action code used in {@link OnSidebarActionListener} when the first button is clicked
     */
    public static final int EVENT_BUTTON_1_CLICKED = 1;

    /**
     * Action code used in {@link OnSidebarActionListener} when the second button is clicked
     */
    public static final int EVENT_BUTTON_2_CLICKED = 2;

    /**
     * Defaults give a single grey button with white Arial text and no label; text fields may stay
     * null, since Parcel writes and reads null strings.
     */
    private int mCount = 1;

    private String mText1 = null;
    private String mText2 = null;

    private Color mBgColor1 = Color.GREY;
    private Color mBgColor2 = Color.GREY;

    private Color mTextColor1 = Color.WHITE;
    private Color mTextColor2 = Color.WHITE;

    private int mFont1 = Font.ARIAL;
    private int mFont2 = Font.ARIAL;

    public ButtonWidget(String tag) {
        super(tag);
    }

    @Override
    protected int getTypeId() {
        return TypeIds.BUTTON;
    }

    /**
     * @return number of buttons this widget shows (1 or 2)
     */
    public int getCount() {
        return mCount;
    }

    /**
     * Set number of buttons this widget will show
     *
     * @param count valid values are 1 and 2
     */
    public void setCount(int count) {
        // Only 1 and 2 are accepted, so getCount always returns one of them and the value written
        // to the parcel stays in that range unless the parcel is altered.
        if (count != 1 && count != 2) {
            throw new IllegalArgumentException("Only 1 and 2 is allowed.");
        }
        mCount = count;
    }

    /**
     * Return text displayed on button with ID buttonId
     *
     * @param buttonId which button to return text for
     * @return text displayed on button with ID buttonId
     */
    public String getText(int buttonId) {
        switch (buttonId) {
            case BUTTON_1:
                return mText1;
            case BUTTON_2:
                return mText2;
            default:
                throw new IllegalArgumentException("buttonId must be BUTTON_1 or BUTTON_2");
        }
    }

    /**
     * Set text for button with ID buttonId
     *
     * @param buttonId which button should have text set
     * @param text     text to be set
     */
    public void setText(int buttonId, String text) {
        // Only BUTTON_1 (0) and BUTTON_2 (1) are valid ids; any other value throws even when
        // getCount is 1.
        switch (buttonId) {
            case BUTTON_1:
                mText1 = text;
                break;
            case BUTTON_2:
                mText2 = text;
                break;
            default:
                throw new IllegalArgumentException("buttonId must be BUTTON_1 or BUTTON_2");
        }
    }

    /**
     * Return background color of button with ID buttonId
     *
     * @param buttonId which button to return background color
     * @return background color of button with ID buttonId
     */
    public Color getBgColor(int buttonId) {
        switch (buttonId) {
            case BUTTON_1:
                return mBgColor1;
            case BUTTON_2:
                return mBgColor2;
            default:
                throw new IllegalArgumentException("buttonId must be BUTTON_1 or BUTTON_2");
        }
    }

    /**
     * Set background color of button with ID buttonId
     *
     * @param buttonId which button to set background color
     * @param bgColor  background color
     */
    public void setBgColor(int buttonId, Color bgColor) {
        // Colors are rejected when null because writeToParcel calls getArray on every color field
        // and would fail on a null one.
        if (bgColor == null) {
            throw new IllegalArgumentException("bgColor must not be null");
        }

        switch (buttonId) {
            case BUTTON_1:
                mBgColor1 = bgColor;
                break;
            case BUTTON_2:
                mBgColor2 = bgColor;
                break;
            default:
                throw new IllegalArgumentException("buttonId must be BUTTON_1 or BUTTON_2");
        }
    }

    /**
     * Return font of button with ID buttonId
     *
     * @param buttonId which button to return font
     * @return font of button with ID buttonId
     */
    public int getFont(int buttonId) {
        switch (buttonId) {
            case BUTTON_1:
                return mFont1;
            case BUTTON_2:
                return mFont2;
            default:
                throw new IllegalArgumentException("buttonId must be BUTTON_1 or BUTTON_2");
        }
    }

    /**
     * Set font of button with ID buttonId
     *
     * @param buttonId which button to set font
     * @param font     font
     */
    public void setFont(int buttonId, int font) {
        // The font is stored without checking it against the Font constants.
        switch (buttonId) {
            case BUTTON_1:
                mFont1 = font;
                break;
            case BUTTON_2:
                mFont2 = font;
                break;
            default:
                throw new IllegalArgumentException("buttonId must be BUTTON_1 or BUTTON_2");
        }
    }

    /**
     * Return text color of button with ID buttonId
     *
     * @param buttonId which button to return text color
     * @return text color of button with ID buttonId
     */
    public Color getTextColor(int buttonId) {
        switch (buttonId) {
            case BUTTON_1:
                return mTextColor1;
            case BUTTON_2:
                return mTextColor2;
            default:
                throw new IllegalArgumentException("buttonId must be BUTTON_1 or BUTTON_2");
        }
    }

    /**
     * Set text color of button with ID buttonId
     *
     * @param buttonId  which button to set text color
     * @param textColor text color
     */
    public void setTextColor(int buttonId, Color textColor) {
        if (textColor == null) {
            throw new IllegalArgumentException("textColor must not be null");
        }

        switch (buttonId) {
            case BUTTON_1:
                mTextColor1 = textColor;
                break;
            case BUTTON_2:
                mTextColor2 = textColor;
                break;
            default:
                throw new IllegalArgumentException("buttonId must be BUTTON_1 or BUTTON_2");
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Field order here must match readFromParcel exactly; the parcel carries no field names,
        // so any reordering or added field must be mirrored on both sides.
        dest.writeInt(mCount);
        dest.writeString(mText1);
        dest.writeString(mText2);
        // Each color is written as a four-byte array in R, G, B, A order from Color.getArray,
        // which is why readFromParcel reads into a four-byte buffer.
        dest.writeByteArray(mBgColor1.getArray());
        dest.writeByteArray(mBgColor2.getArray());
        dest.writeByteArray(mTextColor1.getArray());
        dest.writeByteArray(mTextColor2.getArray());
        dest.writeInt(mFont1);
        dest.writeInt(mFont2);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        // The type id and tag were already consumed by Widget.CREATOR before this runs, so reading
        // starts at mCount, the first field this class wrote.
        mCount = source.readInt();
        mText1 = source.readString();
        mText2 = source.readString();

        // One buffer is reused for all four colors; this only holds because Color.fromArray copies
        // the four bytes out into fields instead of keeping the array.
        byte[] temp = new byte[4];
        source.readByteArray(temp);
        mBgColor1 = Color.fromArray(temp);
        source.readByteArray(temp);
        mBgColor2 = Color.fromArray(temp);
        source.readByteArray(temp);
        mTextColor1 = Color.fromArray(temp);
        source.readByteArray(temp);
        mTextColor2 = Color.fromArray(temp);

        mFont1 = source.readInt();
        mFont2 = source.readInt();
    }
}
