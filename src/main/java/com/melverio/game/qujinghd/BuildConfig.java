package com.melverio.game.qujinghd;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
