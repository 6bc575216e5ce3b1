/*
 * Lets an object expose a text label that callers can read.
 */
package unnamed;

public interface Labelled {
    String getLabel();
}
