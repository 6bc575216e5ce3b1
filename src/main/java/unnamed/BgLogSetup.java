/*
 * Constructing it passes fixed arguments to the configure call of the inherited delegate.
 */
package unnamed;

public final class BgLogSetup extends PermissionHelper2 {

	public BgLogSetup() {
		delegate.configure("bg.log", 256, false);
	}
}
