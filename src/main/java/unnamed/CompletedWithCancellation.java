/*
 * Holds a result together with a cancel handler; toString prints fixed text.
 */
package unnamed;

public final class CompletedWithCancellation {
    public Function1<Throwable, KotlinUnit> cancelHandler;
    public Object result;

    @Override
    public String toString() {
        return "CompletedWithCancellation[null]";
    }
}
