package unnamed;

/**
 * Receives a yes/no outcome (the startup consent step's).
 */
public interface BooleanCallback {
	void onResult(boolean value);
}
