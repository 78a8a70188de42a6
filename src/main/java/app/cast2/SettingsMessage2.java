/*
 * Protobuf-lite style message with a nested SettingsMessage, int and boolean fields and a bit
 * mask, registered under a shared default instance. dynamicMethod maps mode 1 to the byte 1, mode
 * 3 to the RawMessageInfo with its verifier objects, mode 4 to a new empty instance, mode 5 to a
 * SharedMessageBuilder(1) and mode 6 to the default; mode 2 and every other mode return null.
 */
package app.cast2;

import app.common.FormatVerifiers;
import app.measurement.StatusVerifiers;
import app.measurement.TypeVerifiers;
import app.vision.ModeVerifiers;

public final class SettingsMessage2 extends ProtoMessage implements ProtoMessageOrBuilder {
    private static final SettingsMessage2 DEFAULT_INSTANCE = new SettingsMessage2();
    private SettingsMessage settings;
    private int limit;
    private int version;
    private boolean enabled;
    private int weight;
    private int count;
    private int bitField0;

    static {
        ProtoMessage.registerDefaultInstance(SettingsMessage2.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(ProtoMessage method, int mode) {
        switch (mode - 1) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", ModeVerifiers.DEFAULT, "", StatusVerifiers.STATUS, "", TypeVerifiers.TYPE, "", "", FormatVerifiers.FORMAT});
            case 3:
                return new SettingsMessage2();
            case 4:
                return new SharedMessageBuilder(1);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public static SettingsMessage2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
