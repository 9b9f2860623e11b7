package com.rd.yunfu.app;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
