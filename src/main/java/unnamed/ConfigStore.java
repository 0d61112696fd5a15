/*
 * Mutable holder for a set of boolean switches, integer settings and a list of indexed on/off
 * flags; each value is written through its own setter and read directly from the public fields.
 * The list is shared by reference: setIndexedFlags stores the caller's list and getItems hands out
 * that same list, so a change made through either side is seen by both.
 */
package unnamed;

import java.util.ArrayList;

public class ConfigStore {
    /**
     * Starts empty, so getItems returns null only after setIndexedFlags is given null.
     */
    public ArrayList<IndexedFlag> items = new ArrayList();
    public boolean mainEnabled, secondaryEnabled, autoEnabled, alertEnabled, soundEnabled, muteEnabled, fastEnabled;
    public int duration, level, mode, style, extraValue;

    public void setMainEnabled( boolean isEnabled ) {
        mainEnabled = isEnabled;
    }

    public void setSecondaryEnabled( boolean isEnabled ) {
        secondaryEnabled = isEnabled;
    }

    public void setAutoEnabled( boolean isEnabled ) {
        autoEnabled = isEnabled;
    }

    public void setAlertEnabled( boolean isEnabled ) {
        alertEnabled = isEnabled;
    }

    public void setSoundEnabled( boolean isEnabled ) {
        soundEnabled = isEnabled;
    }

    public void setMuteEnabled( boolean isEnabled ) {
        muteEnabled = isEnabled;
    }

    public void setFastEnabled( boolean isEnabled ) {
        fastEnabled = isEnabled;
    }

    public void setDuration( int value ) {
        duration = value;
    }

    public void setLevel( int value ) {
        level = value;
    }

    public void setMode( int value ) {
        mode = value;
    }

    public void setStyle( int value ) {
        style = value;
    }

    public void setExtraValue( int value ) {
        extraValue = value;
    }

    public void setIndexedFlags( ArrayList<IndexedFlag> items ) {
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

        /**
         * Produces text such as {index=3, enable=true}.
         */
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
