/*
 * A message type that holds one int field, zzgre, built on ActivityTypes. Class loading registers
 * a shared default instance. dynamicMethod answers numbered requests for a new instance, a
 * builder, field info, the default instance and a parser.
 */
package unnamed;

public final class ProtoRecord extends ActivityTypes<ProtoRecord, ProtoRecord.Builder> implements ru2 {
    public static final ProtoRecord DEFAULT_INSTANCE = new ProtoRecord();
    /**
     * Created lazily in dynamicMethod while holding a lock on the class, and checked both before
     * and inside the lock; volatile makes the unlocked read see a fully built value.
     */
    public static volatile av2<ProtoRecord> PARSER;
    public int zzgre;

    public static final class Builder extends ActivityTypes.MessageBuilder<ProtoRecord, Builder> implements ru2 {
        public Builder() {
            super(ProtoRecord.getDefault());
        }

        /**
         * The EnumIndexMap argument is ignored, and dynamicMethod passes null here.
         */
        public Builder(EnumIndexMap enumIndexMap) {
            this();
        }
    }

    static {
        ActivityTypes.registerDefaultInstance(ProtoRecord.class, DEFAULT_INSTANCE);
    }

    public static ProtoRecord getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final int getValue() {
        return this.zzgre;
    }

    @Override
    public final Object dynamicMethod(int method, Object arg1, Object arg2) {
        // The request number goes through EnumIndexMap.ordinalMap at method - 1, so the case
        // labels are entries of that table, not raw arguments; method must be at least 1, and
        // unmapped entries throw UnsupportedOperationException.
        switch (EnumIndexMap.ordinalMap[method - 1]) {
            case 1:
                return new ProtoRecord();
            case 2:
                return new Builder(null);
            case 3: {
                Object[] fields = {"zzgre"};
                return ActivityTypes.newMessageInfo(DEFAULT_INSTANCE, "", fields);
            }
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                av2<ProtoRecord> parser = PARSER;
                if (parser == null) {
                    synchronized (ProtoRecord.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new ActivityTypes.DefaultInstanceProvider<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case 6:
                return Byte.valueOf((byte) 1);
            case 7:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static ProtoRecord getDefault() {
        return DEFAULT_INSTANCE;
    }
}
