package unnamed;

/**
 * Holder for the marker value meaning that no decision has been made.
 */
public final class DecisionConstants {

	/**
	 * Marker for a state where no decision has been made.
	 *
	 * @see DecisionMarker
	 */
	public static final Object NO_DECISION = new DecisionMarker("NO_DECISION");
}
