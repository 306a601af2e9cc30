/*
 * Describes one caching job: a key, a primary and an optional secondary media source, timeouts,
 * retry and progress state, and a map of extra values. isSecondaryActive picks the source, and
 * getUrl, getOffset, getPath, getLength and isFullyCached all read from whichever source it picks.
 * They fall back to the primary source, and when that is null too they return null, 0 or true. The
 * choice depends on loadType, connType and the static ProxyConfig.sdkCheckMode, so a change to
 * that static field can switch the source of a task that already exists.
 */
package video.cache.task;

import android.os.Build;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

import video.cache.ProxyConfig;

public class CacheTask implements Serializable {

    public void setReferer(String referer) {
    }

    public void setHeader(final String header) {
    }

    public void setUserAgent(String ua) {
    }

    private long duration;
    private String key;
    private int status;

    private boolean ready;

    /**
     * The three timeouts start at 10000 each and are only read and written through their getters
     * and setters here, with no unit conversion.
     */
    private int readTimeout = 10000;

    private int connectTimeout = 10000;

    private int writeTimeout = 10000;

    private int connType = 0;

    private int retryDelay = 0;

    private int loadType = 0;

    private boolean finished;

    public int index;

    public int retries;

    private int speed;

    private MediaInfo primaryInfo;
    private MediaInfo secondaryInfo;

    /**
     * Starts empty; getCacheSize reads the pitaya_cache_size entry from it and gives 0 when that
     * entry is absent.
     */
    private JSONObject config = new JSONObject();

    /**
     * putExtra and getExtra lock on the task; the map is also public, so code that reaches it
     * directly gets no such lock.
     */
    public final HashMap<String, Object> extras = new HashMap<>();

    /**
     * Arguments are stored without checks; primaryInfo may be null, because every source getter
     * checks it before use.
     */
    public CacheTask(String key, MediaInfo primaryInfo, MediaInfo secondaryInfo, int connType, int loadType) {
        this.key = key;
        this.primaryInfo = primaryInfo;
        this.secondaryInfo = secondaryInfo;
        this.connType = connType;
        this.loadType = loadType;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Secondary is taken only when isSecondaryActive is true, so a non-null secondaryInfo with an
     * empty path still falls through to the primary URL.
     */
    public String getUrl() {
        if (isSecondaryActive()) {
            return secondaryInfo.getUrl();
        }
        if (primaryInfo != null) {
            return primaryInfo.getUrl();
        }
        return null;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCacheSize() {
        return config.optInt("pitaya_cache_size", 0);
    }

    public float getProgress() {
        return -1;
    }

    public int getConnType() {
        return connType;
    }

    /**
     * Uses the same source choice as getUrl; with no source at all the offset is 0.
     */
    public int getOffset() {
        if (isSecondaryActive()) {
            return secondaryInfo.getOffset();
        }
        if (primaryInfo != null) {
            return primaryInfo.getOffset();
        }
        return 0;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    public String getPath() {
        if (isSecondaryActive()) {
            return secondaryInfo.path;
        }
        if (primaryInfo != null) {
            return primaryInfo.path;
        }
        return null;
    }

    public MediaInfo getPrimaryInfo() {
        return primaryInfo;
    }

    public MediaInfo getSecondaryInfo() {
        return secondaryInfo;
    }

    /**
     * With no source at all the length is 0.
     */
    public long getLength() {
        if (isSecondaryActive()) {
            return secondaryInfo.length;
        }
        if (primaryInfo != null) {
            return primaryInfo.length;
        }
        return 0;
    }

    public int getStatus() {
        return status;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * For the secondary source loadType must be 1 and secondaryInfo must have a non-empty path
     * before the mode check is even reached. For example, with loadType 1, a secondary path set,
     * sdkCheckMode 1 and connType 0, the result is false; with sdkCheckMode 2 on API 26 or later
     * the same task gives true, because connType is then ignored.
     */
    public boolean isSecondaryActive() {
        if (loadType == 1 && secondaryInfo != null && !TextUtils.isEmpty(secondaryInfo.path)) {
            // Check mode 2 allows the secondary source on API 26+ only; otherwise the connection type decides.
            if (ProxyConfig.sdkCheckMode == 2) {
                return Build.VERSION.SDK_INT >= 26;
            } else {
                return connType == 1;
            }
        }
        return false;
    }

    /**
     * A source counts as fully cached when its remaining value is exactly 0; with no source at all
     * the task reports true.
     */
    public boolean isFullyCached() {
        if (isSecondaryActive()) {
            return secondaryInfo.remaining == 0;
        }
        if (primaryInfo != null) {
            return primaryInfo.remaining == 0;
        }
        return true;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSpeed() {
        return speed;
    }

    public void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public synchronized void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public synchronized Object getExtra(String key) {
        return extras.get(key);
    }


    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
    }
}
