package com.dradetro.school.app;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
