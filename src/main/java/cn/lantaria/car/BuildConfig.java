package cn.lantaria.car;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
