package unnamed;

/**
 * Shared stateless instance whose toString is Active.
 */
public final class ActiveState implements State {
    public static final ActiveState INSTANCE = new ActiveState();

    @Override
    public String toString() {
        return "Active";
    }
}
