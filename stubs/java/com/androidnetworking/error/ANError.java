// Stand-in (see com.androidnetworking.AndroidNetworking): why a request failed.
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError(Throwable cause) {
        super(cause);
    }
}
