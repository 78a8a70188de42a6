/*
 * Protobuf-lite style message with two long totals, a list and a bit mask, registered under a
 * shared default instance. dynamicMethod answers mode 1 with the byte 1, mode 3 with a
 * RawMessageInfo that references ExtraMessage.class, mode 4 with a new instance, mode 5 with
 * ProtoStub2(2) and mode 6 with the default; other modes give null.
 */
package app.cast2;

public final class CountersMessage extends ProtoMessage implements ProtoMessageOrBuilder {
    private static final CountersMessage DEFAULT_INSTANCE = new CountersMessage();
    private long totalCount;
    private int bitField0;
    /**
     * Starts as the shared empty list rather than null.
     */
    private ProtoList extras = ProtoLists.EMPTY_LIST;
    private long totalBytes;

    static {
        ProtoMessage.registerDefaultInstance(CountersMessage.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(ProtoMessage method, int mode) {
        int methodToInvoke = mode - 1;
        if (methodToInvoke != 0) {
            if (methodToInvoke != 2) {
                if (methodToInvoke != 3) {
                    if (methodToInvoke != 4) {
                        if (methodToInvoke != 5) {
                            return null;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    return new ProtoStub2(2);
                }
                return new CountersMessage();
            }
            return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", ExtraMessage.class});
        }
        return (byte) 1;
    }

    public static CountersMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
