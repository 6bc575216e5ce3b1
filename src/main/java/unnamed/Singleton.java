/*
 * Abstract type with one shared static field, current, declared volatile so a write to it is seen
 * by other threads' later reads.
 */
package unnamed;

public abstract class Singleton {
    public static volatile Singleton current;
}
