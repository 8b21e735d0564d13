/*
 * Wraps an input stream and caps the total bytes readable through it at 1048577. When remaining
 * reaches zero, reads report end of stream with -1, and available and skip are clamped to the cap.
 * mark records remaining and reset restores it, so the cap moves back along with the underlying
 * stream's position.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream extends FilterInputStream {
    
    public long remaining;
    /**
     * -1 means mark has never been called, which makes reset fail.
     */
    public long markedLimit = -1L;
    
    public LimitedInputStream(InputStream delegate) {
        super(delegate);
        this.remaining = 1048577L;
    }
    

    @Override
    public int available() throws IOException {
        return (int) Math.min(in.available(), remaining);
    }

    @Override
    public synchronized void mark(int readlimit) {
        in.mark(readlimit);
        markedLimit = remaining;
    }

    @Override
    public int read(byte[] buffer, int offInBytes, int lenInBytes) throws IOException {
        if (remaining == 0) {
            return -1;
        }
        // For example, with 10 bytes remaining a request for 4096 reads at most 10; remaining then
        // reaches zero and the next read returns -1.
        int max = (int) Math.min(lenInBytes, remaining);
        int read = in.read(buffer, offInBytes, max);
        if (read != -1) {
            remaining -= read;
        }
        return read;
    }

    @Override
    public synchronized void reset() throws IOException {
        if (!in.markSupported()) {
            throw new IOException("Mark not supported");
        }
        if (markedLimit == -1) {
            throw new IOException("Mark not set");
        }
        in.reset();
        remaining = markedLimit;
    }

    @Override
    public long skip(long bytes) throws IOException {
        // The underlying skip may move fewer bytes than asked, so remaining drops only by the
        // amount actually skipped.
        long skip = in.skip(Math.min(bytes, remaining));
        remaining -= skip;
        return skip;
    }
    
    @Override
    public int read() throws IOException {
        if (remaining == 0) {
            return -1;
        }
        int read = in.read();
        if (read != -1) {
            remaining--;
        }
        return read;
    }

}
