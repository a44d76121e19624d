/*
 * Stand-in for the PRDownloader library, not served here: the end of a download job.
 */
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
