/*
 * Transform step whose result ignores the upstream value and depends only on the gate flag at the
 * moment apply runs.
 */
package unnamed;

/**
 * Returns null while {@link #gate} is active, otherwise {@link Completion#INSTANCE}.
 */
public final class NullableTransform extends Transformer.TransformBase {

    public final FeatureFlag gate;

    public NullableTransform(Transformer outer, Transformer source, FeatureFlag gate) {
        super(source);
        this.gate = gate;
    }

    @Override
    public Object apply(Object upstream) {
        Transformer upstreamResult = (Transformer) upstream;

        return this.gate.isActive() ? null : Completion.INSTANCE;
    }
}
