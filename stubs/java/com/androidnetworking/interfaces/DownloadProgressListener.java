// Stand-in (see com.androidnetworking.AndroidNetworking): called on the worker thread as bytes arrive.
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
