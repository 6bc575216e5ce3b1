/*
 * Immutable event posted on AppEventBus that carries an int type code, four int parameters and an
 * optional DocFile. The static senders fix the codes: 1 and 3 carry a file with zero parameters,
 * while 2 carries four ints and no file.
 */
package unnamed;

public final class QueuedCommand {
    public final int type;
    public final int param1;
    public final int param2;
    public final int param3;
    public final int param4;
    public final DocFile payload;

    public QueuedCommand(int type, int param1, int param2, int param3, int param4, DocFile payload) {
        this.type = type;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
        this.payload = payload;
    }

    public static void sendRefresh(DocFile file) {
        AppEventBus.post(new QueuedCommand(1, 0, 0, 0, 0, file));
    }

    public static void sendStart(DocFile file) {
        AppEventBus.post(new QueuedCommand(3, 0, 0, 0, 0, file));
    }

    public static void sendRange(int p1, int p2, int p3, int p4) {
        AppEventBus.post(new QueuedCommand(2, p1, p2, p3, p4, null));
    }

    /**
     * Yields an empty string when there is no payload; otherwise it returns the file's name, or
     * its path when the name is null.
     */
    public String describe() {
        if (null == payload) {
            return "";
        } else {
            final String pkg = payload.getName();
            return null != pkg ? pkg : payload.getFilePath();
        }
    }
}
