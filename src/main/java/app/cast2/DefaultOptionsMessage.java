/*
 * Builder whose prototype depends on data: 1 picks OptionsVariantMessage, 2 OptionsExtraMessage,
 * and any other value, such as StringMessage's 0, StringMessage.
 */
package app.cast2;

public final class DefaultOptionsMessage extends MessageBuilder implements MessageLike {
   public DefaultOptionsMessage(int data) {
      super(data == 1 ? OptionsVariantMessage.getDefaultInstance() : (data == 2 ? OptionsExtraMessage.getDefaultInstance() : StringMessage.getDefaultInstance()));
   }
}
