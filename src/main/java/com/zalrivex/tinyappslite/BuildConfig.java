package com.zalrivex.tinyappslite;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
