/*
 * Reads and writes values at raw offsets through Unsafe. Doubles and floats are stored as their
 * raw long or int bits, while bytes and booleans go through UnsafeAccess helpers chosen by the
 * platform's byte order.
 */
package app.cast2;

import sun.misc.Unsafe;

public final class UnsafeMemoryAccessor extends MemoryAccessor {
   public UnsafeMemoryAccessor(Unsafe unsafe) {
      super(unsafe);
   }

   @Override
   public final double getDouble(long offset, Object target) {
      // Reads the 8 bytes at offset as a long and reinterprets the bits, so a value written by
      // putDouble, such as 1.5, reads back as 1.5.
      return Double.longBitsToDouble(unsafe.getLong(target, offset));
   }

   @Override
   public final float getFloat(long offset, Object target) {
      return Float.intBitsToFloat(unsafe.getInt(target, offset));
   }

   @Override
   public final void putBoolean(Object target, long offset, boolean value) {
      // A boolean is stored as a single byte, 1 for true and 0 for false.
      if (UnsafeAccess.bigEndian) {
         UnsafeAccess.putByteBigEndian(target, offset, (byte)(value ? 1 : 0));
      } else {
         UnsafeAccess.putByteLittleEndian(target, offset, (byte)(value ? 1 : 0));
      }

   }

   @Override
   public final void putByte(Object target, long offset, byte value) {
      if (UnsafeAccess.bigEndian) {
         UnsafeAccess.putByteBigEndian(target, offset, value);
      } else {
         UnsafeAccess.putByteLittleEndian(target, offset, value);
      }

   }

   @Override
   public final void putDouble(Object target, long offset, double value) {
      long bits = Double.doubleToLongBits(value);
      unsafe.putLong(target, offset, bits);
   }

   @Override
   public final void putFloat(Object target, long offset, float value) {
      int bits = Float.floatToIntBits(value);
      unsafe.putInt(target, offset, bits);
   }

   @Override
   public final boolean getBoolean(long offset, Object target) {
      if (UnsafeAccess.bigEndian) {
         return UnsafeAccess.getBooleanBigEndian(offset, target);
      } else {
         return UnsafeAccess.getBooleanLittleEndian(offset, target);
      }
   }
}
