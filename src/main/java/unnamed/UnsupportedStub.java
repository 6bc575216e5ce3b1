/*
 * A Transformer whose isUnsupported check always throws UnsupportedOperationException instead of
 * answering.
 */
package unnamed;

public class UnsupportedStub extends Transformer {

	@Override
	public final boolean isUnsupported() {
		throw new java.lang.UnsupportedOperationException();
	}
}
