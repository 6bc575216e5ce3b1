/*
 * Callback that receives a boolean checked state when it changes.
 */
package unnamed;

public interface ValueListener {
	void onChange(boolean checked);
}
