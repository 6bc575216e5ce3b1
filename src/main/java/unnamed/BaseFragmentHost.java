/*
 * Abstract type joining ThrowableConsumer with FragmentHost; it declares no members.
 */
package unnamed;

public abstract class BaseFragmentHost extends ThrowableConsumer implements FragmentHost {
}
