/*
 * Fetches a URL's body as text on a new thread for each call, then hands the text, or the
 * exception's toString, to a Response on the main looper. The one static instance holds no state,
 * so calls are independent and may overlap.
 */
package com.downloader.tiktoktr.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.*;
import java.net.URL;

/**
 * Single shared fetcher of page text. Fetches off the main thread and answers on it.
 */
public class RequestManager {

    private static final RequestManager sRequestManager = new RequestManager();

    public static RequestManager getInstance() {
        return sRequestManager;
    }

    public void getUrl(String url, Response response) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) body.write(buffer, 0, read);
                // The bytes are gathered whole before decoding, so a multi-byte UTF-8 character
                // split across two reads stays intact.
                String text = body.toString("UTF-8");
                mainHandler.post(() -> response.onResponse(text));
            } catch (IOException e) {
                // An HTTP error status such as 404 throws from openStream, so it ends up here too.
                mainHandler.post(() -> response.onError(e.toString()));
            }
        }).start();
    }
}
