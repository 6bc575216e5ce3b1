/*
 * Declares an abstract type that adds no members of its own, so subclasses inherit
 * AbstractPreferencesProvider unchanged.
 */
package unnamed;

public abstract class BaseComponent extends AbstractPreferencesProvider {
}
