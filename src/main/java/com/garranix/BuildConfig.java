package com.garranix;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
