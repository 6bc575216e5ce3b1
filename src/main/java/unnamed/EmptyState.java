/*
 * Immutable StateSource that carries only an active flag and no source; toString prints
 * "Empty{Active}" or "Empty{New}" depending on that flag.
 */
package unnamed;

public final class EmptyState implements StateSource {
    public final boolean active;

    public EmptyState(boolean active) {
        super();
        this.active = active;
    }

    @Override
    public String toString() {
        return StringUtils2.of("Empty{")
                .append(this.active ? "Active" : "New")
                .append('}')
                .toString();
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public Source getSource() {
        // An empty state has no source attached, so this is null whatever the flag says.
        return null;
    }
}
