/*
 * Builds messages starting from a default instance chosen by the constructor.
 */
package app.cast2;

public final class LiteBuilder extends LiteBuilderBase implements MessageDispatch {
    public LiteBuilder() {
        super(RecordMessage.getDefaultInstance());
    }

    public LiteBuilder(int i) {
        // 2 selects EntryMessage, 3 ReportMessage, and any other value SettingsMessage2.
        super(i != 2 ? i != 3 ? SettingsMessage2.getDefaultInstance() : ReportMessage.getDefaultInstance() : EntryMessage.getDefaultInstance());
    }
}
