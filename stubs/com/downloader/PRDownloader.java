/*
 * Stand-in for the PRDownloader library, not served here: downloads a URL into a folder on a
 * thread of its own, can pause and resume the job (resuming with an HTTP Range request) and calls
 * the listeners on the main thread.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.*;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PRDownloader {

    private static final Map<Integer, Request> jobs = new ConcurrentHashMap<>();
    private static int lastId;

    /**
     * Works without a prior PRDownloader.initialize(context), which the library expects before any
     * download.
     */
    public static Request download(String url, String dirPath, String fileName) {
        Request request = new Request();
        request.url = url;
        request.file = new File(dirPath, fileName);
        return request;
    }

    /**
     * UNKNOWN for an id that is unknown or whose job has ended.
     */
    public static Status getStatus(int id) {
        Request request = jobs.get(id);
        return request == null ? Status.UNKNOWN : request.status;
    }

    public static void pause(int id) {
        Request request = jobs.get(id);
        if (request == null || request.status != Status.RUNNING) return;
        request.status = Status.PAUSED;
        request.onPause.onPause();
    }

    public static void resume(int id) {
        Request request = jobs.get(id);
        if (request != null && request.status == Status.PAUSED) request.run();
    }

    public interface OnStartOrResumeListener {
        void onStartOrResume();
    }

    public interface OnPauseListener {
        void onPause();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnProgressListener {
        void onProgress(Progress progress);
    }

    public static class Progress {
        public long currentBytes, totalBytes;
    }

    public static class Request {
        private String url;
        private File file;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private volatile Status status;
        private volatile Thread thread;
        private int id;
        private OnStartOrResumeListener onStartOrResume;
        private OnPauseListener onPause;
        private OnProgressListener onProgress;
        private OnDownloadListener onDownload;

        public Request build() {
            return this;
        }

        public Request setOnStartOrResumeListener(OnStartOrResumeListener listener) {
            onStartOrResume = listener;
            return this;
        }

        public Request setOnPauseListener(OnPauseListener listener) {
            onPause = listener;
            return this;
        }

        // Nothing here cancels a job.
        public Request setOnCancelListener(OnCancelListener listener) {
            return this;
        }

        public Request setOnProgressListener(OnProgressListener listener) {
            onProgress = listener;
            return this;
        }

        public int start(OnDownloadListener listener) {
            onDownload = listener;
            // Ids here count up with each start. PRDownloader instead derives the id from the URL,
            // folder and file name, so a repeated start of the same download gets a new id here
            // but the same id there.
            id = ++lastId;
            jobs.put(id, this);
            run();
            return id;
        }

        private void run() {
            status = Status.RUNNING;
            onStartOrResume.onStartOrResume();
            Thread previous = thread;
            thread = new Thread(() -> fetch(previous));
            thread.start();
        }

        /**
         * Runs on the job's thread; a paused or replaced thread stops at its next read.
         */
        private void fetch(Thread previous) {
            try {
                if (previous != null) previous.join();
                file.getParentFile().mkdirs();
                long done = file.length();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (done > 0) connection.setRequestProperty("Range", "bytes=" + done + "-");
                if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) done = 0;
                long total = done + connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file, done > 0)) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        if (thread != Thread.currentThread() || status != Status.RUNNING) return;
                        out.write(buffer, 0, read);
                        Progress progress = new Progress();
                        progress.currentBytes = done += read;
                        progress.totalBytes = total;
                        mainHandler.post(() -> onProgress.onProgress(progress));
                    }
                }
                jobs.remove(id);
                mainHandler.post(onDownload::onDownloadComplete);
            } catch (IOException | InterruptedException e) {
                if (thread != Thread.currentThread() || status != Status.RUNNING) return;
                jobs.remove(id);
                mainHandler.post(() -> onDownload.onError(new Error()));
            }
        }
    }
}
