package unnamed;

/**
 * A billing call's result: its response code (0 is OK) and a debug message.
 */
public final class FilterSpec {
    public String debugMessage;
    public int responseCode;

    public static class FilterSpecBuilder {
        public String debugMessage;
        public int responseCode;

        /**
         * The constructor is private, so builder() is the only way in. Each build() returns a new
         * spec.
         */
        private FilterSpecBuilder() {
        }

        public FilterSpec build() {
            FilterSpec spec = new FilterSpec();
            spec.responseCode = responseCode;
            spec.debugMessage = debugMessage;
            return spec;
        }
    }

    public static FilterSpecBuilder builder() {
        return new FilterSpecBuilder();
    }
}
