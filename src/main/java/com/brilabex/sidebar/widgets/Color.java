package com.brilabex.sidebar.widgets;

import android.util.Log;

/**
 * Class wrapping a color. It holds a RGB color, which is a combination of red, green and blue values.
 */
public class Color {

    public static final Color RED = rgb((byte) 0xFB, (byte) 0x03, (byte) 0x10);
    public static final Color GREEN = rgb((byte) 0x3E, (byte) 0xA4, (byte) 0x13);
    public static final Color BLUE = rgb((byte) 0x00, (byte) 0x00, (byte) 0xFF);
    public static final Color WHITE = rgb((byte) 0xFF, (byte) 0xFF, (byte) 0xFF);
    public static final Color BLACK = rgb((byte) 0x00, (byte) 0x00, (byte) 0x00);
    public static final Color GREY = rgb((byte) 0x80, (byte) 0x80, (byte) 0x80);
    public static final Color ORANGE = rgb((byte) 0xF8, (byte) 0x80, (byte) 0x07);

    public static final Color BACKGROUND = rgb((byte) 16, (byte) 28, (byte) 41);


    private byte mR;
    private byte mG;
    private byte mB;
    private byte mA;

    /**
     * Fields are held as signed bytes, so a channel of 0xFF is stored as -1; getArray and
     * fromArray pass the raw bytes through unchanged.
     */
    private Color(byte r, byte g, byte b, byte a) {
        mR = r;
        mB = b;
        mG = g;
        mA = a;
    }

    /**
     * Function returns Color instance based on red, green and blue values.
     *
     * @param r red value
     * @param g green value
     * @param b blue value
     * @return {@link Color} instance based on red, green and blue values.
     */
    public static Color rgb(byte r, byte g, byte b) {
        // Colors built from RGB values are always fully opaque, with alpha 0xFF.
        return new Color(r, g, b, (byte) 0xFF);
    }


    /**
     * Function returns Color instance based on RGB value.
     *
     * @param value RGB value in "RRGGBB" or "#RRGGBB" format
     * @return {@link Color} or null
     */
    public static Color rgb(String value) {
        // The pattern requires exactly six hex digits with an optional leading '#', so "#fff" or
        // "0x102941" is rejected before any parsing.
        if (value == null || !value.matches("#?[0-9a-fA-F]{6}")) {
            throw new IllegalArgumentException("Parameter must not be null and must be in format #rrggbb or rrggbb, where rrggbb is 000000..ffffff");
        }

        if (value.startsWith("#")) {
            value = value.substring(1);
        }

        try {
            // Each pair of hex digits is one channel, so "#10 1C 29" gives r=16, g=28, b=41, the
            // same as BACKGROUND.
            int r = Integer.parseInt(value.substring(0, 2), 16);
            int g = Integer.parseInt(value.substring(2, 4), 16);
            int b = Integer.parseInt(value.substring(4, 6), 16);
            return new Color((byte) r, (byte) g, (byte) b, (byte) 0xFF);
        } catch (Exception e) {
            Log.e(Color.class.getName(), "Error while parsing RGB value");
            e.printStackTrace();
        }

        return null;
    }

    byte[] getArray() {
        return new byte[]{mR, mG, mB, mA};
    }

    /**
     * The array must hold at least four bytes in R, G, B, A order, or indexing throws.
     */
    static Color fromArray(byte[] temp) {
        byte r = temp[0];
        byte g = temp[1];
        byte b = temp[2];
        byte a = temp[3];
        return new Color(r, g, b, a);
    }
}
