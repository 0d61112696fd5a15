/*
 * Routes web view events to the host. A finished page notifies the host's page listener when one
 * is set, and both resource loads and URL overrides go through handleUrl.
 */
package unnamed;

public final class CallbackAdapter extends WebViewEventHandler {
	public final AdWebViewHost owner;

    public CallbackAdapter(AdWebViewHost owner) {
        this.owner = owner;
    }

	@Override
	public final void onPageFinished(WebRequest request) {
		if (AdWebViewHost.getPageListener(owner)!=null) {
			AdWebViewHost.getPageListener(owner).onPageLoaded();
		}
	}

	@Override
	public final void onLoadResource(WebRequest request) {
		owner.handleUrl(request.url);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebRequest request) {
		// handleUrl's result decides whether the web view's own loading is overridden.
		return owner.handleUrl(request.url);
	}
}
