/*
 * Fluent builder for five cache-related boolean flags, each false until its setter is called.
 * Setters return this so that calls chain, and the static accessors read one flag from a given
 * builder. Nothing here checks how the flags combine, so skipCache and useCache can both be true.
 */
package unnamed;

public final class ConfigBuilder {

    public boolean skipCache = false;
    public boolean useCache = false;

    public boolean allowReads = false;
    public boolean allowWrites = false;
    public boolean forceRefresh = false;


    /**
     * These static readers take the builder as an argument rather than using this, so they can be
     * called on any builder instance.
     */
    public static boolean getAllowReads(ConfigBuilder builder) {
        return builder.allowReads;
    }
    public static boolean getAllowWrites(ConfigBuilder builder) {
        return builder.allowWrites;
    }
    public static boolean getForceRefresh(ConfigBuilder builder) {
        return builder.forceRefresh;
    }
    public static boolean getSkipCache(ConfigBuilder builder) {
        return builder.skipCache;
    }
    public static boolean getUseCache(ConfigBuilder builder) {
        return builder.useCache;
    }


    public ConfigBuilder() {

    }

    public final ConfigBuilder setSkipCache(boolean skipCache) {
        this.skipCache = skipCache;
        return this;
    }
    // Always enables the cache; the argument is ignored.
    public final ConfigBuilder enableCache(boolean useCache) {
        this.useCache = true;
        return this;
    }

    public final ConfigBuilder setAllowReads(boolean allowReads) {
        this.allowReads = allowReads;
        return this;
    }
    public final ConfigBuilder setAllowWrites(boolean allowWrites) {
        this.allowWrites = allowWrites;
        return this;
    }

    public final ConfigBuilder setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
        return this;
    }


}
