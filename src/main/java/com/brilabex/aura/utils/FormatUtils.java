/*
 * Formats a byte count as a readable size in 1024-based units with one decimal place.
 */
package com.brilabex.aura.utils;

public class FormatUtils {

    private final static long KB = 1024;
    private final static long MB = KB * KB;
    private final static long GB = MB * KB;

    private FormatUtils() {}

    public static String formatFileSize(long bytes)
    {
        final String out;

        // The thresholds are strict: exactly 1024 bytes prints "1024 B", while 1536 prints "1.5
        // KB", with the decimal separator taken from the default locale.
        if (bytes > GB)
        {
            out = String.format("%.1f GB", (double)bytes / GB);
        }
        else if (bytes > MB)
        {
            out = String.format("%.1f MB", (double)bytes / MB);
        }
        else if (bytes > KB)
        {
            out = String.format("%.1f KB", (double)bytes/KB);
        }
        else
        {
            out = bytes + " B";
        }

        return out;
    }
}
