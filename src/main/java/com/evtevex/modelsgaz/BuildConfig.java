package com.evtevex.modelsgaz;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
