package com.brilabex.aura;

import android.media.AudioManager;

/**
 * Numbered constants of the project build; BrilabexProject fills them. Slot 10 is the data
 * directory name, slot 20 the default audio stream.
 */
public class ProjectsConsts {
	/**
	 * A slot outside 0 to 31 throws ArrayIndexOutOfBoundsException.
	 */
	private static final int SLOTS = 32;
	private static final boolean[] sBooleans = new boolean[SLOTS];
	private static final String[] sStrings = new String[SLOTS];
	private static final int[] sInts = new int[SLOTS];

	static {
		// There is no setter for ints, so getInt returns this for slot 20 and 0 for every other
		// slot.
		sInts[20] = AudioManager.STREAM_MUSIC;
		new BrilabexProject().setConsts();
	}

	public static boolean getBoolean(int slot) { return sBooleans[slot]; }
	public static void setBoolean(int slot, boolean value) { sBooleans[slot] = value; }
	public static String getString(int slot) { return sStrings[slot]; }
	public static void setString(int slot, String value) { sStrings[slot] = value; }
	public static int getInt(int slot) { return sInts[slot]; }
}
