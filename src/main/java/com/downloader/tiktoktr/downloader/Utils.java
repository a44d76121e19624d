/*
 * Formats download byte counts as megabyte text for a progress line.
 */
package com.downloader.tiktoktr.downloader;

import java.util.Locale;

public class Utils {

    /**
     * Bytes done of bytes in all, in megabytes, e.g. "1.50 MB / 10.00 MB".
     */
    public static String getProgressDisplayLine(long currentBytes, long totalBytes) {
        return toMegabytes(currentBytes) + " / " + toMegabytes(totalBytes);
    }

    private static String toMegabytes(long bytes) {
        // Divides by 1024², so 1,572,864 bytes gives "1.50 MB"; Locale.ENGLISH keeps the decimal
        // point a dot whatever the device locale.
        return String.format(Locale.ENGLISH, "%.2f MB", bytes / (1024.0 * 1024.0));
    }
}
