// Stand-in (see com.androidnetworking.AndroidNetworking): orders queued requests.
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
