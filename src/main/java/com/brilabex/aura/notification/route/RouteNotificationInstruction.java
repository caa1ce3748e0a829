/*
 * Holds the latest route instruction (a command code, a roundabout exit number, a text and a
 * distance) in one shared object, records whether the most recent update altered any of it, and
 * turns the command code into a drawable resource id. A caller passes fresh values to get, which
 * overwrites only the fields that differ and sets the changed flag. The caller then reads
 * isChanged and getCommandDrawable on the returned object. Every call mutates and returns the same
 * static instance, so a reference kept from an earlier call also shows the newest values.
 */
package com.brilabex.aura.notification.route;

import android.support.annotation.DrawableRes;

import com.brilabex.aura.R;

public class RouteNotificationInstruction {

	/**
	 * Created eagerly with command and rbExit at 0 and both strings null. The first get therefore
	 * always reports a change: for example, "Turn left".equals(null) is false, so text counts as
	 * new even when the command passed is also 0.
	 */
	private static final RouteNotificationInstruction INSTANCE = new RouteNotificationInstruction();

	/**
	 * Both start at 0, and command 0 maps to a keep-right arrow. An initial instruction with
	 * command 0 is flagged as changed only through its text or distance, not through the command
	 * comparison.
	 */
	private int command, rbExit;
	/**
	 * Written by get, but public. Assigning them directly bypasses the comparison in get, so
	 * isChanged would not reflect that edit.
	 */
	public String text, distance;
	/**
	 * Describes only the latest get call, never an accumulation across calls.
	 */
	private boolean changed;

	private RouteNotificationInstruction() {}

	/**
	 * newText and newDistance must be non-null, because equals is called on them and a null
	 * argument throws NullPointerException. The stored fields may be null, which only happens
	 * before the first call. Each field is compared separately, so any single difference is enough
	 * to report a change.
	 */
	public static RouteNotificationInstruction get(int newCommand, int newRbExit, String newText, String newDistance) {
		// Cleared first so that a change seen on an earlier call does not carry over. Without this
		// reset, an identical repeated update would still report a change.
		INSTANCE.changed = false;
		if (newCommand != INSTANCE.command) {
			INSTANCE.changed = true;
			INSTANCE.command = newCommand;
		}
		if (newRbExit != INSTANCE.rbExit) {
			INSTANCE.changed = true;
			INSTANCE.rbExit = newRbExit;
		}
		// Compared with equals rather than ==, so an equal string built anew on each update does
		// not count as a change. For example, calling twice with "200 m" sets changed only the
		// first time.
		if (!newText.equals(INSTANCE.text)) {
			INSTANCE.changed = true;
			INSTANCE.text = newText;
		}
		if (!newDistance.equals(INSTANCE.distance)) {
			INSTANCE.changed = true;
			INSTANCE.distance = newDistance;
		}
		return INSTANCE;
	}

	/**
	 * Reads the stored command and returns 0 when no arrow applies, so callers should treat 0 as
	 * "no icon". Even codes 0 to 14 alternate right and left at widening angles. Codes 16 and 42
	 * share the straight arrow, and 19 and 20 share the finish flag. Codes 21, 22, 31 and anything
	 * above 45 or negative fall to the default.
	 */
	@DrawableRes
	public int getCommandDrawable() {
		int cmd = command;
		switch (cmd) {
			case 0:
				return R.drawable.direction_right_keep;
			case 2:
				return R.drawable.direction_left_keep;
			case 4:
				return R.drawable.direction_right_45;
			case 6:
				return R.drawable.direction_left_45;
			case 8:
				return R.drawable.direction_right_90;
			case 10:
				return R.drawable.direction_left_90;
			case 12:
				return R.drawable.direction_right_135;
			case 14:
				return R.drawable.direction_left_135;
			case 16:
				return R.drawable.direction_straight;
			case 17:
				return R.drawable.direction_right_180;
			case 18:
				return R.drawable.direction_left_180;
			case 19:
			case 20:
				return R.drawable.direction_finish;
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
				// Roundabout codes need the exit number as well as the command, so rbExit from the
				// same get call is passed along. For example, command 24 with rbExit 0 yields 0,
				// not a generic roundabout arrow.
				return getRbCommandDrawable(cmd, rbExit);
			case 40:
				return R.drawable.direction_ferry;
			case 41:
				return R.drawable.direction_border_crossing;
			case 42:
				return R.drawable.direction_straight;
			case 43:
				return R.drawable.direction_exit_right;
			case 44:
				return R.drawable.direction_exit_left;
			case 45:
				return R.drawable.direction_highway;
			default:
				return 0;
		}
	}

