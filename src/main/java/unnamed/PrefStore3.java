package unnamed;

/**
 * Preference store contract; put takes the value before the key, unlike putString.
 */
public interface PrefStore3 {
    PrefEditor getEditor();

    public abstract void put(Object value, String key);

    public abstract void putString(String key, String value);

    public abstract String[] getValues(String name);

    public abstract String getPrefix();

    public abstract void remove(String key);
}
