/*
 * Builder whose base message depends on i: 1 picks ConfigDefaults, 2 CountersDefaults, any other
 * value SettingsDefaults.
 */
package app.cast2;

public final class AppMessageBuilder extends LiteBuilderBase implements ProtoMessageOrBuilder {
    public AppMessageBuilder(int i) {
        super(i != 1 ? i != 2 ? (ProtoMessage) SettingsDefaults.getDefaultInstance() : (ProtoMessage) CountersDefaults.getDefaultInstance() : (ProtoMessage) ConfigDefaults.getDefaultInstance());
    }
}
