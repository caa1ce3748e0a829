/*
 * Holds one snapshot of four voltage readings, two for the arm and two for the fork, and passes
 * them unchanged to the given Voltage object's updateVoltageOnUiThread on whichever thread runs
 * it.
 */
package com.cyrorix.tablet.front_loader.settings;

public final class VoltageUpdateRunnable implements Runnable {
    private final Voltage voltage;
    private final double vInArm;
    private final double vBatArm;
    private final double vInFork;
    private final double vBatFork;

    public VoltageUpdateRunnable(Voltage voltage, double vInArm, double vBatArm, double vInFork, double vBatFork) {
        this.voltage = voltage;
        this.vInArm = vInArm;
        this.vBatArm = vBatArm;
        this.vInFork = vInFork;
        this.vBatFork = vBatFork;
    }

    public final void run() {
        voltage.updateVoltageOnUiThread(vInArm, vBatArm, vInFork, vBatFork);
    }
}
