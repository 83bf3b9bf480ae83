/*
 * Declares a sink that writes into an accessible Buffer and is also a WritableByteChannel; most
 * write methods return the sink itself, so calls can be chained.
 */
package okio;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

public interface BufferedSink extends Sink, WritableByteChannel {
    Buffer buffer();

    BufferedSink emitCompleteSegments() throws IOException;

    @Override
    void flush() throws IOException;

    long writeAll(Source source) throws IOException;

    BufferedSink writeByte(int b) throws IOException;

    BufferedSink writeByteString(ByteString byteString) throws IOException;

    BufferedSink writeBytes(byte[] source) throws IOException;

    BufferedSink writeDecimalLong(long v) throws IOException;

    BufferedSink writeHexadecimalLong(long v) throws IOException;

    BufferedSink writeIntLe(int i) throws IOException;

    /**
     * Writes byteCount bytes of source starting at offset, whereas writeBytes takes the whole
     * array.
     */
    BufferedSink writeRange(byte[] source, int offset, int byteCount) throws IOException;

    BufferedSink writeShort(int s) throws IOException;

    BufferedSink writeUtf8(String string) throws IOException;
}
