/*
 * Exactly one method is called per getUrl: the page text on success, or the exception's toString.
 */
package com.downloader.tiktoktr.downloader;

/**
 * Answer to RequestManager.getUrl, delivered on the main thread.
 */
public interface Response {

    void onResponse(String response);

    void onError(String error);
}