	// Roundabout arrow for the given command and exit number (1-8), 0 if none matches.
	private int getRbCommandDrawable(int cmd, int rbExit) {
		// Codes 23 to 30 pick the plain family at 45, 90 up to 360 degrees, rising by 45 per code.
		// Codes 32 to 39 pick the uk family in the reverse order, from 360 down to 45. For
		// example, cmd 25 with exit 3 gives direction_round_135_3, and cmd 34 with exit 2 gives
		// direction_round_uk_270_2.
		switch (cmd) {
			case 23:
				switch (rbExit) {
					case 1:
						return R.drawable.direction_round_45_1;
					case 2:
						return R.drawable.direction_round_45_2;
					case 3:
						return R.drawable.direction_round_45_3;
					case 4:
						return R.drawable.direction_round_45_4;
					case 5:
						return R.drawable.direction_round_45_5;
					case 6:
						return R.drawable.direction_round_45_6;
					case 7:
						return R.drawable.direction_round_45_7;
					case 8:
						return R.drawable.direction_round_45_8;
				}
				// Each break leaves the outer switch when the exit is outside 1 to 8, so control
				// reaches the shared return 0 below instead of falling into the next command's
				// table.
				break;
			case 24:
				switch (rbExit) {
					case 1:
						return R.drawable.direction_round_90_1;
					case 2:
						return R.drawable.direction_round_90_2;
					case 3:
						return R.drawable.direction_round_90_3;
					case 4:
						return R.drawable.direction_round_90_4;
					case 5:
						return R.drawable.direction_round_90_5;
					case 6:
						return R.drawable.direction_round_90_6;
					case 7:
						return R.drawable.direction_round_90_7;
					case 8:
						return R.drawable.direction_round_90_8;
				}
				break;
			case 25:
				switch (rbExit) {
					case 1:
						return R.drawable.direction_round_135_1;
					case 2:
						return R.drawable.direction_round_135_2;
					case 3:
						return R.drawable.direction_round_135_3;
					case 4:
						return R.drawable.direction_round_135_4;
					case 5:
						return R.drawable.direction_round_135_5;
					case 6:
						return R.drawable.direction_round_135_6;
					case 7:
						return R.drawable.direction_round_135_7;
					case 8:
						return R.drawable.direction_round_135_8;
				}
				break;
			case 26:
				switch (rbExit) {
					case 1:
						return R.drawable.direction_round_180_1;
					case 2:
						return R.drawable.direction_round_180_2;
					case 3:
						return R.drawable.direction_round_180_3;
					case 4:
						return R.drawable.direction_round_180_4;
					case 5:
						return R.drawable.direction_round_180_5;
					case 6:
						return R.drawable.direction_round_180_6;
					case 7:
						return R.drawable.direction_round_180_7;
					case 8:
						return R.drawable.direction_round_180_8;
				}
				break;
			case 27:
				switch (rbExit) {
					case 1:
						return R.drawable.direction_round_225_1;
					case 2:
						return R.drawable.direction_round_225_2;
					case 3:
						return R.drawable.direction_round_225_3;
					case 4:
						return R.drawable.direction_round_225_4;
					case 5:
						return R.drawable.direction_round_225_5;
					case 6:
						return R.drawable.direction_round_225_6;
					case 7:
						return R.drawable.direction_round_225_7;
					case 8:
						return R.drawable.direction_round_225_8;
				}
				break;
			case 28:
				switch (rbExit) {
					case 1:
						return R.drawable.direction_round_270_1;
					case 2:
						return R.drawable.direction_round_270_2;
					case 3:
						return R.drawable.direction_round_270_3;
					case 4:
						return R.drawable.direction_round_270_4;
					case 5:
						return R.drawable.direction_round_270_5;
					case 6:
						return R.drawable.direction_round_270_6;
					case 7:
						return R.drawable.direction_round_270_7;
					case 8:
						return R.drawable.direction_round_270_8;
				}
				break;
			case 29:
				switch (rbExit) {
					case 1:
						return R.drawable.direction_round_315_1;
					case 2:
						return R.drawable.direction_round_315_2;
					case 3:
						return R.drawable.direction_round_315_3;
					case 4:
						return R.drawable.direction_round_315_4;
					case 5:
						return R.drawable.direction_round_315_5;
					case 6:
						return R.drawable.direction_round_315_6;
					case 7:
						return R.drawable.direction_round_315_7;
					case 8:
						return R.drawable.direction_round_315_8;
				}
				break;
			case 30:
				switch (rbExit) {
					case 1:
						return R.drawable.direction_round_360_1;
					case 2:
						return R.drawable.direction_round_360_2;
					case 3:
						return R.drawable.direction_round_360_3;
					case 4:
						return R.drawable.direction_round_360_4;
					case 5:
						return R.drawable.direction_round_360_5;
					case 6:
						return R.drawable.direction_round_360_6;
					case 7:
						return R.drawable.direction_round_360_7;
					case 8:
						return R.drawable.direction_round_360_8;
				}
				break;
			case 32:
				switch (rbExit) {
					case 1:
						return R.drawable.direction_round_uk_360_1;
					case 2:
						return R.drawable.direction_round_uk_360_2;
					case 3:
						return R.drawable.direction_round_uk_360_3;
					case 4:
						return R.drawable.direction_round_uk_360_4;
					case 5:
						return R.drawable.direction_round_uk_360_5;
					case 6:
						return R.drawable.direction_round_uk_360_6;
					case 7:
						return R.drawable.direction_round_uk_360_7;
					case 8:
						return R.drawable.direction_round_uk_360_8;
				}
				break;
			case 33:
				switch (rbExit) {
					case 1:
						return R.drawable.direction_round_uk_315_1;
					case 2:
						return R.drawable.direction_round_uk_315_2;
					case 3:
						return R.drawable.direction_round_uk_315_3;
					case 4:
						return R.drawable.direction_round_uk_315_4;
					case 5:
						return R.drawable.direction_round_uk_315_5;
					case 6:
						return R.drawable.direction_round_uk_315_6;
					case 7:
						return R.drawable.direction_round_uk_315_7;
					case 8:
						return R.drawable.direction_round_uk_315_8;
				}
				break;
			case 34:
				switch (rbExit) {
					case 1:
						return R.drawable.direction_round_uk_270_1;
					case 2:
						return R.drawable.direction_round_uk_270_2;
					case 3:
						return R.drawable.direction_round_uk_270_3;
					case 4:
						return R.drawable.direction_round_uk_270_4;
					case 5:
						return R.drawable.direction_round_uk_270_5;
					case 6:
						return R.drawable.direction_round_uk_270_6;
					case 7:
						return R.drawable.direction_round_uk_270_7;
					case 8:
						return R.drawable.direction_round_uk_270_8;
				}
				break;
			case 35:
				switch (rbExit) {
					case 1:
						return R.drawable.direction_round_uk_225_1;
					case 2:
						return R.drawable.direction_round_uk_225_2;
					case 3:
						return R.drawable.direction_round_uk_225_3;
					case 4:
						return R.drawable.direction_round_uk_225_4;
					case 5:
						return R.drawable.direction_round_uk_225_5;
					case 6:
						return R.drawable.direction_round_uk_225_6;
					case 7:
						return R.drawable.direction_round_uk_225_7;
					case 8:
						return R.drawable.direction_round_uk_225_8;
				}
				break;
			case 36:
				switch (rbExit) {
					case 1:
						return R.drawable.direction_round_uk_180_1;
					case 2:
						return R.drawable.direction_round_uk_180_2;
					case 3:
						return R.drawable.direction_round_uk_180_3;
					case 4:
						return R.drawable.direction_round_uk_180_4;
					case 5:
						return R.drawable.direction_round_uk_180_5;
					case 6:
						return R.drawable.direction_round_uk_180_6;
					case 7:
						return R.drawable.direction_round_uk_180_7;
					case 8:
						return R.drawable.direction_round_uk_180_8;
				}
				break;
			case 37:
				switch (rbExit) {
					case 1:
						return R.drawable.direction_round_uk_135_1;
					case 2:
						return R.drawable.direction_round_uk_135_2;
					case 3:
						return R.drawable.direction_round_uk_135_3;
					case 4:
						return R.drawable.direction_round_uk_135_4;
					case 5:
						return R.drawable.direction_round_uk_135_5;
					case 6:
						return R.drawable.direction_round_uk_135_6;
					case 7:
						return R.drawable.direction_round_uk_135_7;
					case 8:
						return R.drawable.direction_round_uk_135_8;
				}
				break;
			case 38:
				switch (rbExit) {
					case 1:
						return R.drawable.direction_round_uk_90_1;
					case 2:
						return R.drawable.direction_round_uk_90_2;
					case 3:
						return R.drawable.direction_round_uk_90_3;
					case 4:
						return R.drawable.direction_round_uk_90_4;
					case 5:
						return R.drawable.direction_round_uk_90_5;
					case 6:
						return R.drawable.direction_round_uk_90_6;
					case 7:
						return R.drawable.direction_round_uk_90_7;
					case 8:
						return R.drawable.direction_round_uk_90_8;
				}
				break;
			case 39:
				switch (rbExit) {
					case 1:
						return R.drawable.direction_round_uk_45_1;
					case 2:
						return R.drawable.direction_round_uk_45_2;
					case 3:
						return R.drawable.direction_round_uk_45_3;
					case 4:
						return R.drawable.direction_round_uk_45_4;
					case 5:
						return R.drawable.direction_round_uk_45_5;
					case 6:
						return R.drawable.direction_round_uk_45_6;
					case 7:
						return R.drawable.direction_round_uk_45_7;
					case 8:
						return R.drawable.direction_round_uk_45_8;
				}
				break;
		}
		// getCommandDrawable calls this only with codes that have a case here. So, on that path, a
		// 0 here comes from an exit number outside 1 to 8.
		return 0;
	}

	/**
	 * Meaningful only after get and before the next get, since each get call resets the flag. A
	 * caller can use it to skip rebuilding the notification when the instruction is unchanged.
	 */
	public boolean isChanged() {
		return changed;
	}
}
