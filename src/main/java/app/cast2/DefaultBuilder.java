/*
 * Builds TwoStringMessage values, starting from its shared default instance.
 */
package app.cast2;

public final class DefaultBuilder extends LiteBuilderBase implements MessageDispatch {
    public DefaultBuilder() {
        super(TwoStringMessage.getDefaultInstance());
    }

    // The argument is not used.
    public DefaultBuilder(int i) {
        super(TwoStringMessage.getDefaultInstance());
    }
}
