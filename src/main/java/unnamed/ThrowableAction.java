package unnamed;

public abstract class ThrowableAction extends Transformer implements Converter<Throwable, Unit>
{
    /**
     * Subclasses handle the throwable here. The Converter typing maps it to Unit, so no value is
     * returned.
     */
    public abstract void invoke(Throwable ex);
}
