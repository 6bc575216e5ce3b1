/*
 * Two-value enum telling whether an operation is non-blocking or probably blocking.
 */
package unnamed;

public enum BlockingType {
    NON_BLOCKING,
    PROBABLY_BLOCKING,
}
