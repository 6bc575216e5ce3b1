package unnamed;

public abstract class ThrowableAction extends Transformer implements Function1<Throwable, Unit>
{
    /**
     * Subclasses handle the throwable here. The Function1 typing maps it to Unit, so no value is
     * returned.
     */
    public abstract void invoke(Throwable ex);
}
