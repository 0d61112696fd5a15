/*
 * A message type with four slots of type vr2, each starting as vr2.c. The bitField records which
 * slots have been set explicitly. Creation, parsing, builders and the parser are all reached
 * through dynamicMethod, which dispatches on a code translated by ProtoMethodMap. Callers change
 * values through Builder, whose setters copy on write and then call the static setters, which
 * delegate to the null-checking apply methods.
 */
package unnamed;

public final class MenuOrderProto extends ActivityTypes<MenuOrderProto, MenuOrderProto.Builder> implements MessageView {
    /**
     * The shared default message is created in the static block. newBuilder, parseFrom, Builder
     * and several dynamicMethod cases all start from it.
     */
    public static final MenuOrderProto DEFAULT_INSTANCE;
    /**
     * The parser is created lazily in dynamicMethod. It is volatile so a thread that reads a
     * non-null value also sees the parser fully constructed.
     */
    public static volatile MessageParser<MenuOrderProto> cachedParser;
    /**
     * Presence bits are 1 for the first slot, 2 for the second, 4 for the third and 8 for the
     * fourth. For example, setting the first and third slots gives 5. The shown code only sets
     * bits and never clears them.
     */
    public int bitField;
    public vr2 firstSlot = vr2.c;
    public vr2 fourthSlot = vr2.c;
    public vr2 secondSlot = vr2.c;
    public vr2 thirdSlot = vr2.c;

    static {
        MenuOrderProto defaultInstance = new MenuOrderProto();
        DEFAULT_INSTANCE = defaultInstance;
        // Registers the default instance with the base class, so generic lookups by class can find
        // it.
        ActivityTypes.registerDefaultInstance(MenuOrderProto.class, defaultInstance);
    }

    public MenuOrderProto() {
    }

    public static MenuOrderProto parseFrom(byte[] data, ProtoRegistry extensionRegistry) {
        // Parsing is delegated to the base class, with the default instance as the prototype.
        return ActivityTypes.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Builder newBuilder() {
        // The builder comes from the NEW_BUILDER case of dynamicMethod, so it depends on how
        // ProtoMethodMap translates that code.
        return (MenuOrderProto.Builder) ((ActivityTypes.BaseBuilder) DEFAULT_INSTANCE.dynamicMethod(ActivityKind.NEW_BUILDER, (Object) null, (Object) null));
    }

    public static MenuOrderProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final vr2 getFirstSlot() {
        return this.firstSlot;
    }

    /**
     * A null value throws NullPointerException through throw null before bitField is touched, so a
     * failed call leaves the message unchanged. The other three apply methods follow the same
     * pattern with bits 2, 4 and 8.
     */
    public final void applyFirstSlot(vr2 firstSlot) {
        if (firstSlot != null) {
            this.bitField |= 1;
            this.firstSlot = firstSlot;
            return;
        }
        throw null;
    }

    public final vr2 getSecondSlot() {
        return this.secondSlot;
    }

    public final void applySecondSlot(vr2 secondSlot) {
        if (secondSlot != null) {
            this.bitField |= 2;
            this.secondSlot = secondSlot;
            return;
        }
        throw null;
    }

    public final vr2 getThirdSlot() {
        return this.thirdSlot;
    }

    public final void applyThirdSlot(vr2 thirdSlot) {
        if (thirdSlot != null) {
            this.bitField |= 4;
            this.thirdSlot = thirdSlot;
            return;
        }
        throw null;
    }

    public final vr2 getFourthSlot() {
        return this.fourthSlot;
    }

    public final void applyFourthSlot(vr2 fourthSlot) {
        if (fourthSlot != null) {
            this.bitField |= 8;
            this.fourthSlot = fourthSlot;
            return;
        }
        throw null;
    }

    /**
     * These static setters are the route Builder uses to change the message it wraps.
     */
    public static void setFirstSlot(MenuOrderProto instance, vr2 value) {
        instance.applyFirstSlot(value);
    }

    public static void setSecondSlot(MenuOrderProto instance, vr2 value) {
        instance.applySecondSlot(value);
    }

    public static void setThirdSlot(MenuOrderProto instance, vr2 value) {
        instance.applyThirdSlot(value);
    }

    public static void setFourthSlot(MenuOrderProto instance, vr2 value) {
        instance.applyFourthSlot(value);
    }

    @Override
    public final Object dynamicMethod(int method, Object arg1, Object arg2) {
        // Subtracting one turns the code into an index into ProtoMethodMap.methodIndex. A code of
        // 0, or one past the table's end, throws ArrayIndexOutOfBoundsException before any case is
        // reached.
        switch (ProtoMethodMap.methodIndex[method - 1]) {
            case 1:
                return new MenuOrderProto();
            case 2:
                return new Builder(null);
            case 3:
                return ActivityTypes.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", ""});
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                // The field is read once outside the lock and again inside it, so only one thread
                // creates and publishes the parser.
                MessageParser<MenuOrderProto> parser = cachedParser;
                if (parser == null) {
                    synchronized (MenuOrderProto.class) {
                        parser = cachedParser;
                        if (parser == null) {
                            parser = new ActivityTypes.DefaultParser<>(DEFAULT_INSTANCE);
                            cachedParser = parser;
                        }
                    }
                }
                return parser;
            case 6:
                return (byte) 1;
            case 7:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Each setter calls copyOnWrite first, then writes through the static setter on instance and
     * returns the builder for chaining. A null value throws from the message's apply method.
     */
    public static final class Builder extends ActivityTypes.BaseBuilder<MenuOrderProto, MenuOrderProto.Builder> implements MessageView {
        public Builder() {
            // Every builder starts from the shared default instance.
            super(MenuOrderProto.getDefaultInstance());
        }

        public final MenuOrderProto.Builder setFirstSlot(vr2 value) {
            copyOnWrite();
            MenuOrderProto.setFirstSlot((MenuOrderProto) instance, value);
            return this;
        }

        public final MenuOrderProto.Builder setSecondSlot(vr2 value) {
            copyOnWrite();
            MenuOrderProto.setSecondSlot((MenuOrderProto) instance, value);
            return this;
        }

        public final MenuOrderProto.Builder setThirdSlot(vr2 value) {
            copyOnWrite();
            MenuOrderProto.setThirdSlot((MenuOrderProto) instance, value);
            return this;
        }

        public final MenuOrderProto.Builder setFourthSlot(vr2 value) {
            copyOnWrite();
            MenuOrderProto.setFourthSlot((MenuOrderProto) instance, value);
            return this;
        }

        /**
         * The ProtoMethodMap argument is ignored. dynamicMethod uses this constructor, passing
         * null.
         */
        public Builder(ProtoMethodMap map) {
            this();
        }
    }
}
