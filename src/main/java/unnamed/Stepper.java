/*
 * Callback that adds a single advance step.
 */
package unnamed;

public interface Stepper extends BaseCallback {
    void advance();
}
