/*
 * Runnable that stores a view and a URL so the load can run later, loading the URL into the view
 * given by AdWebView.getWebView.
 */
package unnamed;

public final class WebViewLoadUrlRunnable implements Runnable
{
    public final AdWebView webView;
    public final String url;

    public WebViewLoadUrlRunnable(AdWebView webView, String url)
    {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public final void run()
    {
        AdWebView.getWebView(this.webView).loadUrl(this.url);
    }
}
