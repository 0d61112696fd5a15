package unnamed;

import java.util.Map;

public final class JsEngineLoadListener implements SleepConfig {
	public final JsEngineManager manager;
	public final DataPresenter tracker;
	public final JsEngine engine;

	public JsEngineLoadListener(JsEngineManager manager, DataPresenter tracker, JsEngine engine) {
		this.manager = manager;
		this.tracker = tracker;
		this.engine = engine;
	}

	@Override
	public final void onEvent(Object source, Map params) {
            // Runs under the manager's lock. If the tracker's state is -1 or 1, the event is
            // ignored.
            synchronized(JsEngineManager.getLock(this.manager)) {
				if (this.tracker.getState() != -1 && this.tracker.getState() != 1) {
					// State, callback, tracker completion and stored tracker are all updated
					// inside the same lock.
					JsEngineManager.setState(this.manager, 0);
					JsEngineManager.getEngineCallback(this.manager).onEngineLoaded(this.engine);
					this.tracker.complete(this.engine);
					JsEngineManager.setLoadTracker(this.manager, this.tracker);
					SdkLogger.debug("Successfully loaded JS Engine.");
				}
            }
	}
}
