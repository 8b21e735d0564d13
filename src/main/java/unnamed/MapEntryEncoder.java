/*
 * Value encoder whose behaviour is chosen by mode. Mode 1 writes a Map.Entry's key and value into
 * the EncoderContext under fixed descriptors, and every other mode rejects the object.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

public final class MapEntryEncoder implements ValueEncoder {

    public final int mode;

    public MapEntryEncoder(int i) {
        this.mode = i;
    }

    @Override // unnamed.ValueEncoder
    public final void encode(Object obj, Object obj2) throws IOException {
        // Modes 0 and any unknown value throw EncoderNotFoundException with the object's canonical
        // class name; only mode 1 encodes.
        switch (this.mode) {
            case 0:
                throw new EncoderNotFoundException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
            case 1: {
                Map.Entry entry = (Map.Entry) obj;
                EncoderContext encoderContext = (EncoderContext) obj2;
                encoderContext.add(EntryDescriptors.KEY, entry.getKey());
                encoderContext.add(EntryDescriptors.VALUE, entry.getValue());
                return;
            }
            default:
                throw new EncoderNotFoundException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
        }
    }
}
