package com.cybevex.OSMDownloader;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
