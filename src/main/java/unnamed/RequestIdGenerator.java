/*
 * Builds a 32-character uppercase request id from the current time, a process-wide counter and the
 * process id, followed by a hash of the current user id. Each instance keeps its own id, which its
 * toString returns.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public final class RequestIdGenerator {
    /**
     * The id of this instance, returned by toString.
     */
    public final String generatedId;
    public static final AtomicLong counter = new AtomicLong(0);

    public RequestIdGenerator(UserIdSource firebaseUserId) {
        // Splits epoch milliseconds. Example: 1234567890123 gives 1234567890 seconds and 123
        // millis.
        long expiredTime = new Date().getTime();
        long timestampSec = expiredTime / 1000;
        long timestampMillis = expiredTime % 1000;

        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.putInt((int) timestampSec);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) byteBuffer).position(0);
        byte[] timestampSecByteArr = byteBuffer.array();
        byte[] timestampMillisByteArr = toShortBytes(timestampMillis);
        // The counter increases once per construction; only its low 16 bits are kept, so it wraps
        // after 65535.
        byte[] counterByteArr = toShortBytes(counter.incrementAndGet());

        // The pid is cut to 16 bits.
        short pid = Integer.valueOf(android.os.Process.myPid()).shortValue();
        byte[] pidBytes = toShortBytes(pid);

        // Byte layout: 0-3 seconds, 4-5 millis, 6-7 counter, 8-9 pid. At two hex digits per byte
        // this gives the 20 characters the substrings below need.
        byte[] orderedBytes = new byte[10];
        orderedBytes[0] = timestampSecByteArr[0];
        orderedBytes[1] = timestampSecByteArr[1];
        orderedBytes[2] = timestampSecByteArr[2];
        orderedBytes[3] = timestampSecByteArr[3];
        orderedBytes[4] = timestampMillisByteArr[0];
        orderedBytes[5] = timestampMillisByteArr[1];
        orderedBytes[6] = counterByteArr[0];
        orderedBytes[7] = counterByteArr[1];
        orderedBytes[8] = pidBytes[0];
        orderedBytes[9] = pidBytes[1];

        String prefix = HexEncoding.hashHex(firebaseUserId.current().value);
        String orderedPart = HexEncoding.toHex(orderedBytes);

        // The three slices join into the 20 hex digits with no separators, followed by the first
        // 12 characters of the hashed user id, for 32 characters in total.
        generatedId = String.format(Locale.US, "%s%s%s%s",
                        orderedPart.substring(0, 12),
                        orderedPart.substring(12, 16),
                        orderedPart.subSequence(16, 20),
                        prefix.substring(0, 12))
                .toUpperCase(Locale.US);
    }

    @Override
    public final String toString() {
        return generatedId;
    }

    /**
     * Keeps the low 16 bits in big-endian order. Example: 123 gives {0x00, 0x7B}, and 70000
     * becomes 4464, giving {0x11, 0x70}.
     */
    public static byte[] toShortBytes(long value) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(2);
        byteBuffer.putShort((short) value);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) byteBuffer).position(0);
        return byteBuffer.array();
    }
}
