/*
 * Helpers for throwing an exception whose stack starts at the caller, comparing objects that may
 * be null, and cutting the frames of a given class from a throwable's stack.
 */
package unnamed;

import java.util.Arrays;

import kotlin.KotlinNullPointerException;

public class ExceptionUtils {
    public static void throwUnchecked() {
        // The frame of throwUnchecked is trimmed away, so the reported stack starts at the code
        // that called it.
        KotlinNullPointerException exception = new KotlinNullPointerException();
        trimStackTrace(exception);
        throw exception;
    }

    public static boolean equalsNullSafe(Object a, Object b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    public static <T extends Throwable> T trimStackTrace(final T throwable) {
        return trimStackTrace(throwable, ExceptionUtils.class.getName());
    }

    /**
     * Drops the stack frames up to and including the last one of the given class.
     */
    public static <T extends Throwable> T trimStackTrace(final T throwable, final String targetClassname) {
        final StackTraceElement[] stack = throwable.getStackTrace();
        final int stackLength = stack.length;

        // Stays -1 when the class never appears, and copyOfRange from 0 then keeps the whole
        // stack. Example: frames [ExceptionUtils, ExceptionUtils, A, B] give 1, so the new stack
        // is [A, B].
        int lastDuplicate = -1;
        for (int i = 0; i < stackLength; i++) {
            final String classname = stack[i].getClassName();
            if (targetClassname.equals(classname)) {
                lastDuplicate = i;
            }
        }

        final StackTraceElement[] newStack = Arrays.copyOfRange(stack, lastDuplicate + 1, stackLength);
        throwable.setStackTrace(newStack);

        return throwable;
    }
}
