/*
 * Callback that reports a single int status value through onStatus.
 */
package unnamed;

public interface IntResultListener
{
    void onStatus(final int p0);
}
