package com.example.ttparkingnative;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
