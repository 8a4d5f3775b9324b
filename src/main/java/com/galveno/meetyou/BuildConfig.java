package com.galveno.meetyou;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
