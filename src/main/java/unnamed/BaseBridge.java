/*
 * An abstract activity base that adds nothing to BaseAdActivity.
 */
package unnamed;

public abstract class BaseBridge extends BaseAdActivity {
}
