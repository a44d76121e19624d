/*
 * Stand-in for the PRDownloader library, not served here: the state of a download job.
 */
package com.downloader;

public enum Status {
    /**
     * PRDownloader's Status also has QUEUED, COMPLETED, CANCELLED and FAILED.
     */
    RUNNING, PAUSED, UNKNOWN
}
