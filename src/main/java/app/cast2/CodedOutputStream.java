/*
 * Computes the encoded sizes of protocol fields and declares the write operations that subclasses
 * implement. Varint sizes grow by one byte for each seven bits of payload. The static size helpers
 * let callers size a message before writing it.
 */
package app.cast2;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Encodes and writes protocol message fields.
 */
public abstract class CodedOutputStream extends o7.ByteSink {
    public static final Logger LOGGER = Logger.getLogger(CodedOutputStream.class.getName());
    /**
     * Copied from UnsafeAccess once, when the class is initialised.
     */
    public static final boolean UNSAFE_ARRAYS_SUPPORTED = UnsafeAccess.UNSAFE_ARRAYS_SUPPORTED;
    public CodedOutputWriter writer;

    public CodedOutputStream() {
    }

    public CodedOutputStream(int i) {
    }

    // When the encoded length cannot be measured, the string is encoded with the charset to count its bytes.
    public static int computeStringSize(String string) {

      int length;
      try {
         length = Utf8Length.encodedLength(string);
      } catch (InvalidUtf16Exception ex) {

         byte[] bytes = string.getBytes(EncodingConstants.CHARSET);

         length = bytes.length;
      }

      // Strings are written as a varint length followed by their bytes. For example, "abc" gives 1
      // + 3 = 4.
      return computeVarint32Size(length) + length;
   }


   public abstract void writeRawByte(byte b) throws IOException;
   public abstract void writeBool(int i, boolean bl) throws IOException;
   public abstract void writeBytes(int i, ByteSequence ab) throws IOException;
   public abstract void writeFixed32(int i, int j) throws IOException;
   public abstract void writeFixed32NoTag(int i) throws IOException;
   public abstract void writeFixed64(long l, int i) throws IOException;
   public abstract void writeFixed64NoTag(long l) throws IOException;
   public abstract void writeInt32(int i, int j) throws IOException;
   public abstract void writeInt32NoTag(int i) throws IOException;
   public abstract void writeString(int i, String str) throws IOException;
   public abstract void writeTag(int i, int j) throws IOException;
   public abstract void writeUInt32(int i, int j) throws IOException;
   public abstract void writeUInt32NoTag(int i) throws IOException;
   public abstract void writeUInt64(long l, int i) throws IOException;
   public abstract void writeUInt64NoTag(long l) throws IOException;

   @Deprecated
   public static int computeMessageSize(int fieldNumber, SerializableMessage msg, SerializationSchema schema) {
      int msgByteCount = ((AbstractSerializableMessage) msg).getSerializedSize(schema);
      int tagSize = CodedOutputStream.computeVarint32Size(fieldNumber << 3);
      return tagSize + tagSize + msgByteCount;
   }

   /**
    * A negative int32 is sign-extended to 64 bits when encoded, so it always takes the maximum of
    * 10 bytes. For example, -1 returns 10.
    */
   public static int computeInt32SizeNoTag(int fieldNumber) {
      if (fieldNumber >= 0) {
         return computeVarint32Size(fieldNumber);
      }
      return 10;
   }

   /**
    * Each mask tests whether any bit beyond the next seven-bit group is set. For example, 300
    * passes the ~0x3FFF test but not the ~0x7F test, so it returns 2. Any negative value returns
    * 5.
    */
   public static int computeVarint32Size(int fieldNumber) {
      if ((fieldNumber & ~0x7F) == 0) {
         return 1;
      }
      if ((fieldNumber & ~0x3FFF) == 0) {
         return 2;
      }
      if ((fieldNumber & ~0x1FFFFF) == 0) {
         return 3;
      }
      if ((fieldNumber & ~0xFFFFFFF) == 0) {
         return 4;
      }
      return 5;
   }

   public static int computeVarint64Size(long fieldNumber) {
      if ((fieldNumber & ~0x7FL) == 0) {
         return 1;
      }
      // Negative longs use all 64 bits, which always needs 10 bytes.
      if (fieldNumber < 0L) {
         return 10;
      }
      // Starts at 2 because values below 128 have already returned 1. Each test then adds bytes
      // for a higher bit range and shifts that range away. For example, 2^35 adds 4 and shifts to
      // 128, and the later tests fail, giving 6.
      int bytes = 2;
      if ((fieldNumber & 0xFFFFFFF800000000L) != 0) {
         bytes += 4;
         fieldNumber >>>= 28;
      }
      if ((fieldNumber & ~0x1FFFFF) != 0) {
         bytes += 2;
         fieldNumber >>>= 14;
      }
      if ((fieldNumber & ~0x3FFF) != 0) {
         bytes++;
      }
      return bytes;
   }
}
