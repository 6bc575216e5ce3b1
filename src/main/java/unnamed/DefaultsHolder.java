/*
 * Exposes the Schedulers.DEFAULT scheduler under a second constant name.
 */
package unnamed;

public final class DefaultsHolder
{
    public final static DelayedResumeScheduler DEFAULT = Schedulers.DEFAULT;
}
