package com.MeldeRix.zhongjiaan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
