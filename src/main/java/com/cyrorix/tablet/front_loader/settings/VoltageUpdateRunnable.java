package com.cyrorix.tablet.front_loader.settings;

/**
 * Carries four voltage readings captured at creation so they can be applied later through Voltage.
 */
public final class VoltageUpdateRunnable implements Runnable {
    private final Voltage voltage;
    private final double value1;
    private final double value2;
    private final double value3;
    private final double value4;

    public VoltageUpdateRunnable(Voltage voltage, double value1, double value2, double value3, double value4) {
        this.voltage = voltage;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
    }

    /**
     * Passes the values to updateVoltageOnUiThread unchanged, in the order they were given.
     */
    public final void run() {
        voltage.updateVoltageOnUiThread(value1, value2, value3, value4);
    }
}
