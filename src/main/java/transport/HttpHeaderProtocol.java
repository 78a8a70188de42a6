/*
 * Thrift protocol that carries only raw HTTP header text. writeString writes a string's UTF-8
 * bytes straight to the transport. readString reads a whole header block: the first line through
 * the subclass's readStatusLine, then byte by byte up to the blank line, and returns everything as
 * UTF-8 text. Structure begin and end calls do nothing or return null, and every other primitive
 * read or write throws TProtocolException. headerBuffer is per-instance scratch space that each
 * read overwrites.
 */
package transport;

import wire.ClientTransport;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TSet;
import org.apache.thrift.protocol.TStruct;

public abstract class HttpHeaderProtocol extends TProtocol {
    public final ClientTransport transport;

    /**
     * Holds one byte per read in the scanners, or eight when a subclass reads a fixed chunk.
     */
    public final byte[] headerBuffer = new byte[8];

    public HttpHeaderProtocol(ClientTransport clientTransport) {
        super(clientTransport);
        this.transport = clientTransport;
    }

    /**
     * Must consume the first line, or its start, and append those bytes. It returns the state
     * readHeaderLines resumes in: 0 when nothing of CR LF CR LF has been matched yet, 2 when one
     * CR LF has already been consumed.
     */
    public abstract int readStatusLine(ByteArrayOutputStream byteArrayOutputStream) throws TException;

    @Override
    public final void readListEnd() {
    }

    @Override
    public final void readSetEnd() {
    }

    @Override
    public final void readMapEnd() {
    }

    @Override
    public final void readFieldEnd() {
    }

    @Override
    public final void readMessageEnd() {
    }

    @Override
    public final void readStructEnd() {
    }

    @Override
    public final void writeListEnd() {
    }

    @Override
    public final void writeMessageBegin(TMessage tMessage) throws TException {
    }

    @Override
    public final void writeMapEnd() {
    }

    @Override
    public final void writeListBegin(TList tList) throws TException {
    }

    @Override
    public final void writeStructEnd() {
    }

    @Override
    public final void writeFieldBegin(TField tField) throws TException {
    }

    @Override
    public final void writeFieldEnd() {
    }

    @Override
    public final void writeFieldStop() {
    }

    @Override
    public final void writeMessageEnd() {
    }

    @Override
    public final void writeSetEnd() throws TException {
    }

    @Override
    public final void writeStructBegin(TStruct tStruct) {
    }

    @Override
    public final void writeSetBegin(TSet tSet) {
    }

    /**
     * The read*Begin methods return null because headers have no nested structure; callers must
     * not dereference the result.
     */
    @Override
    public final TStruct readStructBegin() {
        return null;
    }

    @Override
    public final void writeByte(byte b) throws TException {
        // Only strings can be written; every other primitive write fails with a TProtocolException
        // of type 0.
        throw new TProtocolException(0, "Cannot write byte to headers");
    }

    @Override
    public final void writeI64(long l) throws TException {
        throw new TProtocolException(0, "Cannot write i64 to headers");
    }

    @Override
    public final void writeDouble(double d) throws TException {
        throw new TProtocolException(0, "Cannot write double to headers");
    }

    @Override
    public final void writeBinary(ByteBuffer buffer) throws TException {
        throw new TProtocolException(0, "Cannot write binary data to headers");
    }

    @Override
    public final void writeI32(int i) throws TException {
        throw new TProtocolException(0, "Cannot write i32 to headers");
    }

    @Override
    public final void writeBool(boolean value) throws TException {
        throw new TProtocolException(0, "Cannot write boolean to headers");
    }

    @Override
    public final void writeI16(short s) throws TException {
        throw new TProtocolException(0, "Cannot write i16 to headers");
    }

    @Override
    public final void writeString(String str) throws TException {
        try {
            // The limit counts chars, not bytes, so 8192 two-byte characters still pass and write
            // 16384 bytes.
            if (str.length() > 8192) {
                StringBuilder sb = new StringBuilder();
                sb.append("String write contains more than max chars. Size:");
                sb.append(str.length());
                sb.append(". Max:");
                sb.append(8192);
                throw new TException(sb.toString());
            }
            byte[] bytes = str.getBytes("UTF-8");
            // Nothing is added around the bytes: no length prefix and no line ending.
            this.transport.write(bytes, 0, bytes.length);
        } catch (UnsupportedEncodingException e) {
            throw new TException("JVM does not support UTF-8");
        }
    }

    @Override
    public final TMap readMapBegin() throws TException {
        return null;
    }

    @Override
    public final TMessage readMessageBegin() throws TException {
        return null;
    }

    @Override
    public final TSet readSetBegin() throws TException {
        return null;
    }

    @Override
    public final TField readFieldBegin() throws TException {
        return null;
    }

    @Override
    public final TList readListBegin() throws TException {
        return null;
    }

    @Override
    public final double readDouble() throws TException {
        // readI64 always throws, so this fails with the i64 message and never reaches the return.
        readI64();
        return 0.0d;
    }

    @Override
    public final boolean readBool() throws TException {
        throw new TProtocolException(0, "Cannot read boolean from headers");
    }

    @Override
    public final byte readByte() throws TException {
        throw new TProtocolException(0, "Cannot read byte from headers");
    }

    @Override
    public final short readI16() throws TException {
        throw new TProtocolException(0, "Cannot read i16 from headers");
    }

    @Override
    public final long readI64() throws TException {
        throw new TProtocolException(0, "Cannot read i64 from headers");
    }

    @Override
    public final int readI32() throws TException {
        throw new TProtocolException(0, "Cannot read i32 from headers");
    }

    @Override
    public final ByteBuffer readBinary() throws TException {
        throw new TProtocolException(0, "Cannot read binary data from headers");
    }

    @Override
    public final void writeMapBegin(TMap tMap) throws TException {
    }

    @Override
    public final String readString() throws TException {
        try {
            // The initial capacity of 200 grows as needed.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(200);
            // readStatusLine must run first because its return value is the starting state for the
            // header scan. The result keeps the first line, the headers and the final CR LF CR LF.
            readHeaderLines(byteArrayOutputStream, readStatusLine(byteArrayOutputStream));
            return byteArrayOutputStream.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new TException("JVM does not support UTF-8");
        }
    }

    // Reads byte by byte until the blank line (CR LF CR LF) that ends the header block
    public final void readHeaderLines(ByteArrayOutputStream byteArrayOutputStream, int state) throws TException {
        // The 8192-byte cap counts only bytes after the first line.
        for (int count = 0; count < 8192; count++) {
            this.transport.readSome(this.headerBuffer, 1);
            // Each byte is appended before it is checked, so the terminator ends up in the output.
            byteArrayOutputStream.write(this.headerBuffer, 0, 1);
            // States 0 to 3 count how much of CR LF CR LF has matched. For "A\r\n\r\n", A stays in
            // 0, then CR, LF, CR and LF move through 1, 2 and 3 and return. A CR in state 1 falls
            // back to 0. Starting in 2 means an immediate CR LF ends the block.
            if (state == 0) {
                if (this.headerBuffer[0] == 13) {
                    state = 1;
                }
            } else if (state == 1) {
                state = this.headerBuffer[0] == 10 ? 2 : 0;
            } else if (state == 2) {
                state = this.headerBuffer[0] == 13 ? 3 : 0;
            } else if (state == 3) {
                if (this.headerBuffer[0] == 10) {
                    return;
                }
                state = 0;
            } else {
                // Reached only if readStatusLine returns a state outside 0 to 3.
                throw new TException("Unknown state reading header");
            }
        }
        throw new TProtocolException(0, "Header data too long.");
    }
}
