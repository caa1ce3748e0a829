package com.brilabex.sidebar.widgets;

/**
 * Holder for type IDs used internally to identify specific widgets.
 */
class TypeIds {
    /**
     * These values are written first in every parcel and drive Widget.CREATOR, so changing one
     * breaks reading of parcels written with the old value.
     */
    static final int BUTTON = 1;
    static final int NAVIGATION = 2;
    static final int TEXT = 3;
    static final int IMAGE = 4;

    private TypeIds() {
    }
}
