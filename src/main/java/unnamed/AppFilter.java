package unnamed;

/**
 * An app filter that can also be cancelled.
 */
public interface AppFilter extends Cancellable {
}
