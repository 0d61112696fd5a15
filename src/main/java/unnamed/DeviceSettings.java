/*
 * Message type with an optional level, mode and byte data plus a repeated list of byte entries,
 * handled by the shared ActivityTypes base through dynamicMethod. The base passes an operation
 * kind, and the switch table turns it into creating an instance or a builder, the field
 * description, the default instance or the lazily created parser. SettingsBuilder calls
 * copyOnWrite and then routes each write through the static apply helpers to the message's own
 * setters. bitField0_ records which optional fields were set.
 */
package unnamed;

public final class DeviceSettings extends ActivityTypes<DeviceSettings, DeviceSettings.SettingsBuilder> implements ProtoMessageView {
    public static final DeviceSettings defaultInstance = new DeviceSettings();
    /**
     * Presence bits: 1 marks data as set and 4 marks level as set; mode has no setter here.
     */
    public int bitField0_;
    public int level_ = 1;
    public int mode_ = 1;
    public ByteStringValue data_ = ByteStringValue.EMPTY;
    public ProtoList<ByteStringValue> entry_ = ActivityTypes.emptyProtoList();
    public static volatile MessageParser<DeviceSettings> parser;

    public DeviceSettings() {}

    public final void setLevel(SettingLevel value) {
        if (value == null) {
            // Throwing null raises a NullPointerException, so a null argument fails before any
            // field or bit changes.
            throw null;
        } else {
            this.bitField0_ |= 4;
            this.level_ = value.getNumber();
        }
    }

    public final void addEntry(ByteStringValue value) {
        if (value == null) {
            throw null;
        } else {
            // Only the first add after the list is found immutable pays for a copy; later adds go
            // straight to the mutable list. Capacity goes from empty to 10, and from 10 to 20.
            if (!this.entry_.isMutable()) {
                ProtoList<ByteStringValue> entries = this.entry_;
                int size = entries.size();
                // replace the immutable list with a larger mutable copy
                this.entry_ = entries.withCapacity(size == 0 ? 10 : size << 1);
            }
            this.entry_.add(value);
        }
    }

    public final void setData(ByteStringValue value) {
        if (value == null) {
            throw null;
        } else {
            this.bitField0_ |= 1;
            this.data_ = value;
        }
    }

    public static SettingsBuilder newBuilder() {
        return (SettingsBuilder) defaultInstance.dynamicMethod(ActivityTypes.ActivityKind.NEW_BUILDER, (Object) null, (Object) null);
    }

    public static DeviceSettings getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public final Object dynamicMethod(int method, Object arg0, Object arg1) {
        // The operation kind is mapped through the switch table, whose values must line up with
        // these case numbers; an unmapped kind reads 0 and falls to default.
        switch (DeviceSettingsSwitchMap.switchMap[method - 1]) {
            case 1:
                return new DeviceSettings();
            case 2:
                return new SettingsBuilder((DeviceSettingsSwitchMap) null);
            case 3:
                Object[] objects = new Object[]{"", "", "", "", SettingMode.verifier(), "", SettingLevel.verifier()};
                return ActivityTypes.newMessageInfo(defaultInstance, "", objects);
            case 4:
                return defaultInstance;
            case 5:
                // Double-checked locking: the volatile field is read once without the lock and
                // again inside it, so concurrent first calls create only one parser.
                MessageParser parser = DeviceSettings.parser;
                if (parser == null) {
                    synchronized (DeviceSettings.class) {
                        parser = DeviceSettings.parser;
                        if (parser == null) {
                            parser = new ActivityTypes.DefaultParser(defaultInstance);
                            DeviceSettings.parser = parser;
                        }
                    }
                }

                return parser;
            case 6:
                // Always answers 1 for this kind.
                return (byte) 1;
            case 7:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static void applyLevel(DeviceSettings instance, SettingLevel value) {
        instance.setLevel(value);
    }

    public static void applyEntry(DeviceSettings instance, ByteStringValue value) {
        instance.addEntry(value);
    }

    public static void applyData(DeviceSettings instance, ByteStringValue value) {
        instance.setData(value);
    }

    static {
        // Registers the default instance when the class loads, so the base can look it up by class
        // before any message is built.
        ActivityTypes.registerDefaultInstance(DeviceSettings.class, defaultInstance);
    }

    public static final class SettingsBuilder extends ActivityTypes.Builder<DeviceSettings, SettingsBuilder> implements ProtoMessageView {
        public SettingsBuilder() {
            super(DeviceSettings.getDefaultInstance());
        }

        public final SettingsBuilder setLevel(SettingLevel value) {
            // Each setter calls copyOnWrite first, then applies the change to the builder's
            // instance through the static helper, which performs the null check.
            this.copyOnWrite();
            DeviceSettings.applyLevel((DeviceSettings) this.instance, value);
            return this;
        }

        public final SettingsBuilder addEntry(ByteStringValue value) {
            this.copyOnWrite();
            DeviceSettings.applyEntry((DeviceSettings) this.instance, value);
            return this;
        }

        public final SettingsBuilder setData(ByteStringValue value) {
            this.copyOnWrite();
            DeviceSettings.applyData((DeviceSettings) this.instance, value);
            return this;
        }

        public SettingsBuilder(DeviceSettingsSwitchMap switchMap) {
            this();
        }
    }
}
