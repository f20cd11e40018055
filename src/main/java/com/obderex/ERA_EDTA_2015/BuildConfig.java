package com.obderex.ERA_EDTA_2015;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
