/*
 * Lite message with an int, a message list, two booleans and three longs. It answers the same
 * generic requests through dynamicMethod as the other message classes here, and its builder is an
 * IndexedBuilder.
 */
package app.cast2;

public final class ProtoMessageV2 extends GeneratedMessageLite implements MessageDispatch {
    private static final ProtoMessageV2 DEFAULT_INSTANCE;
    /**
     * The list starts as the shared EMPTY list, not null.
     */
    private MessageList field2_ = ArrayMessageList.EMPTY;
    private int field1_;
    private boolean field3_;
    private boolean field4_;
    private long field5_;
    private long field6_;
    private long field7_;

    static {
        // One static block creates and registers the default instance, so getDefaultInstance
        // returns it once the class is loaded.
        ProtoMessageV2 protoMessageV2 = new ProtoMessageV2();
        DEFAULT_INSTANCE = protoMessageV2;
        GeneratedMessageLite.registerDefaultInstance(ProtoMessageV2.class, protoMessageV2);
    }

    public static ProtoMessageV2 getDefaultInstance() {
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
                // The RecordItem class gives a message type the schema needs; entries are read by
                // position.
                Object[] objects = {"", "", RecordItem.class, "", "", "", "", ""};
                ProtoMessageV2 protoMessageV2 = DEFAULT_INSTANCE;
                return new RawMessageInfo(protoMessageV2, "", objects);
            case 3:
                return new ProtoMessageV2();
            case 4:
                // Request 5 returns an IndexedBuilder constructed with 1.
                return new IndexedBuilder(1);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
