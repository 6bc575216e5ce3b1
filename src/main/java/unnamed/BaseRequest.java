/*
 * Abstract task whose subclasses supply execution, delivery to an Await, a result and request
 * creation.
 */
package unnamed;

public abstract class BaseRequest extends BaseTask {

   public abstract void execute();

   public abstract void deliver(Await<?> await);

   public abstract Object getResult();

   public abstract Request createRequest(BaseTask.Callback callback);

}
