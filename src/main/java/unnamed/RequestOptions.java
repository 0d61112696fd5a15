/*
 * Immutable set of connection request options: four flags, two strings and an optional start and
 * end time, each read through a getter. DEFAULT has every flag false and every reference null.
 */
package unnamed;

public final class RequestOptions implements ConnectionApi.Options.OptionalOptions, ConnectionApi.Options {
    public static final RequestOptions DEFAULT = new RequestOptions(false, false, null, false, null, false, null, null);

    public final boolean enabled;
    public final boolean debug;
    public final String label;
    public final boolean cache;
    public final boolean sticky;
    public final String tag;
    /**
     * Boxed so that either bound can be absent as null, as it is in DEFAULT.
     */
    public final Long start;
    public final Long end;

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final boolean isDebug() {
        return this.debug;
    }

    public final boolean isCache() {
        return this.cache;
    }

    public final boolean isSticky() {
        return this.sticky;
    }

    /**
     * Arguments come in the order cache, tag, sticky, which differs from the field order cache,
     * sticky, tag. Callers passing positional values must follow this parameter list.
     */
    public RequestOptions(boolean enabled, boolean debug, String label, boolean cache, String tag, boolean sticky, Long start, Long end) {
        this.enabled = enabled;
        this.debug = debug;
        this.label = label;
        this.cache = cache;
        this.sticky = sticky;
        this.tag = tag;
        this.start = start;
        this.end = end;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getTag() {
        return this.tag;
    }

    public final Long getStart() {
        return this.start;
    }

    public final Long getEnd() {
        return this.end;
    }
}
