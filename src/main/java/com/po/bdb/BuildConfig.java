package com.po.bdb;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
