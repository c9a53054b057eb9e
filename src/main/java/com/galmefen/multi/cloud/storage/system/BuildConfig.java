package com.galmefen.multi.cloud.storage.system;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
