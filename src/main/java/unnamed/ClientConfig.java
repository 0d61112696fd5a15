/*
 * Holds a context, a connector, optional extras and an optional process name, all built through
 * the nested builder. The builder's static peek methods let the constructor copy each field, and
 * toBuilder copies them back, so a config can be changed and rebuilt without altering the original
 * object. resolveContext chooses between a caller's context and the stored one depending on
 * whether a process name was set.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import javax.annotation.Nullable;

public class ClientConfig
{
    public final NativeAdConfig connector;
    @Nullable
    public final String processName;
    public final Context appContext;
    /**
     * The only non-final field, so extras can be replaced after construction.
     */
    public Bundle extras;

    public ClientConfig( final ClientConfigBuilder builder ) {
        this.appContext = ClientConfigBuilder.peekContext( builder );
        this.connector =  ClientConfigBuilder.peekConnector( builder );
        this.extras = ClientConfigBuilder.peekExtras( builder );
        this.processName = ClientConfigBuilder.peekProcessName( builder );
    }

    public final ClientConfigBuilder toBuilder() {
        ClientConfigBuilder builder = new ClientConfigBuilder();
        builder.setContext( this.appContext );
        builder.setConnector( this.connector );
        builder.setProcessName( this.processName );
        builder.setExtras( this.extras );
        return builder;
    }

    public final NativeAdConfig getConnector() {
        return this.connector;
    }

    @Nullable
    public final Bundle getExtras() {
        return this.extras;
    }

    @Nullable
    public final String getProcessName() {
        return this.processName;
    }

    /**
     * When a process name is set, the caller's context wins. When processName is null, the stored
     * appContext is returned whatever context is passed.
     */
    public final Context resolveContext( Context context ) {
        return this.processName != null ? context : this.appContext;
    }

    /**
     * The token only selects this overload; it is ignored, and construction goes through the
     * builder constructor.
     */
    public ClientConfig( ClientConfigBuilder builder, ClientConfigToken token ) {
        this(builder);
    }


    public final static class ClientConfigBuilder {

        public NativeAdConfig connector;
        public Context context;
        public Bundle extras;
        @Nullable
        public String processName = null;

        public static Context peekContext(final ClientConfigBuilder builder) {
            return builder.context;
        }

        public final ClientConfigBuilder setConnector(final NativeAdConfig connector) {
            this.connector = connector;
            return this;
        }

        public static NativeAdConfig peekConnector(final ClientConfigBuilder builder) {
            return builder.connector;
        }

        public final ClientConfig build() {
            // Passes a null token; each call makes a new config from the builder's current fields.
            return new ClientConfig( this, (ClientConfigToken)null );
        }

        public final ClientConfigBuilder setContext(final Context context) {
            this.context = context;
            return this;
        }

        public static Bundle peekExtras(final ClientConfigBuilder builder) {
            return builder.extras;
        }

        public final ClientConfigBuilder setExtras(final Bundle extras) {
            this.extras = extras;
            return this;
        }

        public final ClientConfigBuilder setProcessName( final String processname ) {
            this.processName = processname;
            return this;
        }

        public static String peekProcessName(final ClientConfigBuilder builder) {
            return builder.processName;
        }
    }
}
