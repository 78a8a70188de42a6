/*
 * Builder whose prototype depends on data: 1 picks ConfigMessage, 2 ExtendedConfigMessage, and any
 * other value BaseConfigMessage.
 */
package app.cast2;

public final class DefaultConfigMessage extends MessageBuilder implements MessageLike {
   public DefaultConfigMessage(int data) {
      super(data == 1 ? ConfigMessage.getDefaultInstance() : (data == 2 ? ExtendedConfigMessage.getDefaultInstance() : BaseConfigMessage.getDefaultInstance()));
   }
}
