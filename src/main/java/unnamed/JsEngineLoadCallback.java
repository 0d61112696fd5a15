/*
 * When an engine load finishes, it takes the manager's lock, resets the manager's status to 0,
 * marks any different engine still held as destroyable, and installs the new presenter as the
 * current engine.
 */
package unnamed;

public final class JsEngineLoadCallback implements Callback2 {
    public final JsEngineManager jsEngine;
    public final DataPresenter newEngine;

    public JsEngineLoadCallback(JsEngineManager engine, DataPresenter presenter) {
        this.jsEngine = engine;
        this.newEngine = presenter;
    }

    @Override
    public final void onResult(Object obj) {
        synchronized (JsEngineManager.getLock(this.jsEngine)) {
            JsEngineManager.setStatus(this.jsEngine, 0);
            // The old engine is marked only when one exists and differs from the new one, so
            // reloading the same instance does not mark it destroyable.
            if (!(JsEngineManager.getEngine(this.jsEngine) == null || this.newEngine == JsEngineManager.getEngine(this.jsEngine))) {
                Logger2.debug("New JS engine is loaded, marking previous one as destroyable.");
                JsEngineManager.getEngine(this.jsEngine).markDestroyable();
            }
            // The swap happens inside the same lock as the check, so other code holding that lock
            // cannot see a destroyable engine still installed.
            JsEngineManager.setEngine(this.jsEngine, this.newEngine);
        }
    }
}
