package unnamed;

/**
 * Reflection's fallback when the full Kotlin reflection is missing: renders lambdas as text.
 */
public class ReflectionFactoryBase {
    private static final String FUNCTIONS_PACKAGE = "kotlin.jvm.functions.";

    /**
     * The lambda's first generic interface, without the Kotlin functions package prefix.
     */
    public String function(Prioritized lambda) {
        String result = lambda.getClass().getGenericInterfaces()[0].toString();
        return result.startsWith(FUNCTIONS_PACKAGE) ? result.substring(FUNCTIONS_PACKAGE.length()) : result;
    }
}
