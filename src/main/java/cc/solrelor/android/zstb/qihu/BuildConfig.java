package cc.solrelor.android.zstb.qihu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
