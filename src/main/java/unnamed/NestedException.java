/*
 * Checked exception that keeps its own cause field, returns it from getCause, and lists the whole
 * chain of nested causes in toString.
 */
package unnamed;

public class NestedException extends Exception {
    public Exception cause;

    public NestedException() {
        super();
        // initCause(null) fixes the inherited cause, so any later initCause call throws
        // IllegalStateException; the real cause lives only in the field.
        initCause(null);
    }

    public NestedException(String s) {
        super(s);
        initCause(null);
    }

    public NestedException(String s, Exception e) {
        super(s);
        this.cause = e;
        initCause(null);
    }

    @Override
    public synchronized Throwable getCause() {
        return cause;
    }

    @Override
    public synchronized String toString() {
        String s = super.toString();
        if (cause == null) {
            return s;
        }
        // Example: for A whose cause B is a NestedException whose cause C is not, the text is A's,
        // then B's plain Throwable text, then C's own toString, and the loop stops.
        StringBuffer sb = new StringBuffer(s != null ? s : "");
        Exception current = cause;
        while (current != null) {
            sb.append(";\n  nested exception is:\n\t");
            if (current instanceof NestedException) {
                NestedException jce = (NestedException) current;
                // superToString skips this class's toString override, which would otherwise print
                // the rest of the chain a second time.
                sb.append(jce.superToString());
                current = jce.cause;
            } else {
                sb.append(current.toString());
                current = null;
            }
        }
        return sb.toString();
    }

    private String superToString() {
        return super.toString();
    }

}
