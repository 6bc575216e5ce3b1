/*
 * Mutable holder whose public field carries a ThreadPool reference, null until it is assigned.
 */
package unnamed;

public class ValueHolder2 {

    public ThreadPool<?> value;
}
