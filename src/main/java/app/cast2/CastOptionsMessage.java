/*
 * Defines a message with three int fields whose generic operations are all routed through
 * dynamicMethod, keyed by a small integer. The static block registers the shared default instance
 * for the class when it loads.
 */
package app.cast2;

import app.registry.ValueVerifier;

public final class CastOptionsMessage extends GeneratedMessageLite implements MessageDispatch {
    private static final CastOptionsMessage DEFAULT_INSTANCE = new CastOptionsMessage();
    private int name;
    private int value;
    private int version;

    public static CastOptionsMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite message, int i) {
        // The key is shifted down by one, so key 1 gives the byte 1, key 3 the message info, key 4
        // a fresh empty message, key 5 a builder and key 6 the shared default; key 2 and unknown
        // keys give null.
        switch (i - 1) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 1:
                return null;
            case 2:
                // The object array pairs its strings with two ValueVerifier.DEFAULT entries, used
                // to check values.
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ValueVerifier.DEFAULT, "", ValueVerifier.DEFAULT});
            case 3:
                return new CastOptionsMessage();
            case 4:
                return new DefaultOptionsMessage(2);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
    static {
        registerDefaultInstance(CastOptionsMessage.class, DEFAULT_INSTANCE);
    }
}
