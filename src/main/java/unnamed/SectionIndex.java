package unnamed;

import java.util.Arrays;

/**
 * The sections of the app list: where each starts and its title. A flat index makes every
 * position its own section.
 */
public final class SectionIndex {
    public boolean flat;
    public int[] positions;
    public String[] titles;

    /** A flat index over count positions. */
    public void init(int count) {
        flat = true;
        positions = new int[0];
        titles = new String[count];
        for (int i = 0; i < count; i++) {
            titles[i] = " ";
        }
    }

    /** The last section that starts at or before position. */
    public int sectionFor(int position) {
        int i = Arrays.binarySearch(positions, position);
        if (i < 0) {
            i = -i - 2;
        }
        return Math.max(0, i);
    }
}
