/*
 * Storage helpers for the data directory: path and free-space queries, a check for an existing
 * install, a buffered file copy, and recursive count, size and delete. The recursive walks treat
 * an unlistable path as empty, so they return 0 or only try the final delete.
 */
package com.brilabex.aura.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	/** Free space that a storage must offer to be offered for the data, in bytes. */
	public static final long EXT_SIZE_FREE_REQUIRED = 100L * 1024 * 1024;

	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static long getFreeDriveSpace(String path) {
		return new File(path).getUsableSpace();
	}

	/** Whether the data directory, with its ini directory, is in one of extDirs or at the stored path. */
	public static boolean brilabexDirExist(File[] extDirs, String dirName, String iniDir) {
		if (extDirs != null) {
			for (File dir : extDirs) {
				// Example: extDirs [/a, /b], dirName "X" and iniDir "ini" check /a/X/ini and then
				// /b/X/ini; null entries are skipped, and the stored path is tried last.
				if (dir != null && new File(dir, dirName + "/" + iniDir).isDirectory())
					return true;
			}
		}
		return new File(Utils.getBrilabexDirPath(), iniDir).isDirectory();
	}

	public static boolean checkSdPermissions() {
		return new File(Utils.getBrilabexDirPath()).canWrite();
	}

	public static boolean copyFile(String src, String dst) {
		File target = new File(dst);
		File parent = target.getParentFile();
		// Missing parent directories are made first; if that fails, the copy is not tried.
		if (parent != null && !parent.isDirectory() && !parent.mkdirs())
			return false;
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	public static int getFileCount(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return 0;
		int count = 0;
		for (File f : files)
			count += f.isDirectory() ? getFileCount(f) : 1;
		return count;
	}

	public static long getFolderSize(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return 0;
		long size = 0;
		for (File f : files)
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		return size;
	}

	public static boolean isSDCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void removeDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files)
				removeDirectory(f);
		}
		// Children go first because File.delete removes only empty directories; for a plain file
		// listFiles is null, so the file is simply deleted.
		dir.delete();
	}
}
