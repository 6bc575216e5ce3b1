/*
 * Value getter that pairs a source column with a fixed name and description, and reads values
 * through the lookup function it inherits from ChainedBase.
 */
package unnamed;

/**
 * Named getter over a column, with a description.
 */
public class NamedValueGetter extends ChainedBase {
    public final Column source;
    public final String name;
    public final String description;

    public NamedValueGetter(Column source, String name, String description) {
        this.source = source;
        this.name = name;
        this.description = description;
    }

    @Override
    public Object get(Object object) {
        // Each call fetches asLookup again and applies it to the given object.
        return asLookup().apply(object);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Column getColumn() {
        return source;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
