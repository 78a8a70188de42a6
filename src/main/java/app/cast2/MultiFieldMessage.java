/*
 * Lite message with a nested OptionsMessage, four int fields, a long, a repeated options list and
 * a presence bit field. Its default instance is registered when the class loads. dispatchMessage
 * uses the same shifted codes as the other messages, with code 5 returning MessageBuilder(1).
 */
package app.cast2;

public final class MultiFieldMessage extends LiteMessage implements LiteMessageContract {
   private static final MultiFieldMessage DEFAULT_INSTANCE;
   private int bitField;
   private OptionsMessage options;
   private int first;
   private int second;
   private int third;
   private int fourth;
   private long fifth;
   /**
    * Starts as the shared empty list, so an unset repeated field is never null.
    */
   private ProtoList optionsList = ArrayProtoList.EMPTY;

   static {
      MultiFieldMessage instance;
      LiteMessage.registerDefaultInstance(MultiFieldMessage.class, instance = new MultiFieldMessage());
      DEFAULT_INSTANCE = instance;
   }

   public static MultiFieldMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   @Override
   public final Object dispatchMessage(LiteMessage msg, int dispatchCode) {
      String info;
      switch (dispatchCode - 1) {
         case 0:
            return (byte)1;
         case 1:
         default:
            return null;
         case 2:
            info = "";
            // Empty strings are interleaved with four field verifier constants from other
            // packages. The array ends with OptionsMessage.class, the nested message type the
            // layout references.
            Object[] objects = new Object[]{
               info, info, info, app.registry.SharedInstances.FIRST_FIELD_VERIFIER, info, a9.SharedConstants.SECOND_FIELD_VERIFIER,
               info, n8.StaticObjects.THIRD_FIELD_VERIFIER, info, ae.StaticHolder.FOURTH_FIELD_VERIFIER, info, info,
               OptionsMessage.class
            };
            return new MessageLayout(DEFAULT_INSTANCE, info, objects);
         case 3:
            return new MultiFieldMessage();
         case 4:
            return new MessageBuilder(1);
         case 5:
            return DEFAULT_INSTANCE;
      }
   }
}
