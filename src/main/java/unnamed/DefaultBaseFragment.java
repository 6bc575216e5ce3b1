/*
 * Empty subclass that takes all behaviour from DefaultConfig unchanged.
 */
package unnamed;

public class DefaultBaseFragment extends DefaultConfig {

}
