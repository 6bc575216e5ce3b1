package unnamed;

public final class FilterSpec {
    public String label;
    public int position;

    public static class FilterSpecBuilder {
        public String label;
        public int position;

        /**
         * The constructor is private, so builder() is the only way in. Each build() returns a new
         * spec.
         */
        private FilterSpecBuilder() {
        }

        public FilterSpec build() {
            FilterSpec spec = new FilterSpec();
            spec.position = position;
            spec.label = label;
            return spec;
        }
    }

    public static FilterSpecBuilder builder() {
        return new FilterSpecBuilder();
    }
}
