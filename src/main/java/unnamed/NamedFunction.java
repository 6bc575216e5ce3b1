package unnamed;

/**
 Named Function.
 @param <R> The return type value.
 */
public interface NamedFunction<R> {
    String getName();
    /**
     * Arguments are untyped. Callers and implementations must agree on their count and types.
     */
    R call(Object... args);
}
