/*
 * A typed span whose end alone can change; NamedRegion adds a label and always uses type 1.
 */
package unnamed;

public class Region
{
	public final int type;
	public final long start;
	public long end;
	
	public Region(int type, long start, long end)
	{
		this.type = type;
		this.start = start;
		this.end = end;
	}

	public static final class NamedRegion extends Region
	{
		public final String label;

		public NamedRegion(String name, long start, long end)
		{
			super(1, start, end);
			this.label = name;
		}
	}
}
