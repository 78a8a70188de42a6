/*
 * Message with two string fields that default to empty and an int list, registered as the default
 * instance in its static block.
 */
package app.cast2;

import converters.EntryConverter;
import util.ViewFinder;

public final class StringMessage extends ProtoMessage implements MessageLike {
   private static final ProtoMarker ENTRY_CONVERTER = new EntryConverter();
   private static final StringMessage DEFAULT_INSTANCE = new StringMessage();
   private int bitField0;
   private String name = "";
   private String value = "";
   /**
    * Starts as the shared EMPTY list, so a new message allocates no list of its own.
    */
   private ProtoIntList entries = IntArrayProtoList.EMPTY;

   static {
      ProtoMessage.registerDefaultInstance(StringMessage.class, DEFAULT_INSTANCE);
   }

   @Override
   public final Object dispatch(ProtoMessage message, int operation) {
      switch (operation - 1) {
         case 0:
            return (byte) 1;
         case 2:
            Object[] objects = new Object[]{"", "", "", "", ViewFinder.entryVerifier};
            return new RawMessageInfo(DEFAULT_INSTANCE, "", objects);
         case 3:
            return new StringMessage();
         case 4:
            // The builder is DefaultOptionsMessage with 0, whose constructor falls through to its
            // last branch and picks StringMessage's default instance.
            return new DefaultOptionsMessage(0);
         case 5:
            return DEFAULT_INSTANCE;
         default:
            return null;
      }
   }

   public static StringMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }
}
