/*
 * Declares no members beyond those inherited from ResultProvider<R>.
 */
package unnamed;

public interface ValueAwaitable<R> extends ResultProvider<R>{}
