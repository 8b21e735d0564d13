/*
 * Immutable WildcardType with exactly one upper bound and at most one lower bound. It is checked
 * when constructed and compared with any WildcardType through TypeUtils, and it prints as "?", "?
 * extends X" or "? super X".
 */
package unnamed;

import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;

public final class WildcardTypeImpl implements WildcardType {

    public final Type lowerBound;

    public final Type upperBound;

    /**
     * The first array holds the upper bounds and the second the lower bounds. Example:
     * ({Number.class}, {}) is "? extends Number", and ({Object.class}, {Integer.class}) is "?
     * super Integer". More than one lower bound, anything but one upper bound, or a lower bound
     * with a non-Object upper bound throws.
     */
    public WildcardTypeImpl(Type[] type, Type[] type2) {
        if (type2.length > 1) {
            Checks.throwIllegalArgument();
            throw null;
        }
        if (type.length != 1) {
            Checks.throwIllegalArgument();
            throw null;
        }
        if (type2.length == 1) {
            // getClass() rejects a null bound before the primitive check.
            type2[0].getClass();
            TypeUtils.checkNotPrimitive(type2[0]);
            if (type[0] != Object.class) {
                Checks.throwIllegalArgument();
                throw null;
            }
            this.lowerBound = type2[0];
            this.upperBound = Object.class;
            return;
        }
        type[0].getClass();
        TypeUtils.checkNotPrimitive(type[0]);
        this.lowerBound = null;
        this.upperBound = type[0];
    }

    @Override
    public final boolean equals(Object obj) {
        // Any WildcardType implementation can be equal to this one, so the comparison is delegated
        // to TypeUtils instead of checking this class.
        return (obj instanceof WildcardType) && TypeUtils.typesEqual(this, (WildcardType) obj);
    }

    @Override // java.lang.reflect.WildcardType
    public final Type[] getLowerBounds() {
        Type type = this.lowerBound;
        // Without a lower bound the shared empty array is returned, not a new one.
        return type != null ? new Type[]{type} : TypeUtils.EMPTY_TYPE_ARRAY;
    }

    @Override // java.lang.reflect.WildcardType
    public final Type[] getUpperBounds() {
        return new Type[]{this.upperBound};
    }

    @Override
    public final int hashCode() {
        Type type = this.lowerBound;
        // Matches Arrays.hashCode of the bound arrays: one element gives 31 + h and an empty array
        // gives 1, XORed with the upper bound's 31 + h.
        return (type != null ? type.hashCode() + 31 : 1) ^ (this.upperBound.hashCode() + 31);
    }

    @Override
    public final String toString() {
        Type type = this.lowerBound;
        if (type != null) {
            return "? super " + TypeUtils.typeToString(type);
        }
        Type type2 = this.upperBound;
        if (type2 == Object.class) {
            return "?";
        }
        return "? extends " + TypeUtils.typeToString(type2);
    }
}
