/*
 * Folds one context element into a context: any element with the same key is dropped from the left
 * side, the new element is added, and an OperatorSource already present is moved back to the
 * outermost position so it stays last.
 */
package unnamed;

public final class ContextCombiner extends LambdaBase implements TwoArgFunction {

	public static final ContextCombiner INSTANCE = new ContextCombiner();

	public ContextCombiner() {
		super(2);
	}

	@Override
	public Object apply(Object o, Object value) {
		final ElementContext left = (ElementContext) o;
		final ElementContext.ContextElement combined = (ElementContext.ContextElement) value;

		final ElementContext minusKey = left.minusKey(combined.getKey());
		if (minusKey == EmptyContext.INSTANCE) {
			return combined;
		}
		final OperatorSource operatorSource = minusKey.get(OperatorSource.KEY);
		if (operatorSource == null) {
			return new MergedContext(minusKey, combined);
		}
		final ElementContext next = minusKey.minusKey(OperatorSource.KEY);
		if (next == EmptyContext.INSTANCE) {
			return new MergedContext(combined, operatorSource);
		}
		return new MergedContext(new MergedContext(next, combined), operatorSource);
	}
}
