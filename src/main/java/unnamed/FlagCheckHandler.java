/*
 * Transformer step whose result depends only on the send channel: null when the channel reports it
 * is full, Constants.SUCCESS otherwise.
 */
package unnamed;

/**
 * A handler that checks a flag condition.
 */
public final class FlagCheckHandler extends Transformer.TransformBase {
    public final AbstractSendChannel condition;

    public FlagCheckHandler(Transformer transformer, Transformer transformer1, AbstractSendChannel abstractSendChannel) {
        super(transformer1);
        condition = abstractSendChannel;
    }

    @Override
    public Object apply(Object t) {
        Transformer transformer = (Transformer) t;
        return condition.isFull() ? null : Constants.SUCCESS;
    }
}
