package toolkit.config;

/**
 * The settings of the connection pool of one database URL. Times are in
 * milliseconds.
 */
public class PoolConfig {
    /**
     * There are no setters, so the object never changes once built. That lets ConnectionPoolConfig
     * give the same object to every caller of a URL. Values are kept as given, with no range
     * check, so a negative attempt or interval reaches the pool as is.
     */
    private String url;
    private int maxCount;
    private int share;
    private int attempt;
    private int interval;
    private int idleExpire;
    private int expire;

    /**
     * @param url the URL the pool connects to
     * @param maxCount the most connections the pool opens; 0 or less for no limit
     * @param share how many callers may share one connection; 0 for no limit
     * @param attempt how many times a connection is tried for before giving up
     * @param interval the wait between two attempts
     * @param idleExpire how long an unused connection is kept; 0 closes it when it is given back
     * @param expire how long a connection may stay lent before it is taken back; 0 for ever
     */
    public PoolConfig(String url, int maxCount, int share, int attempt, int interval, int idleExpire, int expire) {
        this.url = url;
        this.maxCount = maxCount;
        this.share = share;
        this.attempt = attempt;
        this.interval = interval;
        this.idleExpire = idleExpire;
        this.expire = expire;
    }

    public String getURL() {
        return url;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getShare() {
        return share;
    }

    public int getAttempt() {
        return attempt;
    }

    public int getInterval() {
        return interval;
    }

    public int getIdleExpire() {
        return idleExpire;
    }

    public int getExpire() {
        return expire;
    }
}
