/*
 * Lite message holding three int fields, a presence bit field and a repeated entries list, with a
 * shared default instance registered when the class loads. The layout's objects array names
 * IntFieldsEntry as a referenced class. dispatchMessage answers the runtime's requests by code.
 */
package app.cast2;

public final class IntFieldsMessage extends LiteMessage implements LiteMessageContract {
   private static final IntFieldsMessage DEFAULT_INSTANCE;
   private int bitField;
   private int first;
   private int second;
   private int third;
   /**
    * Starts as the shared empty list, so reads of a new message never see null.
    */
   private ProtoList entries = ArrayProtoList.EMPTY;

   static {
      IntFieldsMessage instance;
      LiteMessage.registerDefaultInstance(IntFieldsMessage.class, instance = new IntFieldsMessage());
      DEFAULT_INSTANCE = instance;
   }

   public static IntFieldsMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   @Override
   public final Object dispatchMessage(LiteMessage msg, int dispatchCode) {

	   // The codes are shifted by one. Code 1 returns byte 1, 3 returns the layout, 4 a new
	   // message, 5 an IntFieldsMessageBuilder and 6 the default instance. Code 2 and unknown
	   // codes return null. For example, code 4 reaches case 3.
	   switch (dispatchCode - 1) {
         case 0:
            return (byte)1;
         case 1:
         default:
            return null;
         case 2:
        	 String info = "";
            Object[] objects = new Object[]{info, info, info, info, info, IntFieldsEntry.class};
            return new MessageLayout(DEFAULT_INSTANCE, info, objects);
         case 3:
            return new IntFieldsMessage();
         case 4:
            return new IntFieldsMessageBuilder(0);
         case 5:
            return DEFAULT_INSTANCE;
      }
   }
}
