/*
 * Abstract subclass that passes AsyncTaskBase's three type parameters through unchanged.
 */
package unnamed;

public abstract class TaskBase<Params, Progress, Result> extends AsyncTaskBase<Params, Progress, Result> {
}
