/*
 * Builder for PayloadMessage that reads and writes one payload field on the instance under
 * construction.
 */
package app.cast2;

public final class ProtoBuilder extends LiteBuilderBase implements MessageDispatch {
    public ProtoBuilder() {
        super(PayloadMessage.getDefaultInstance());
    }

    public final AppMessage getPayload() {
        return ((PayloadMessage) this.instance).getPayload();
    }

    public final void setPayload(AppMessage appMessage) {
        // ensureMutable is called before the static setter writes to the instance.
        ensureMutable();
        PayloadMessage.setPayload((PayloadMessage) this.instance, appMessage);
    }

    /**
     * The int argument is ignored, so both constructors start from the same default.
     */
    public ProtoBuilder(int i) {
        super(PayloadMessage.getDefaultInstance());
    }
}
