package unnamed;

import java.util.ArrayList;

public class ConfigStore {
    public ArrayList<IndexedFlag> items = new ArrayList();

    public void setCacheEnabled( boolean isEnabled ) {
    }

    public void setDebugEnabled( boolean isEnabled ) {
    }

    public void setLoggingEnabled( boolean isEnabled ) {
    }

    public void setSecureEnabled( boolean isEnabled ) {
    }

    public void setVerbose( boolean isEnabled ) {
    }

    public void setRetryEnabled( boolean isEnabled ) {
    }

    public void setCompressionEnabled( boolean isEnabled ) {
    }

    public void setMaxConnections( int connections ) {
    }

    public void setRetryCount( int count ) {
    }

    public void setTimeout( int timeout ) {
    }

    public void setBufferSize( int size ) {
    }

    public void setPriority( int priority ) {
    }

    public void setItems( ArrayList<IndexedFlag> items ) {
        this.items = items;
    }

    public ArrayList<IndexedFlag> getItems() {
        return items;
    }

    public static class IndexedFlag {
        public int index;
        public boolean enabled = false;

        public IndexedFlag( int index, boolean enabled ) {
            this.index = index;
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public int getIndex() {
            return this.index;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            builder.append("index=").append(this.index);
            builder.append(", enable=").append(this.enabled);
            builder.append("}");
            return builder.toString();
        }
    }
}
