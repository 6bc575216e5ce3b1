/*
 * A CachedLookup tied to a fixed Column, name and label. get computes its result by applying the
 * function from asLookup to the given values, and the label is what getDescription returns.
 */
package unnamed;

public class NamedColumn extends CachedLookup {

    public final Column column;
    public final String name;
    public final String label;

    public NamedColumn(Column column, String name, String label) {
        this.column = column;
        this.name = name;
        this.label = label;
    }

    @Override
    public Object get(Object values) {
        return asLookup().apply(values);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Column getColumn() {
        return column;
    }

    @Override
    public String getDescription() {
        return label;
    }

}
