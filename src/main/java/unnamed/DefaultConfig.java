/*
 * Concrete subclass of ConfigBase that adds no members and inherits all of its behaviour.
 */
package unnamed;

public class DefaultConfig extends ConfigBase {
}
