/*
 * Schema for messages whose content lives in unknown fields plus optional extensions.
 * Immutability, sizing, equality and merging go to the unknown-fields handler. Most methods
 * consult the extension handler only when hasExtensions is set, a flag decided once in the
 * constructor from the prototype. newInstance uses the prototype's dispatch when the prototype is
 * a ProtoMessage, and otherwise builds a partial message from its builder.
 */
package app.cast2;

import java.io.IOException;

public final class MessageSchema implements Schema {
   public final UnknownFieldsHandler schemaInfo;
   public final boolean hasExtensions;
   public final ExtensionHandler extensionSchema;
   public final MessageContract messageLite;

   public MessageSchema(UnknownFieldsHandler schemaInfo, ExtensionHandler keys, MessageContract messageLite) {
      this.schemaInfo = schemaInfo;
      this.hasExtensions = keys.hasExtensions(messageLite);
      this.extensionSchema = keys;
      this.messageLite = messageLite;
   }

   @Override
   public final void makeImmutable(Object message) {
      this.schemaInfo.makeImmutable(message);
      this.extensionSchema.makeImmutable(message);
   }

   @Override
   public final int getSerializedSize(Object message) {
      UnknownFieldsHandler handler = this.schemaInfo;
      int size = handler.getSerializedSize(handler.getFromMessage(message));
      if (this.hasExtensions) {
         this.extensionSchema.getExtensions(message);
         throw null;
      }
      return size;
   }

   @Override
   public final int computeHash(Object message) {
      this.schemaInfo.getFromMessage(message).getClass();
      if (this.hasExtensions) {
         this.extensionSchema.getExtensions(message);
         throw null;
      }
      // The hash is a fixed constant and does not vary with message content; the getClass call
      // serves only to reject a null unknown-fields value.
      return 506991;
   }

   @Override
   public final boolean isEqual(Object message, Object other) {
      // Two messages compare equal when their unknown-field values are equal by equals.
      if (!this.schemaInfo.getFromMessage(message).equals(this.schemaInfo.getFromMessage(other))) {
         return false;
      }
      if (this.hasExtensions) {
         this.extensionSchema.getExtensions(message);
         this.extensionSchema.getExtensions(other);
         throw null;
      }
      return true;
   }

   @Override
   public final void mergeFrom(Object message, Object other) {
      UnknownFieldsHandler handler = this.schemaInfo;
      Class messageClass = SchemaHelper.messageClass;
      // Merging combines the unknown-field values of both messages and stores the result back into
      // message.
      handler.setToMessage(message, handler.merge(handler.getFromMessage(message), handler.getFromMessage(other)));
      if (this.hasExtensions) {
         this.extensionSchema.getExtensions(other);
         throw null;
      }
   }

   @Override
   public final boolean isInitialized(Object message) {
      this.extensionSchema.getExtensions(message);
      throw null;
   }

   @Override
   public final void writeTo(Object message, ProtoWriter writer) throws IOException {
      this.extensionSchema.getExtensions(message);
      throw null;
   }

   @Override
   public final ProtoMessage newInstance() {
      MessageContract prototype = this.messageLite;
      if (prototype instanceof ProtoMessage) {
         // Operation 4 is the new-instance case in the dispatch methods shown here; for example,
         // ConfigMessage returns a fresh ConfigMessage.
         return (ProtoMessage) ((ProtoMessage) prototype).dispatch(null, 4);
      }
      return prototype.toBuilder().buildPartial();
   }
}
