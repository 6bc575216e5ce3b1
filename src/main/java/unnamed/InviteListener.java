package unnamed;

/**
 * One running process or started service of the diagnostic report: its package (or process
 * name), the service class (null for a process), and whether it runs in the foreground.
 */
public final class InviteListener {
    public String pkg;
    public String className;
    public boolean ongoing;
}
