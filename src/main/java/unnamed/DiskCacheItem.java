package unnamed;

/**
 * The payload starts as an empty ChartSettings and the timestamp starts at 0 until the caller sets
 * them.
 */
public class DiskCacheItem {

    public ChartSettings payload = new ChartSettings();

    public long timestamp = 0L;

}
