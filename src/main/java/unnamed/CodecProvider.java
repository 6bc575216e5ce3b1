package unnamed;

public class CodecProvider extends SuppressedExceptionHandler {
    @Override
    public Codec createTracker() {
        // Each call returns a new ThreadLocalRandomSource; no instance is shared between callers.
        return new ThreadLocalRandomSource();
    }
}
