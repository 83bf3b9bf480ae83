/*
 * Declares a source that is read through an accessible Buffer and is also a ReadableByteChannel.
 * It offers reads of bytes, numbers, strings and lines, lookahead through peek and rangeEquals,
 * and an InputStream view.
 */
package okio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import options.Options;

public interface BufferedSource extends Source, ReadableByteChannel {
    Buffer buffer();

    byte[] readByteArray() throws IOException;

    byte[] readByteArrayOfLength(long j) throws IOException;

    ByteString readByteString(long j) throws IOException;

    long readDecimalLong() throws IOException;

    long readHexadecimalUnsignedLong() throws IOException;

    int readInt() throws IOException;

    short readShort() throws IOException;

    String readUtf8(long j) throws IOException;

    /**
     * request answers with a boolean, while require returns nothing, so the two report a shortfall
     * of j bytes in different ways.
     */
    boolean request(long j) throws IOException;

    Buffer peek();

    boolean exhausted() throws IOException;

    void require(long j) throws IOException;

    byte readByte() throws IOException;

    long readAll(Sink sink) throws IOException;

    String readUtf8Line() throws IOException;

    String readString(Charset charset) throws IOException;

    boolean rangeEquals(long offset, ByteString bytes) throws IOException;

    void skip(long n) throws IOException;

    InputStream inputStream();

    int select(Options byteStrings) throws IOException;
}
