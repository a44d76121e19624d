/*
 * Stand-in for the PRDownloader library, not served here: a failed download.
 */
package com.downloader;

public class Error {
}
