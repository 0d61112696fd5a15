/*
 * Holds a presenter and an optional WebViewHost, giving null-tolerant access to the host's web
 * view and session. With the one-argument constructor the host is null, in which case findWebView
 * returns null and closeWebView does nothing.
 */
package unnamed;

import android.view.View;

import java.util.Collections;
import java.util.Set;

public class WebViewHolder {
    public final Presenter presenter;
    public final WebViewHost webViewHost;

        public WebViewHolder(Presenter presenter) {
                this(presenter, null);
        }

        public WebViewHolder(Presenter presenter, WebViewHost webViewHost) {
                this.presenter = presenter;
                this.webViewHost = webViewHost;
        }

        public Set<ValueExecutorPair<RewardedAdListener>> wrapSingle(WeatherRequest listener) {
                // Returns an immutable one-element set that pairs the listener with
                // DefaultScheduler.executor.
                return Collections.singleton(ValueExecutorPair.of(listener, DefaultScheduler.executor));
        }

        public final WebViewHost getWebViewHost() {
                return webViewHost;
        }

        public final Presenter getPresenter() {
                return presenter;
        }

        public final View findWebView() {
                return webViewHost == null ? null : webViewHost.getWebView();
        }

        public final void closeWebView() {
                // The session is closed only when both the host and its session exist.
                if (webViewHost != null && webViewHost.getSession() != null) {
                webViewHost.getSession().close();
                }
        }
}
