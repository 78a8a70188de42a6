/*
 * Builder over the AppMessage default instance; the int constructor ignores its argument and
 * matches the no-argument one.
 */
package app.cast2;

public final class MessageLiteBuilder extends LiteBuilderBase implements ProtoMessageOrBuilder {
    public MessageLiteBuilder() {
        super(AppMessage.getDefaultInstance());
    }

    public MessageLiteBuilder(int i) {
        super(AppMessage.getDefaultInstance());
    }
}
