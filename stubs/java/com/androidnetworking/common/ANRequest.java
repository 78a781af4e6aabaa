// Stand-in (see com.androidnetworking.AndroidNetworking): one request, run on a worker thread in
// priority order; its result reaches the listener on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ANRequest implements Runnable, Comparable<ANRequest> {
    private static ExecutorService executor;
    private static Handler mainHandler;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Priority priority;
    private JSONObjectRequestListener jsonListener;
    private DownloadProgressListener progressListener;
    private DownloadListener downloadListener;

    public static void start() {
        mainHandler = new Handler(Looper.getMainLooper());
        ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    ANRequest(Builder builder) {
        url = builder.url;
        dirPath = builder.dirPath;
        fileName = builder.fileName;
        priority = builder.priority;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        jsonListener = listener;
        executor.execute(this);
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void startDownload(DownloadListener listener) {
        downloadListener = listener;
        executor.execute(this);
    }

    @Override
    public int compareTo(ANRequest other) {
        return other.priority.compareTo(priority);
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                if (downloadListener != null) {
                    download(in, connection.getContentLengthLong());
                } else {
                    final JSONObject response = new JSONObject(read(in));
                    mainHandler.post(() -> jsonListener.onResponse(response));
                }
            }
        } catch (final Exception e) {
            if (jsonListener != null) {
                mainHandler.post(() -> jsonListener.onError(new ANError(e)));
            } else {
                // A failed download is only logged here, and the caller's listener never hears of
                // it, unlike the library, whose DownloadListener also has onError(ANError).
                Log.e("ANRequest", "download failed: " + url, e);
            }
        }
    }

    private void download(InputStream in, long totalBytes) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int count;
        try (OutputStream out = new FileOutputStream(new File(dirPath, fileName))) {
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                if (progressListener != null) {
                    progressListener.onProgress(done, totalBytes);
                }
            }
        }
        mainHandler.post(() -> downloadListener.onDownloadComplete());
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            body.write(buffer, 0, count);
        }
        return body.toString("UTF-8");
    }

    public static class Builder {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private Priority priority = Priority.MEDIUM;

        public Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
