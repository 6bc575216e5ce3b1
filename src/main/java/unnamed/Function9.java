package unnamed;

/**
 Function with 8 parameters.
 @param <P1> The 1st parameter to pass.
 @param <P2> The 2nd parameter to pass.
 @param <P3> The 3rd parameter to pass.
 @param <P4> The 4th parameter to pass.
 @param <P5> The 5th parameter to pass.
 @param <P6> The 6th parameter to pass.
 @param <P7> The 7th parameter to pass.
 @param <P8> The 8th parameter to pass.
 @param <R> The return type value.
 */
public interface Function9<P1, P2, P3, P4, P5, P6, P7, P8, R> extends ResultSink<R> {

}
