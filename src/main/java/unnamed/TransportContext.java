/*
 * Identifies where an event goes by a backend name, optional extra bytes and a priority. New
 * instances come from TransportContextBuilder, and withPriority rebuilds a copy through that
 * builder with only the priority changed. Equality and hashing compare the bytes of extras rather
 * than the array reference.
 */
package unnamed;

import android.util.Base64;

import java.util.Arrays;

public final class TransportContext {
    public final String backendName;
    public final byte[] extras;
    public final EventPriority priority;

    public TransportContext(String str, byte[] bArr, EventPriority priority) {
        this.backendName = str;
        this.extras = bArr;
        this.priority = priority;
    }

    /**
     * The builder starts with EventPriority.DEFAULT as its priority; callers set the backend name
     * and extras before building.
     */
    public static TransportContextBuilder newBuilder() {
        TransportContextBuilder transportContextBuilder = new TransportContextBuilder(3);
        EventPriority priority = EventPriority.DEFAULT;
        if (priority != null) {
            transportContextBuilder.priority = priority;
            return transportContextBuilder;
        }
        ErrorReporter.reportNull("Null priority");
        return null;
    }

    /**
     * Copies backendName and extras into a fresh builder and swaps in the given priority; a null
     * priority is reported and yields null instead of a context.
     */
    public final TransportContext withPriority(EventPriority priority) {
        TransportContextBuilder transportContextBuilderNewBuilder = newBuilder();
        transportContextBuilderNewBuilder.setBackendName(this.backendName);
        if (priority == null) {
            ErrorReporter.reportNull("Null priority");
            return null;
        }
        transportContextBuilderNewBuilder.priority = priority;
        transportContextBuilderNewBuilder.extras = this.extras;
        return transportContextBuilderNewBuilder.build();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof TransportContext) {
            TransportContext transportContext = (TransportContext) obj;
            // backendName and priority are dereferenced directly, so both must be non-null; extras
            // may be null, since Arrays.equals treats two nulls as equal.
            return this.backendName.equals(transportContext.backendName) && Arrays.equals(this.extras, transportContext.extras) && this.priority.equals(transportContext.priority);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.priority.hashCode() ^ ((((this.backendName.hashCode() ^ 1000003) * 1000003) ^ Arrays.hashCode(this.extras)) * 1000003);
    }

    @Override
    public final String toString() {
        byte[] extras = this.extras;
        // Flag 2 is Base64.NO_WRAP, keeping the output on one line; null extras print as an empty
        // string.
        return "TransportContext(" + this.backendName + ", " + this.priority + ", " + (extras == null ? "" : Base64.encodeToString(extras, 2)) + ")";
    }
}
