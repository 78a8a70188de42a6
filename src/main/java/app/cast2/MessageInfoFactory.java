/*
 * Supplies schema descriptions for generated lite message classes by asking each class's
 * registered default instance for them, and rejects other classes.
 */
package app.cast2;

public final class MessageInfoFactory implements MessageInfoFactoryType {
    public static final MessageInfoFactory INSTANCE = new MessageInfoFactory();

    @Override // app.cast2.MessageInfoFactoryType
    public final MessageInfo getMessageInfo(Class cls) {
        // isSupported applies the same test, so callers can check first instead of catching this
        // exception.
        if (!GeneratedMessageLite.class.isAssignableFrom(cls)) {
            throw new IllegalArgumentException("Unsupported message type: ".concat(cls.getName()));
        }
        try {
            // In the message classes shown, request 3 is the one whose switch case returns a
            // RawMessageInfo.
            return (MessageInfo) GeneratedMessageLite.getDefaultInstance(cls.asSubclass(GeneratedMessageLite.class)).dynamicMethod(null, 3);
        } catch (Exception e) {
            String valueOf = cls.getName();
            throw new RuntimeException("Unable to get message info for ".concat(valueOf), e);
        }
    }

    @Override // app.cast2.MessageInfoFactoryType
    public final boolean isSupported(Class cls) {
        return GeneratedMessageLite.class.isAssignableFrom(cls);
    }
}
