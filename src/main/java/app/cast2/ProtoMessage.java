/*
 * Lite message type with twelve int fields and one boolean. Its per-type behavior is served
 * through dynamicMethod: the registered default instance, fresh instances, a ProtoMessageBuilder,
 * and a RawMessageInfo schema built from an object table of verifiers.
 */
package app.cast2;

public final class ProtoMessage extends GeneratedMessageLite implements MessageDispatch {
    private static final ProtoMessage DEFAULT_INSTANCE = new ProtoMessage();
    private int field1_;
    private int field10_;
    private int field11_;
    private int field12_;
    private boolean field13_;
    private int field2_;
    private int field3_;
    private int field4_;
    private int field5_;
    private int field6_;
    private int field7_;
    private int field8_;
    private int field9_;

    static {
        // The static block registers the default instance when the class loads, so lookups by
        // class, such as MessageInfoFactory's, can find it.
        GeneratedMessageLite.registerDefaultInstance(ProtoMessage.class, DEFAULT_INSTANCE);
    }

    public static ProtoMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // Answers the generic per-message requests, selected by the 1-based index i.
    @Override // app.cast2.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite generatedMessageLite, int i) {
        // Subtracting one maps request 1 to case 0. Request 1 returns the byte 1, 3 the schema, 4
        // a new instance, 5 a builder and 6 the default; 2 and unknown requests return null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                // RawMessageInfo consumes this array by position together with the string passed
                // beside it, so the entries must keep their order.
                Object[] objects = {"", "", "", "", core.CoreConstants.PROTO_MESSAGE_VERIFIER, "", base.BaseConstants.PROTO_MESSAGE_VERIFIER, "", common.CommonConstants.PROTO_MESSAGE_VERIFIER, "", shared.SharedConstants.PROTO_MESSAGE_VERIFIER, "", androidx.activity.p_2.C, "", MessageVerifiers.PROTO_MESSAGE_VERIFIER, "", "", "", ""};
                ProtoMessage protoMessage = DEFAULT_INSTANCE;
                return new RawMessageInfo(protoMessage, "", objects);
            case 3:
                return new ProtoMessage();
            case 4:
                return new ProtoMessageBuilder();
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
