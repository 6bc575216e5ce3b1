/*
 * Exception type that carries only a message, passed to NestedException.
 */
package unnamed;

public class LabeledItem extends NestedException
{
	public LabeledItem(String message)
	{
		super(message);
	}
}
