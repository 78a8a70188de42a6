/*
 * Abstract base with putByte and putObject operations taking a long, and two shared instances,
 * NATIVE_ACCESSOR and SAFE_ACCESSOR.
 */
package app.cast2;

public abstract class MemoryAccessor {
    public static final NativeMemoryAccessor NATIVE_ACCESSOR = new NativeMemoryAccessor();
    public static final SafeMemoryAccessor SAFE_ACCESSOR = new SafeMemoryAccessor();

    public abstract void putByte(long j, Object obj);

    public abstract void putObject(long j, Object obj, Object obj2);
}
