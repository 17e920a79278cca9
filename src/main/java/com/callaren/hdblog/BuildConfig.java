package com.callaren.hdblog;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
