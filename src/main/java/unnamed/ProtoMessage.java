/*
 * A protobuf-lite style message holding three int fields, with a single default instance created
 * and registered when the class loads. The runtime drives it through dynamicMethod, which maps the
 * requested operation through EnumOrdinalMap.ordinalMap and returns a new message, a new Builder,
 * the message info, the default instance, a lazily built shared parser or a constant. Builder
 * always starts from the default instance, and its EnumOrdinalMap constructor ignores its
 * argument.
 */
package unnamed;

@SuppressWarnings("ALL")
public final class ProtoMessage
        extends ActivityTypes<ProtoMessage, ProtoMessage.Builder>
        implements LiteMessageOrBuilder {
    public static volatile MessageParser<ProtoMessage> parser;
    public static final ProtoMessage DEFAULT_INSTANCE;
    static {
        ProtoMessage defaultInstance = new ProtoMessage();
        DEFAULT_INSTANCE = defaultInstance;
        // Registering in the static initializer guarantees the default instance is known to
        // ActivityTypes before any lookup by class can happen.
        ActivityTypes.registerDefaultInstance(ProtoMessage.class, DEFAULT_INSTANCE);
    }

    public int count;
    public int mode;
    public int sizeLimit;

    public static ProtoMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends ActivityTypes.Builder<ProtoMessage, Builder> implements LiteMessageOrBuilder {
        public Builder() {
            super(ProtoMessage.getDefaultInstance());
        }

        public Builder(EnumOrdinalMap map) {
            this();
        }
    }

    @Override
    public final Object dynamicMethod(int n, Object o, Object p) {
        // n is one-based, so operation n reads ordinalMap[n - 1]; any mapped value outside 1 to 7
        // throws UnsupportedOperationException.
        switch (EnumOrdinalMap.ordinalMap[n - 1]) {
            case 1:
                return new ProtoMessage();
            case 2:
                return new Builder((EnumOrdinalMap) null);
            case 3:
                Object[] objects = new Object[]{"", "", ""};
                return newMessageInfo(DEFAULT_INSTANCE, "",
                        objects);
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                // The parser is created at most once with double-checked locking: the volatile
                // field is read without a lock, and re-read inside the class lock so two racing
                // threads publish the same instance.
                MessageParser<ProtoMessage> p2 = parser;
                if (p2 == null) {
                    synchronized (ProtoMessage.class) {
                        p2 = parser;
                        if (p2 == null) {
                            p2 = new ActivityTypes.DefaultParser(DEFAULT_INSTANCE);
                            parser = p2;
                        }
                    }
                }
                return p2;
            case 6:
                return Byte.valueOf((byte) 1);
            case 7:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
