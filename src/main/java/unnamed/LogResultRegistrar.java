/*
 * Registers the shared log and result handlers from ResultPath under the /log and /result paths on
 * the given object.
 */
package unnamed;

public final class LogResultRegistrar implements ResultConsumer {
    @Override
    public final void register(Object obj) {
        HandlerRegistry registry = (AdWebView) obj;
        registry.registerHandler("/log", ResultPath.logHandler);
        registry.registerHandler("/result", ResultPath.resultHandler);
    }
}
