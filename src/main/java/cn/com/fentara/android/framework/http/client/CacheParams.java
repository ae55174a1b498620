package cn.com.fentara.android.framework.http.client;

/**
 * How AsyncHttpClient caches a GET: the store type of CacheManager (1 internal, 2 SD card), how
 * many seconds the answer stays fresh, and whether to fetch anew even while it is fresh.
 */
public class CacheParams {

    private final int storeType;
    private final int expireSeconds;
    private final boolean refresh;

    /**
     * 0 seconds makes the stored answer stale at once. refresh fetches anew even while a copy is
     * fresh.
     */
    public CacheParams(int storeType, int expireSeconds, boolean refresh) {
        this.storeType = storeType;
        this.expireSeconds = expireSeconds;
        this.refresh = refresh;
    }

    public int getStoreType() {
        return storeType;
    }

    public int getExpireSeconds() {
        return expireSeconds;
    }

    public boolean isRefresh() {
        return refresh;
    }
}
