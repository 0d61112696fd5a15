/*
 * A two-method callback that receives either a Target result or a ServicePair error.
 */
package unnamed;

public interface ResultListener3 {
    void onResult(Target target);

    void onError(ServicePair error);
}
