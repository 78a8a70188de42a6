/*
 * Defines a message with five int fields, with generic operations routed through dynamicMethod by
 * key. The static block registers the shared default instance when the class loads.
 */
package app.cast2;

public final class MediaInfoMessage extends GeneratedMessageLite implements MessageDispatch {
    private static final MediaInfoMessage DEFAULT_INSTANCE = new MediaInfoMessage();
    private int extra;
    private int name;
    private int status;
    private int value;
    private int version;

    public static MediaInfoMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite message, int i) {
        // Keys shift down by one: key 1 yields byte 1, key 3 the info, key 4 a new message, key 5
        // a MediaInfoBuilder, key 6 the default instance; others yield null.
        switch (i - 1) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 1:
                return null;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", ""});
            case 3:
                return new MediaInfoMessage();
            case 4:
                return new MediaInfoBuilder(1);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
    static {
        registerDefaultInstance(MediaInfoMessage.class, DEFAULT_INSTANCE);
    }
}
