package com.brilabex.sidebar.widgets;

import android.os.Parcel;

/**
 * Widget showing image
 */
public class ImageWidget extends Widget {

    /**
     * Special width or height value for {@link ImageWidget#setSize(int, int)}: fit the image
     */
    public static final int SIZE_FIT = -1;

    /**
     * Special width or height value for {@link ImageWidget#setSize(int, int)}: use the default size
     */
    public static final int SIZE_DEFAULT = -2;


    /**
     * Action code used in {@link OnSidebarActionListener} when the image is clicked
     */
    public static final int EVENT_IMAGE_CLICKED = 1;

    /**
     * The path defaults to null and is written to the parcel as is.
     */
    private String mPath;
    private int mX = 0;
    private int mY = 0;
    /**
     * Width and height default to SIZE_DEFAULT (-2); SIZE_FIT (-1) is the other special value, and
     * any other value is stored without checks.
     */
    private int mWidth = SIZE_DEFAULT;
    private int mHeight = SIZE_DEFAULT;

    public ImageWidget(String tag) {
        super(tag);
    }

    @Override
    protected int getTypeId() {
        return TypeIds.IMAGE;
    }

    /**
     * Set path to image that should be displayed
     *
     * @param path path to image
     */
    public void setPath(String path) {
        mPath = path;
    }

    /**
     * Set size to which image should be scaled
     *
     * @param width  image's new width
     * @param height image's new height
     */
    public void setSize(int width, int height) {
        // Neither dimension is validated, so negative values other than the two special ones are
        // passed through unchanged.
        mWidth = width;
        mHeight = height;
    }

    /**
     * Set image's position on Sidebar.
     *
     * @param x new x position
     * @param y new y position
     */
    public void setPosition(int x, int y) {
        mX = x;
        mY = y;
    }

    /**
     * set image's position on Sidebar and its size
     * @param x new x position
     * @param y new y position
     * @param width image's new width
     * @param height image's new height
     */
    public void setRect(int x, int y, int width, int height) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    /**
     * Returns path to image
     *
     * @return path to image
     */
    public String getPath() {
        return mPath;
    }

    /**
     * Returns x position
     *
     * @return x position
     */
    public int getLeft() {
        return mX;
    }

    /**
     * Returns y position
     *
     * @return y position
     */
    public int getTop() {
        return mY;
    }

    /**
     * Returns image's width
     *
     * @return width
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Returns image's height
     *
     * @return height
     */
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order here (path, x, y, width, height) must match readFromParcel exactly.
        dest.writeString(mPath);
        dest.writeInt(mX);
        dest.writeInt(mY);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        // Type id and tag are consumed by Widget.CREATOR before this method runs.
        mPath = source.readString();
        mX = source.readInt();
        mY = source.readInt();
        mWidth = source.readInt();
        mHeight = source.readInt();
    }
}
