/*
 * Message with a bit field and two int fields, using the same shifted operation scheme as
 * ConfigMessage; its schema info carries an enum verifier and a range verifier.
 */
package app.cast2;

import checks.RangeVerifiers;
import verifiers.EnumVerifiers;

public final class SettingsMessage extends ProtoMessage implements MessageLike {
   private static final SettingsMessage DEFAULT_INSTANCE = new SettingsMessage();
   private int bitField0;
   private int intFieldB;
   private int intFieldA;

   static {
      ProtoMessage.registerDefaultInstance(SettingsMessage.class, DEFAULT_INSTANCE);
   }

   @Override
   public final Object dispatch(ProtoMessage message, int operation) {
      // Operation 5 returns a SettingsMessageBuilder constructed with 0, and operation 4 returns a
      // fresh empty SettingsMessage.
      switch (operation - 1) {
         case 0:
            return (byte) 1;
         case 2:
            Object[] objects = new Object[]{"", "", EnumVerifiers.settingsVerifier, "", RangeVerifiers.settingsRangeVerifier};
            return new RawMessageInfo(DEFAULT_INSTANCE, "", objects);
         case 3:
            return new SettingsMessage();
         case 4:
            return new SettingsMessageBuilder(0);
         case 5:
            return DEFAULT_INSTANCE;
         default:
            return null;
      }
   }

   public static SettingsMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }
}
