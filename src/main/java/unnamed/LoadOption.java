/*
 * Immutable pair of an enabled flag and a scale factor; DEFAULT is disabled with scale 1.
 */
package unnamed;

public final class LoadOption {

    public final boolean enabled;
    public final float scale;

    public static final LoadOption DEFAULT = new LoadOption(false, 1.f);

    public LoadOption(boolean enabled, float scale) {
        this.enabled = enabled;
        this.scale = scale;
    }
}
