/*
 * Plain data holder pairing a title and subtitle with a selected flag.
 */
package unnamed;

public class ItemInfo2 {
	public String title;
	public boolean selected;

	public String subtitle;
}
