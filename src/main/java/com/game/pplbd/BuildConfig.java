package com.game.pplbd;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
