package com.ixvavia.motley;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
