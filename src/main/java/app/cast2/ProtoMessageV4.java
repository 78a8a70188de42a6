/*
 * Lite message with three ints and one nested message field. dynamicMethod supplies the default
 * instance, new instances, a TypedBuilder, and a schema whose table holds only four strings.
 */
package app.cast2;

public final class ProtoMessageV4 extends GeneratedMessageLite implements MessageDispatch {
    private static final ProtoMessageV4 DEFAULT_INSTANCE = new ProtoMessageV4();
    private int field1_;
    /**
     * This field has no initializer, so it stays null until it is set.
     */
    private NestedMessage field2_;
    private int field3_;
    private int field4_;

    static {
        GeneratedMessageLite.registerDefaultInstance(ProtoMessageV4.class, DEFAULT_INSTANCE);
    }

    public static ProtoMessageV4 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // Answers the generic per-message requests, selected by the 1-based index i.
    @Override // app.cast2.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite generatedMessageLite, int i) {
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                // Unlike the other message tables here, this one has no classes or verifiers.
                Object[] objects = {"", "", "", ""};
                ProtoMessageV4 protoMessageV4 = DEFAULT_INSTANCE;
                return new RawMessageInfo(protoMessageV4, "", objects);
            case 3:
                return new ProtoMessageV4();
            case 4:
                // Request 5 returns a TypedBuilder constructed with 1.
                return new TypedBuilder(1);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
