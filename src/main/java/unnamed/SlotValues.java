/*
 * Up to ten int slots, with a bit mask recording which of them have been set.
 */
package unnamed;

public final class SlotValues {
    public final int[] values = new int[10];
    public int mask;

    /**
     * An index outside 0 to 9 is ignored. For example, setSlot(7, 3) sets mask bit 0x80 and
     * values[7] = 3.
     */
    public SlotValues setSlot(int loadAdapter, int acsMode) {
        if (loadAdapter >= 0 && loadAdapter < values.length) {
            mask |= 1 << loadAdapter;
            values[loadAdapter] = acsMode;
        }
        return this;
    }

    public int resolveDefault() {
        // 0x80 is the bit for slot 7; when slot 7 was never set, 65535 is returned.
        return (mask & 0x80) != 0 ? values[7] : 65535;
    }
}
