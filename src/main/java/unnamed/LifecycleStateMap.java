/*
 * Maps LifecycleState ordinals to 1-based case numbers for switch statements over that enum. Each
 * entry is guarded, so a constant missing at runtime leaves its slot at 0 and class initialization
 * still succeeds.
 */
package unnamed;

public abstract class LifecycleStateMap {
    public static final int[] $SwitchMap$unnamed$LifecycleState;

    static {
        // The array is sized to every constant, so an ordinal left unassigned reads 0, which
        // matches none of the cases.
        int[] is = new int[LifecycleState.values().length];
        try {
            is[LifecycleState.CREATED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[LifecycleState.STARTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[LifecycleState.RESUMED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is[LifecycleState.DESTROYED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            is[LifecycleState.INITIALIZED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$LifecycleState = is;
    }
}
