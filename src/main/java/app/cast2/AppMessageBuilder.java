package app.cast2;

public final class AppMessageBuilder extends ProtoBuilder<ProtoMessage, AppMessageBuilder> implements ProtoMessageOrBuilder {
    public AppMessageBuilder(int i) {
        super(i != 1 ? i != 2 ? (ProtoMessage) SettingsDefaults.getDefaultInstance() : (ProtoMessage) CountersDefaults.getDefaultInstance() : (ProtoMessage) ConfigDefaults.getDefaultInstance());
    }
}
