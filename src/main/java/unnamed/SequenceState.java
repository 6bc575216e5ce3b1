/*
 * Process-wide holder of mutable sequence fields, created lazily by getInstance with
 * double-checked locking on a volatile field.
 */
package unnamed;

public final class SequenceState {

    public static volatile SequenceState instance = null;
    public char lastChar;
    public long timeMillis;
    /**
     * 0x80000000 is Integer.MIN_VALUE, -2147483648.
     */
    public int index = 0x80000000;
    public char nextChar;
    public String text;

    public static SequenceState getInstance() {
        // Reading the volatile field into a local once avoids a second volatile read on the fast
        // path.
        SequenceState localInstance = instance;
        if (localInstance == null) {
            synchronized (SequenceState.class) {
                localInstance = instance;
                if (localInstance == null) {
                    localInstance = new SequenceState();
                    instance = localInstance;
                }
            }
        }
        return localInstance;
    }

}
