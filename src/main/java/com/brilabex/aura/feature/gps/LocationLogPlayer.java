/*
 * Plays a text log of positions on its own thread. start() checks the file and starts the thread,
 * and run() reads line by line, stamps each Location with the current time, passes it to
 * LocationService.deliver and sleeps. stop() clears mThread and interrupts, which ends the loop at
 * the next check or sleep.
 */
package com.brilabex.aura.feature.gps;

import android.location.Location;

import com.brilabex.aura.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Replays a location log to the engine, one position every msPerLoc milliseconds. Each line holds
 * "latitude,longitude" and may go on with ",speed,bearing"; a relative name is taken from the data
 * directory.
 */
class LocationLogPlayer implements Runnable {
	private final File mFile;
	private final int mMsPerLoc;
	/**
	 * Volatile so that the reader thread sees stop() clearing it; null ends the loop.
	 */
	private volatile Thread mThread;

	LocationLogPlayer(String file, int msPerLoc) {
		File f = new File(file);
		mFile = f.isAbsolute() ? f : new File(Utils.getBrilabexDirPath(), file);
		mMsPerLoc = msPerLoc;
	}

	boolean start() {
		if (!mFile.isFile())
			return false;
		mThread = new Thread(this, "LocationLogPlayer");
		mThread.start();
		return true;
	}

	void stop() {
		Thread t = mThread;
		mThread = null;
		if (t != null)
			t.interrupt();
	}

	@Override
	public void run() {
		try (BufferedReader reader = new BufferedReader(new FileReader(mFile))) {
			String line;
			while (mThread != null && (line = reader.readLine()) != null) {
				// Example: "52.1,4.3,12.5" gives latitude 52.1, longitude 4.3 and speed 12.5; a
				// line with fewer than two fields is skipped without a pause.
				String[] parts = line.trim().split(",");
				if (parts.length < 2)
					continue;
				try {
					Location location = new Location("log");
					location.setLatitude(Double.parseDouble(parts[0]));
					location.setLongitude(Double.parseDouble(parts[1]));
					if (parts.length > 2)
						location.setSpeed(Float.parseFloat(parts[2]));
					if (parts.length > 3)
						location.setBearing(Float.parseFloat(parts[3]));
					location.setTime(System.currentTimeMillis());
					LocationService.deliver(location);
				} catch (NumberFormatException e) {
					// A bad number drops the line and skips the sleep, so the next line is read at
					// once.
					continue;
				}
				Thread.sleep(mMsPerLoc);
			}
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}
}
