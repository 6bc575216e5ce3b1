/*
 * Abstract base pairing a name with a function from String to ValueTransformer; the constructor
 * narrows the given function's type through an unchecked cast and stores that same function
 * object.
 */
package unnamed;

public abstract class NamedMapper<T, R> {
    public final String name;
    public final Function1<String, ValueTransformer<T, R>> mappers;

    public NamedMapper(String name, Function1<? super String, ? extends ValueTransformer<? super T, R>> mappers) {
        this.name = name;
        this.mappers = (Function1<String, ValueTransformer<T, R>>)(Function1)mappers;
    }
}
