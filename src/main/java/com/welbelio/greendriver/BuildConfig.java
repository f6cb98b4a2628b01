package com.welbelio.greendriver;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
