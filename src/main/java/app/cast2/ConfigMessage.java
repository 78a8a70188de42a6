/*
 * Message with a bit field and int and boolean fields, driven by dispatch on an operation code;
 * its default instance is registered in the static block.
 */
package app.cast2;

import verifiers.EnumVerifiers;

public final class ConfigMessage extends ProtoMessage implements MessageLike {
   private static final ConfigMessage DEFAULT_INSTANCE = new ConfigMessage();
   private int bitField0;
   private int intFieldB;
   private int intFieldA;
   private boolean boolFieldA;
   private boolean boolFieldB;
   private int intFieldC;
   private int intFieldD;

   static {
      ProtoMessage.registerDefaultInstance(ConfigMessage.class, DEFAULT_INSTANCE);
   }

   @Override
   public final Object dispatch(ProtoMessage message, int operation) {
      // The operation is shifted down by one: 1 returns the initialized marker 1, 3 the schema
      // info, 4 a new instance, 5 a builder and 6 the default instance; 2 and other values return
      // null.
      switch (operation - 1) {
         case 0:
            return (byte) 1;
         case 2:
            Object[] objects = new Object[]{"", "", "", EnumVerifiers.configVerifier, "", "", "", androidx.activity.p_2.D, ""};
            return new RawMessageInfo(DEFAULT_INSTANCE, "", objects);
         case 3:
            return new ConfigMessage();
         case 4:
            return new DefaultConfigMessage(1);
         case 5:
            return DEFAULT_INSTANCE;
         default:
            return null;
      }
   }

   public static ConfigMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }
}
