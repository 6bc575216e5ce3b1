package unnamed;

/**
 * Context element identified by {@link #DEFAULT_FACTORY}.
 */
public final class SettingsItem extends AbstractContextElement {

	/**
	 * Key identifying this element.
	 */
	public static final SettingsItem.SettingsItemFactory DEFAULT_FACTORY = new SettingsItem.SettingsItemFactory();

	/**
	 * Creates the element with {@link #DEFAULT_FACTORY} as its key.
	 */
	public SettingsItem() {
		// All instances share the single DEFAULT_FACTORY object as their key.
		super(SettingsItem.DEFAULT_FACTORY);
	}

	/**
	 * Key type for {@link SettingsItem}.
	 */
	public static final class SettingsItemFactory implements ElementContext.ElementKey<SettingsItem> {
	}
}
