/*
 * Represents an outcome as a plain object: a success is the value itself, a failure is a Failure
 * wrapping a Throwable, and static helpers tell them apart.
 */
package unnamed;

import java.io.Serializable;

public final class Result<T> implements Serializable {

    /**
     * Any object that is not a Failure counts as success, null included.
     */
    public static final boolean isFailure(Object obj) {
        return obj instanceof Failure;
    }
    
    public static final Throwable exceptionOrNull(Object obj) {
        return obj instanceof Failure ? ((Failure)obj).exception : null;
    }
    
    /**
     * Returns obj unwrapped, so success values carry no wrapper.
     */
    public static Object success(Object obj) {
        return obj;
    }

    public static final class Failure implements Serializable {
        
        public final Throwable exception;
    
        public Failure(Throwable throwable) {
            this.exception = throwable;
        }
    
        @Override
        public boolean equals(Object sameObj) {
            // Two failures are equal when their exceptions match under ExceptionUtils' null-aware
            // comparison.
            return sameObj instanceof Failure && ExceptionUtils.equalsNullSafe(this.exception, ((Failure)sameObj).exception);
        }
    
        @Override
        public int hashCode() {
            return exception.hashCode();
        }
    
        @Override
        public String toString() {
            return StringUtils2.newBuilder("Failure(").append(exception).append(')').toString();
        }
    
    }

}
