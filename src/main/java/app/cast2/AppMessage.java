/*
 * Protobuf-lite style message with scalar and nested fields, registered once under a shared
 * default instance. dynamicMethod is the single dispatch point for message info, new instances,
 * builders and the default. Static setters write a field and mark it in bitField0, and mergeFrom
 * returns a builder seeded from a given message by merging through SchemaRegistry.
 */
package app.cast2;

import app.common.FormatVerifiers;
import app.internal.LevelVerifiers;
import app.measurement.StatusVerifiers;

public final class AppMessage extends ProtoMessage implements ProtoMessageOrBuilder {
    private static final AppMessage DEFAULT_INSTANCE = new AppMessage();
    private boolean visible;
    private int format;
    private boolean enabled;
    private int mode;
    private ExtrasInfo extras;
    private long timestamp;
    private int origin;
    private int state;
    private SourceInfo source;
    /**
     * Bits set by the setters: source 0x1, enabled 0x2, timestamp 0x4, priority 0x40, format 0x80,
     * origin 0x400, active 0x800, width 0x1000, height 0x2000, visible 0x4000.
     */
    private int bitField0;
    private int category;
    private boolean active;
    private int width;
    private int height;
    private int priority;
    private int depth;

    static {
        ProtoMessage.registerDefaultInstance(AppMessage.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(ProtoMessage method, int mode) {
        // mode is shifted to zero-based: mode 1 returns the byte 1, mode 3 the RawMessageInfo,
        // mode 4 a fresh empty AppMessage, mode 5 a new builder, mode 6 the default instance; mode
        // 2 and any other value return null.
        int methodToInvoke = mode - 1;
        if (methodToInvoke != 0) {
            if (methodToInvoke != 2) {
                if (methodToInvoke != 3) {
                    if (methodToInvoke != 4) {
                        if (methodToInvoke != 5) {
                            return null;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    return new MessageLiteBuilder(0);
                }
                return new AppMessage();
            }
            return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", "", LevelVerifiers.LEVEL, "", StatusVerifiers.RESULT, "", "", "", "", FormatVerifiers.FORMAT, "", "", "", "", ""});
        }
        return (byte) 1;
    }

    public static AppMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the same object as getDefaultInstance.
     */
    public static AppMessage getDefaultInstanceAlias() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Each setter ORs in its bit whatever the value, so setWidth(m, 0) still turns on 0x1000 and
     * setSource(m, null) still turns on 0x1.
     */
    public static void setSource(AppMessage obj, SourceInfo value) {
        obj.source = value;
        obj.bitField0 |= 1;
    }

    public static void setEnabled(AppMessage obj, boolean value) {
        obj.bitField0 |= 2;
        obj.enabled = value;
    }

    public static void setTimestamp(AppMessage obj, long value) {
        obj.bitField0 |= 4;
        obj.timestamp = value;
    }

    public static void setPriority(AppMessage obj, int value) {
        obj.bitField0 |= 0x40;
        obj.priority = value;
    }

    public static void setFormat(AppMessage obj, int value) {
        obj.bitField0 |= 0x80;
        obj.format = value;
    }

    public static void setOrigin(AppMessage obj, int value) {
        obj.bitField0 |= 0x400;
        obj.origin = value;
    }

    public static void setActive(AppMessage obj, boolean value) {
        obj.bitField0 |= 0x800;
        obj.active = value;
    }

    public static void setWidth(AppMessage obj, int value) {
        obj.bitField0 |= 0x1000;
        obj.width = value;
    }

    public static void setHeight(AppMessage obj, int value) {
        obj.bitField0 |= 0x2000;
        obj.height = value;
    }

    public static void setVisible(AppMessage obj, boolean value) {
        obj.bitField0 |= 0x4000;
        obj.visible = value;
    }

    public static MessageLiteBuilder newBuilder() {
        return (MessageLiteBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * Starts a builder from the default instance and merges obj's fields into its message.
     */
    public static MessageLiteBuilder mergeFrom(AppMessage obj) {
        LiteBuilderBase builder = DEFAULT_INSTANCE.createBuilder();
        // When obj equals the builder's starting instance, nothing is merged and the builder is
        // returned as is.
        if (!builder.instance.equals(obj)) {
            // The schema merge writes into its target, so a non-mutable message is first replaced
            // by a fresh instance from dynamicMethod mode 4 with the old contents merged in.
            if (!builder.message.isMutable()) {
                ProtoMessage messageWrapper = (ProtoMessage) builder.instance.dynamicMethod(null, 4);
                ProtoMessage message = builder.message;
                SchemaRegistry.INSTANCE.schemaFor(messageWrapper.getClass()).mergeFrom(messageWrapper, message);
                builder.message = messageWrapper;
            }
            ProtoMessage instance = builder.message;
            SchemaRegistry.INSTANCE.schemaFor(instance.getClass()).mergeFrom(instance, obj);
        }
        return (MessageLiteBuilder) builder;
    }
}
