package teldaren.alvobex.com.cn.amore;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
