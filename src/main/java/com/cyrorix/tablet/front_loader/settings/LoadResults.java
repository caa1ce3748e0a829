/*
 * Mirrors twenty readings from the meter data held by SettingsActivity into the load results
 * screen's text views. Each refresh fetches the activity's byte map once and decodes every reading
 * with IOHelper.threeBytesToInt at a fixed address. It then compares each reading with the last
 * value this object wrote, and only a changed reading triggers updateTextView. The cache fields
 * live as long as this instance, so a new LoadResults writes every view on its first refresh.
 */
package com.cyrorix.tablet.front_loader.settings;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;
import com.cyrorix.tablet.front_loader.services.IOHelper;

import java.util.Map;

public class LoadResults {
    /**
     * These addresses are keys into the meter data map passed to threeBytesToInt. The groups below
     * cover up-sample, up-load, down-load and net readings, each with a raw entry and entries C1
     * to C3.
     */
    private static final int SAMP_UP_RAW_ADDRESS = 250;
    private static final int SAMP_UP_C1_ADDRESS = 256;
    private static final int SAMP_UP_C2_ADDRESS = 262;
    private static final int SAMP_UP_C3_ADDRESS = 269;

    private static final int LOAD_UP_RAW_ADDRESS = 253;
    private static final int LOAD_UP_C1_ADDRESS = 259;
    private static final int LOAD_UP_C2_ADDRESS = 265;
    private static final int LOAD_UP_C3_ADDRESS = 272;

    private static final int LOAD_DN_RAW_ADDRESS = 278;
    private static final int LOAD_DN_C1_ADDRESS = 284;
    private static final int LOAD_DN_C2_ADDRESS = 290;
    private static final int LOAD_DN_C3_ADDRESS = 296;

    private static final int NET_RAW_ADDRESS = 299;
    private static final int NET_C1_ADDRESS = 302;
    private static final int NET_C2_ADDRESS = 305;
    private static final int NET_C3_ADDRESS = 308;

    /**
     * Last value shown for each reading, seeded with Integer.MIN_VALUE so the first refresh writes
     * every view unless a decoded value equals that sentinel. Each field changes only together
     * with its view.
     */
    private int currentSampUpRaw = Integer.MIN_VALUE;
    private int currentSampUpC1 = Integer.MIN_VALUE;
    private int currentSampUpC2 = Integer.MIN_VALUE;
    private int currentSampUpC3 = Integer.MIN_VALUE;

    private int currentLoadUpRaw = Integer.MIN_VALUE;
    private int currentLoadUpC1 = Integer.MIN_VALUE;
    private int currentLoadUpC2 = Integer.MIN_VALUE;
    private int currentLoadUpC3 = Integer.MIN_VALUE;

    /**
     * The down-sample group has no address constants in this class; its reads use literal
     * addresses and SettingsActivity.SAMP_DN_C3_ADDRESS.
     */
    private int currentSampDnRaw = Integer.MIN_VALUE;
    private int currentSampDnC1 = Integer.MIN_VALUE;
    private int currentSampDnC2 = Integer.MIN_VALUE;
    private int currentSampDnC3 = Integer.MIN_VALUE;

    private int currentLoadDnRaw = Integer.MIN_VALUE;
    private int currentLoadDnC1 = Integer.MIN_VALUE;
    private int currentLoadDnC2 = Integer.MIN_VALUE;
    private int currentLoadDnC3 = Integer.MIN_VALUE;

    private int currentNetRaw = Integer.MIN_VALUE;
    private int currentNetC1 = Integer.MIN_VALUE;
    private int currentNetC2 = Integer.MIN_VALUE;
    private int currentNetC3 = Integer.MIN_VALUE;

    /**
     * Supplies the meter data map and performs every view write; this class touches the UI only
     * through it.
     */
    private SettingsActivity settingsActivity;

