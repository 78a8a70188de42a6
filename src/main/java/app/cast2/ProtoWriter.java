/*
 * Writes protobuf fields to a CodedOutputStream, one method per wire encoding, most delegating
 * straight to the stream. The constructor sets the ArrayOutputStream's outputSink back to this
 * writer, so nested messages and groups written by schema.writeTo come back through the same
 * writer. Methods taking a long pass the long first and the int second to the stream's 64-bit
 * calls.
 */
package app.cast2;

import java.io.IOException;
import java.nio.charset.Charset;

public final class ProtoWriter {
    public final CodedOutputStream output;

    public final void writeMessage(int fieldNumber, Schema schema, Object value) throws IOException {
        CodedOutputStream codedOutput = this.output;
        MessageLite message = (MessageLite) value;
        ArrayOutputStream output = (ArrayOutputStream) codedOutput;
        // Length-delimited tag: field number shifted past the 3 wire-type bits with type 2, e.g.
        // field 5 gives 42; the length prefix must equal the body's serialized size.
        output.writeRawVarint32(fieldNumber << 3 | 2);
        output.writeRawVarint32(((SizeComputer) message).getSerializedSize(schema));
        schema.writeTo(message, output.outputSink);
    }

    public final void writeInt32Field(int i, int i2) throws IOException {
        this.output.writeInt32(i, i2);
    }

    public final void writeFloat(int i, float f) throws IOException {
        // Raw bits keep NaN payloads unchanged.
        this.output.writeFixed32(i, Float.floatToRawIntBits(f));
    }

    public final void writeUInt32(int i, int i2) throws IOException {
        this.output.writeUInt32(i, i2);
    }

    public final void writeInt64(long j, int i) throws IOException {
        this.output.writeInt64(j, i);
    }

    public final void writeUInt64(long j, int i) throws IOException {
        this.output.writeUInt64(j, i);
    }

    public final void writeInt32(int i, int i2) throws IOException {
        this.output.writeInt32(i, i2);
    }

    public final void writeFixed64(long j, int i) throws IOException {
        this.output.writeFixed64(j, i);
    }

    public final void writeBool(int i, boolean z) throws IOException {
        this.output.writeBool(i, z);
    }

    public final void writeBytes(int i, ByteString byteString) throws IOException {
        this.output.writeBytes(i, byteString);
    }

    public final void writeEnum(int i, int i2) throws IOException {
        this.output.writeInt32(i, i2);
    }

    public final void writeSFixed32(int i, int i2) throws IOException {
        this.output.writeSFixed32(i, i2);
    }

    public final void writeSInt32(int i, int i2) throws IOException {
        // ZigZag: (n << 1) ^ (n >> 31) maps 0, -1, 1, -2 to 0, 1, 2, 3, keeping small negatives
        // short; i2 + i2 equals i2 << 1.
        this.output.writeUInt32(i, (i2 >> 31) ^ (i2 + i2));
    }

    public final void writeSFixed64(long j, int i) throws IOException {
        // Signed and unsigned fixed64 share one bit pattern, so writeFixed64 takes the value
        // unchanged.
        this.output.writeFixed64(j, i);
    }

    public final void writeSInt64(long j, int i) throws IOException {
        // 64-bit form of the same mapping with an arithmetic shift of 63; e.g. -3 becomes 5.
        this.output.writeUInt64((j + j) ^ (j >> 63), i);
    }

    public final void writeGroup(int fieldNumber, Schema schema, Object value) throws IOException {
        CodedOutputStream codedOutput = this.output;
        MessageLite message = (MessageLite) value;
        codedOutput.writeFixed32(fieldNumber, 3);
        schema.writeTo(message, codedOutput.outputSink);
        codedOutput.writeFixed32(fieldNumber, 4);
    }

    public final void writeDouble(double d, int i) throws IOException {
        this.output.writeFixed64(Double.doubleToRawLongBits(d), i);
    }

    public ProtoWriter(ArrayOutputStream arrayOutputStream) {
        Charset charset = Internal.UTF_8;
        this.output = arrayOutputStream;
        arrayOutputStream.outputSink = this;
    }
}
