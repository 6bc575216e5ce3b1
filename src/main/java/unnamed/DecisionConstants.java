package unnamed;

import kotlinx.coroutines.internal.Symbol;

/**
 * Holder for the marker value meaning that no decision has been made.
 */
public final class DecisionConstants {

	/**
	 * Marker for a state where no decision has been made.
	 *
	 * @see Symbol
	 */
	public static final Object NO_DECISION = new Symbol("NO_DECISION");
}
