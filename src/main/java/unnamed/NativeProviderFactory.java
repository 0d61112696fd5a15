/*
 * Supplies the ContentPresenter held by a WebViewHolder. The value is checked by ly2.b with the
 * non-null message and then cast.
 */
package unnamed;

public final class NativeProviderFactory implements Provider2<ContentPresenter> {

    public static ContentPresenter provide(
        WebViewHolder holder) {
        return (ContentPresenter) ly2.b(
            holder.getPresenter(),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
