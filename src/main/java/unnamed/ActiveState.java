/*
 * Stateless NotCompleted marker whose toString gives "Active"; INSTANCE is a shared ready-made
 * instance.
 */
package unnamed;

import kotlinx.coroutines.NotCompleted;

public final class ActiveState implements NotCompleted {
    public static final ActiveState INSTANCE = new ActiveState();

    @Override
    public String toString() {
        return "Active";
    }
}
