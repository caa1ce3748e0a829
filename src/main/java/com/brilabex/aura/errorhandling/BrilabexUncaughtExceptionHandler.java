package com.brilabex.aura.errorhandling;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception to crash.txt in the app's files directory, then hands it on to the
 * handler that was set before.
 */
public class BrilabexUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final File mFile;
	private final Thread.UncaughtExceptionHandler mDefault;

	public BrilabexUncaughtExceptionHandler(Context context) {
		mFile = new File(context.getFilesDir(), "crash.txt");
		// Read before installing this handler; read afterwards, mDefault would point back here and
		// recurse.
		mDefault = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Append mode keeps earlier crashes; each entry starts with the thread name and epoch
		// milliseconds.
		try (PrintWriter out = new PrintWriter(new FileWriter(mFile, true))) {
			out.println(thread.getName() + ": " + System.currentTimeMillis());
			ex.printStackTrace(out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mDefault != null)
			mDefault.uncaughtException(thread, ex);
	}
}
