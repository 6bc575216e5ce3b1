/*
 * Read-only column view over an ObjectArray for ArrayMapBase, which refuses to convert itself to a
 * Map.
 */
package unnamed;

import java.util.Map;

public class ArrayBackedCollection extends ArrayMapBase {
    public final ObjectArray table;

    public ArrayBackedCollection(final ObjectArray table) {
        this.table = table;
    }

    @Override
    public Object colValue(int i, int schemaVersion) {
        // schemaVersion is ignored, and i indexes table.values directly.
        return table.values[i];
    }

    @Override
    public Map toMap() {
        throw new UnsupportedOperationException("not a map");
    }
}
