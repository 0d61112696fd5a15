/*
 * Lifecycle callbacks for a dependency provider: start, error with its throwable, success and
 * finish.
 */
package unnamed;

public interface Listener<E>
{
    void onStart(final DependencyProvider<E, ?> p0);
    
    void onError(final DependencyProvider<E, ?> p0, final Throwable p1);
    
    void onSuccess(final DependencyProvider<E, ?> p0);
    
    void onFinish(final DependencyProvider<E, ?> p0);
}
