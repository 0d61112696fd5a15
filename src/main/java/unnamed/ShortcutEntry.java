package unnamed;

/**
 * One shortcut slot of the band: whether it is shown, its position and the screen it opens.
 */
public class ShortcutEntry {
    public boolean enabled;
    public byte position;
    public byte type;

    public ShortcutEntry(boolean enabled, byte position, byte type) {
        this.enabled = enabled;
        this.position = position;
        this.type = type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public byte getPosition() {
        return position;
    }

    public byte getType() {
        return type;
    }
}
