package com.brilabex.sidebar.widgets;

/**
 * Class holding available fonts
 */
public class Font {

    /**
     * Constant representing Arial font
     */
    public static final int ARIAL = 0;

    /**
     * Constant representing special font
     */
    public static final int SPECIAL = 1;

    /**
     * Not instantiable; this class only holds constants.
     */
    private Font() {
    }
}
