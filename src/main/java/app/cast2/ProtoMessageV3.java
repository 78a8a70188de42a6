/*
 * Lite message with four int fields and two message lists, served through the same dynamicMethod
 * request protocol. Its schema table mixes verifiers with the EntryItem message class.
 */
package app.cast2;

public final class ProtoMessageV3 extends GeneratedMessageLite implements MessageDispatch {
    private static final ProtoMessageV3 DEFAULT_INSTANCE = new ProtoMessageV3();
    private int field1_;
    private int field2_;
    private int field3_;
    private int field4_;
    /**
     * This list is initialized at its declaration and field6_ in the constructor, so both lists
     * start empty on every instance, including the default one.
     */
    private MessageList field5_ = ArrayMessageList.EMPTY;
    private MessageList field6_;

    static {
        // Static initializers run in textual order, so DEFAULT_INSTANCE is already assigned when
        // it is registered here.
        GeneratedMessageLite.registerDefaultInstance(ProtoMessageV3.class, DEFAULT_INSTANCE);
    }

    public ProtoMessageV3() {
        MessageList messageList = ArrayMessageList.EMPTY;
        this.field6_ = messageList;
    }

    public static ProtoMessageV3 getDefaultInstance() {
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
                // EntryItem appears at two positions, and entries are read by position, so neither
                // position can be dropped.
                Object[] objects = {"", "", shared.SharedConstants.PROTO_MESSAGE_V3_VERIFIER, "", androidx.activity.p_2.F, "", EntryItem.class, "", EntryItem.class, "", support.SupportConstants.PROTO_MESSAGE_V3_VERIFIER};
                ProtoMessageV3 protoMessageV3 = DEFAULT_INSTANCE;
                return new RawMessageInfo(protoMessageV3, "", objects);
            case 3:
                return new ProtoMessageV3();
            case 4:
                // The builder is a VariantBuilder constructed with 2.
                return new VariantBuilder(2);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
