// Stand-in (see com.androidnetworking.AndroidNetworking): called on the main thread once the file is whole.
package com.androidnetworking.interfaces;

public interface DownloadListener {
    void onDownloadComplete();
}
