package app.curl;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Process-wide cache that keeps at most 4 filters in insertion order and builds PageCurl instances
 * from them.
 */
public final class PageCurlCache {

    /**
     * Most recently used image filter.
     * May be null if no filter has been requested yet.
     */
    public ImageFilter current = null;

    /**
     * Singleton instance of {@code PageCurlCache}.
     * Holds the single global cache
     */
    public static PageCurlCache instance;

    /**
     * Insertion order is kept, so the first key is always the oldest entry added.
     */
    public final LinkedHashMap cache = new LinkedHashMap();

    /**
     * Returns the singleton instance of {@code PageCurlCache}.
     * If the instance is not yet created, it creates a new one.
     * This method is synchronized to ensure thread-safety in a multi-threaded environment.
     *
     * @return The single global {@code PageCurlCache} instance.
     */
    public static synchronized PageCurlCache getInstance() {
        if (instance == null) {
            instance = new PageCurlCache();
        }
        return instance;
    }

    /**
     * Looks up the filter cached under the request's key. If there is none, creates a new
     * {@link RenderScriptFilter} from the request parameters and caches it, dropping the oldest
     * entry when more than 4 are held; otherwise passes the callback to the cached filter.
     * Then builds a {@link PageCurl} from the parameters of the current filter.
     *
     * @param curlRequest  the request object containing parameters for the curl effect
     * @param curlCallback the callback handed to the filter
     * @return a {@link PageCurl} instance based on the request, or {@code null} if the current filter is not a {@link RenderScriptFilter}
     */
    public final PageCurl obtainCurl(CurlRequest curlRequest, CurlCallback curlCallback) {
        LinkedHashMap cacheMap = cache;
        String key = curlRequest.key;
        ImageFilter cachedFilter = (ImageFilter) cacheMap.get(key);

        if (cachedFilter != null) {
            // A cache hit does not move the entry forward, so eviction follows insertion order
            // rather than recent use.
            cachedFilter.setCoord(curlCallback);
        } else {
            cachedFilter = new RenderScriptFilter(
                    curlRequest.width,
                    curlRequest.columns,
                    curlRequest.radiusX,
                    curlRequest.spanAngle,
                    curlRequest.sampleCount,
                    curlRequest.height,
                    curlCallback);

            cacheMap.put(key, cachedFilter);

            // Removing the first key evicts the entry that was inserted longest ago.
            if (cacheMap.size() > 4) {
                Iterator<?> iterator = cacheMap.keySet().iterator();
                iterator.next();
                iterator.remove();
            }
        }

        if (cachedFilter != current) {
            current = cachedFilter;
        }

        RenderScriptFilter renderScriptFilter = null;
        ImageFilter currentFilter = current;
        if (currentFilter instanceof RenderScriptFilter) {
            renderScriptFilter = (RenderScriptFilter) currentFilter;
        }

        // The PageCurl has no pixel buffers, so its overlay and preview getters return null.
        return renderScriptFilter != null
                ? new PageCurl(
                null,
                null,
                null,
                renderScriptFilter.width,
                renderScriptFilter.columns,
                renderScriptFilter.sampleCount,
                renderScriptFilter.radiusX,
                renderScriptFilter.spanAngle,
                renderScriptFilter.height,
                renderScriptFilter.scale)
                : null;
    }
}
