/*
 * Declares the basic byte source: read moves bytes into a Buffer, bounded by byteCount, alongside
 * close and a Timeout.
 */
package okio;

import java.io.Closeable;
import java.io.IOException;

public interface Source extends Closeable {
    @Override
    void close() throws IOException;

    long read(Buffer sink, long byteCount) throws IOException;

    Timeout timeout();
}
