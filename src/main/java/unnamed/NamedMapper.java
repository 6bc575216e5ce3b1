package unnamed;

public abstract class NamedMapper<T, R> {
    public final String name;
    public final Converter<String, ValueTransformer<T, R>> mappers;

    /**
     * The unchecked cast only narrows generic types, which are erased. Callers must supply
     * transformers whose inputs accept T.
     */
    public NamedMapper(String name, Converter<? super String, ? extends ValueTransformer<? super T, R>> mappers) {
        this.name = name;
        this.mappers = (Converter<String, ValueTransformer<T, R>>)(Converter)mappers;
    }
}