    public LoadResults(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    /**
     * Lists the button ids belonging to this screen, which here is just the done button.
     */
    public int[] buttonIds = {
            R.id.load_results_done_btn
    };

    /**
     * Reading the map once at the start means all twenty reads in one pass use the same map
     * reference rather than fetching it per value.
     */
    public void updateDataForLoadResults() {
        Map<Integer, Byte> data = settingsActivity.getMeterData();
        int samp_up_raw = IOHelper.threeBytesToInt(SAMP_UP_RAW_ADDRESS, data);
        // For example, if this reads 512 on two refreshes in a row, the second refresh skips
        // updateTextView, so an unchanged value never rewrites its view.
        if (samp_up_raw != currentSampUpRaw) {
            currentSampUpRaw = samp_up_raw;
            // Concatenating with an empty string turns the int into its decimal text, so -7 is
            // shown as "-7".
            settingsActivity.updateTextView(R.id.samp_up_raw, "" + samp_up_raw);
        }

        int samp_up_c1 = IOHelper.threeBytesToInt(SAMP_UP_C1_ADDRESS, data);
        if (samp_up_c1 != currentSampUpC1) {
            currentSampUpC1 = samp_up_c1;
            settingsActivity.updateTextView(R.id.samp_up_c1, "" + samp_up_c1);
        }

        int samp_up_c2 = IOHelper.threeBytesToInt(SAMP_UP_C2_ADDRESS, data);
        if (samp_up_c2 != currentSampUpC2) {
            currentSampUpC2 = samp_up_c2;
            settingsActivity.updateTextView(R.id.samp_up_c2, "" + samp_up_c2);
        }

        int samp_up_c3 = IOHelper.threeBytesToInt(SAMP_UP_C3_ADDRESS, data);
        if (samp_up_c3 != currentSampUpC3) {
            currentSampUpC3 = samp_up_c3;
            settingsActivity.updateTextView(R.id.samp_up_c3, "" + samp_up_c3);
        }

        int load_up_raw = IOHelper.threeBytesToInt(LOAD_UP_RAW_ADDRESS, data);
        if (load_up_raw != currentLoadUpRaw) {
            currentLoadUpRaw = load_up_raw;
            settingsActivity.updateTextView(R.id.load_up_raw, "" + load_up_raw);
        }

        int load_up_c1 = IOHelper.threeBytesToInt(LOAD_UP_C1_ADDRESS, data);
        if (load_up_c1 != currentLoadUpC1) {
            currentLoadUpC1 = load_up_c1;
            settingsActivity.updateTextView(R.id.load_up_c1, "" + load_up_c1);
        }

        int load_up_c2 = IOHelper.threeBytesToInt(LOAD_UP_C2_ADDRESS, data);
        if (load_up_c2 != currentLoadUpC2) {
            currentLoadUpC2 = load_up_c2;
            settingsActivity.updateTextView(R.id.load_up_c2, "" + load_up_c2);
        }

        int load_up_c3 = IOHelper.threeBytesToInt(LOAD_UP_C3_ADDRESS, data);
        if (load_up_c3 != currentLoadUpC3) {
            currentLoadUpC3 = load_up_c3;
            settingsActivity.updateTextView(R.id.load_up_c3, "" + load_up_c3);
        }

        // These three reads take literal addresses rather than class constants, so moving them
        // means editing the numbers in place.
        int samp_dn_raw = IOHelper.threeBytesToInt(275, data);
        if (samp_dn_raw != currentSampDnRaw) {
            currentSampDnRaw = samp_dn_raw;
            settingsActivity.updateTextView(R.id.samp_dn_raw, "" + samp_dn_raw);
        }

        int samp_dn_c1 = IOHelper.threeBytesToInt(281, data);
        if (samp_dn_c1 != currentSampDnC1) {
            currentSampDnC1 = samp_dn_c1;
            settingsActivity.updateTextView(R.id.samp_dn_c1, "" + samp_dn_c1);
        }

        int samp_dn_c2 = IOHelper.threeBytesToInt(287, data);
        if (samp_dn_c2 != currentSampDnC2) {
            currentSampDnC2 = samp_dn_c2;
            settingsActivity.updateTextView(R.id.samp_dn_c2, "" + samp_dn_c2);
        }

        // This address comes from SettingsActivity, so changing the constant there changes what
        // this screen shows.
        int samp_dn_c3 = IOHelper.threeBytesToInt(SettingsActivity.SAMP_DN_C3_ADDRESS, data);
        if (samp_dn_c3 != currentSampDnC3) {
            currentSampDnC3 = samp_dn_c3;
            settingsActivity.updateTextView(R.id.samp_dn_c3, "" + samp_dn_c3);
        }

        int load_dn_raw = IOHelper.threeBytesToInt(LOAD_DN_RAW_ADDRESS, data);
        if (load_dn_raw != currentLoadDnRaw) {
            currentLoadDnRaw = load_dn_raw;
            settingsActivity.updateTextView(R.id.load_dn_raw, "" + load_dn_raw);
        }

        int load_dn_c1 = IOHelper.threeBytesToInt(LOAD_DN_C1_ADDRESS, data);
        if (load_dn_c1 != currentLoadDnC1) {
            currentLoadDnC1 = load_dn_c1;
            settingsActivity.updateTextView(R.id.load_dn_c1, "" + load_dn_c1);
        }

        int load_dn_c2 = IOHelper.threeBytesToInt(LOAD_DN_C2_ADDRESS, data);
        if (load_dn_c2 != currentLoadDnC2) {
            currentLoadDnC2 = load_dn_c2;
            settingsActivity.updateTextView(R.id.load_dn_c2, "" + load_dn_c2);
        }

        int load_dn_c3 = IOHelper.threeBytesToInt(LOAD_DN_C3_ADDRESS, data);
        if (load_dn_c3 != currentLoadDnC3) {
            currentLoadDnC3 = load_dn_c3;
            settingsActivity.updateTextView(R.id.load_dn_c3, "" + load_dn_c3);
        }

        // The net group follows the same compare-then-write pattern as the groups above.
        int net_raw = IOHelper.threeBytesToInt(NET_RAW_ADDRESS, data);
        if (net_raw != currentNetRaw) {
            currentNetRaw = net_raw;
            settingsActivity.updateTextView(R.id.net_raw, "" + net_raw);
        }

        int net_c1 = IOHelper.threeBytesToInt(NET_C1_ADDRESS, data);
        if (net_c1 != currentNetC1) {
            currentNetC1 = net_c1;
            settingsActivity.updateTextView(R.id.net_c1, "" + net_c1);
        }

        int net_c2 = IOHelper.threeBytesToInt(NET_C2_ADDRESS, data);
        if (net_c2 != currentNetC2) {
            currentNetC2 = net_c2;
            settingsActivity.updateTextView(R.id.net_c2, "" + net_c2);
        }

        // Last reading of the pass; the method's only effects are the cache fields and these view
        // writes.
        int net_c3 = IOHelper.threeBytesToInt(NET_C3_ADDRESS, data);
        if (net_c3 != currentNetC3) {
            currentNetC3 = net_c3;
            settingsActivity.updateTextView(R.id.net_c3, "" + net_c3);
        }


    }

}
