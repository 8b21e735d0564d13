/*
 * Decompresses bytes pulled from a BufferedDataSource with a java.util.zip Inflater and writes the
 * output into the caller's DataBuffer segments. Each read hands the inflater the head segment of
 * the source's buffer, inflates into a writable segment, and then skips from the source exactly
 * the input bytes the inflater consumed. inputBytesRemaining holds the input given to the inflater
 * but not yet skipped. close ends the inflater and closes the source only once, and a read after
 * close fails through StateErrors.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Objects;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Source that inflates the compressed bytes read from another source.
 */
public final class InflatingSource implements DataSource {
    
    public final BufferedDataSource source;
    public final Inflater inflater;
    public int inputBytesRemaining;
    public boolean closed;
    
    public InflatingSource(BufferedDataSource source, Inflater inflater) {
        this.source = source;
        this.inflater = inflater;
    }
    
    @Override // unnamed.DataSource
    public SourceTimeout timeout() {
        // The timeout comes from the source wrapped inside the buffered source, not from the
        // buffered source itself.
        return this.source.source.timeout();
    }

    @Override // unnamed.DataSource
    public void close() {
        if (this.closed) {
            return;
        }
        // closed is set before the source is closed, so a second close returns at once.
        this.inflater.end();
        this.closed = true;
        this.source.close();
    }

    @Override // unnamed.DataSource
    public long read(DataBuffer buffer, long byteCount) {
        try {
            Inflater inflater = this.inflater;
            while (!this.closed) {
                try {
                    if (byteCount == 0) {
                        return 0L;
                    }
                    DataSegment segment = buffer.writableSegment(1);
                    // At most byteCount, and no more than the free space left in the segment; for
                    // example, a limit of 3000 gives 8192 - 3000 = 5192 bytes of room.
                    int min = (int) Math.min(byteCount, 8192 - segment.limit);
                    // The inflater reads the head segment's array in place and nothing is removed
                    // from the source here; consumed bytes are skipped only after inflate.
                    if (inflater.needsInput() && !this.source.exhausted()) {
                        DataSegment head = this.source.buffer.head;
                        Objects.requireNonNull(head);
                        int limit = head.limit;
                        int pos = head.pos;
                        this.inputBytesRemaining = limit - pos;
                        inflater.setInput(head.data, pos, this.inputBytesRemaining);
                    }
                    int inflate = inflater.inflate(segment.data, segment.limit, min);
                    int bytesRemaining = this.inputBytesRemaining;
                    // Consumed input is what was handed over minus what the inflater still holds;
                    // for example, 100 given and 30 left means 70 are skipped and
                    // inputBytesRemaining drops to 30.
                    if (bytesRemaining != 0) {
                        int remaining = bytesRemaining - inflater.getRemaining();
                        this.inputBytesRemaining -= remaining;
                        this.source.skip(remaining);
                    }
                    long bytesInflated = 0;
                    if (inflate > 0) {
                        segment.limit += inflate;
                        buffer.size += inflate;
                        bytesInflated = inflate;
                    } else {
                        // A segment that gained no bytes and holds none is popped from the buffer
                        // and returned to the pool, so no empty segment stays linked.
                        if (segment.pos == segment.limit) {
                            buffer.head = segment.pop();
                            DataSegmentPool.recycle(segment);
                        }
                    }
                    if (bytesInflated > 0) {
                        return bytesInflated;
                    }
                    // End of stream is reported as -1 when the compressed data ends or needs a
                    // preset dictionary, which this class never supplies.
                    if (inflater.finished() || inflater.needsDictionary()) {
                        return -1L;
                    }
                    // The inflater still wants input but the source has none left, so the
                    // compressed data is cut short.
                    if (this.source.exhausted()) {
                        throw new EOFException("source exhausted prematurely");
                    }
                } catch (DataFormatException e) {
                    throw new IOException(e);
                }
            }
            StateErrors.fail("closed");
            return 0L;
        } catch (Throwable t) {
            // Any exception, checked ones included, is rethrown unchanged.
            throw sneakyThrow(t);
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
