/*
 * Adds nothing to ResultSink; its five parameter types appear in no member.
 */
package unnamed;

public interface Function62<P1, P2, P3, P4, P5, R> extends ResultSink<R> {
}
