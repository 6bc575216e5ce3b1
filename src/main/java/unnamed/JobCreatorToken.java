package unnamed;

/**
 * Type of the constructor parameter of blAddJobCreatorReceiver.JobCreator; callers pass null.
 */
public final class JobCreatorToken {
	private JobCreatorToken() {
	}
}
