/*
 * Lite message with two string fields, name and label, that default to empty. Presence bit 1 marks
 * name as set and bit 2 marks label. newBuilder creates builders from the registered default
 * instance. The static setters reject null before changing any state.
 */
package app.cast2;

public final class TwoStringMessage extends LiteMessage implements LiteMessageContract {
   private static final TwoStringMessage DEFAULT_INSTANCE;
   private int bitField;
   private String name = "";
   private String label = "";

   static {
      TwoStringMessage instance;
      LiteMessage.registerDefaultInstance(TwoStringMessage.class, instance = new TwoStringMessage());
      DEFAULT_INSTANCE = instance;
   }

   public static TwoStringMessageBuilder newBuilder() {
      return (TwoStringMessageBuilder)DEFAULT_INSTANCE.createBuilder();
   }

   @Override
   public final Object dispatchMessage(LiteMessage msg, int dispatchCode) {

	   // Same shifted codes as the other messages. Code 3 returns a three-entry layout and code 5
	   // returns TwoStringMessageBuilder(0).
	   switch (dispatchCode - 1) {
         case 0:
            return (byte)1;
         case 1:
         default:
            return null;
         case 2:
        	 String info = "";
            Object[] objects = new Object[]{info, info, info};
            return new MessageLayout(DEFAULT_INSTANCE, info, objects);
         case 3:
            return new TwoStringMessage();
         case 4:
            return new TwoStringMessageBuilder(0);
         case 5:
            return DEFAULT_INSTANCE;
      }
   }

   public static TwoStringMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static void setName(TwoStringMessage message, String value) {
      // getClass throws a NullPointerException on null before the bit or the field changes, so a
      // failed call leaves the message untouched.
      value.getClass();
      message.bitField |= 1;
      message.name = value;
   }

   public static void setLabel(TwoStringMessage message, String value) {
      value.getClass();
      // Bit 2 marks label as set and leaves name's bit 1 unchanged.
      message.bitField |= 2;
      message.label = value;
   }
}
