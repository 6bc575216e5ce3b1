package unnamed;

/**
 * Base of the app's plain data holders, such as TagNamePair; it adds no members of its own.
 */
public abstract class DataItem {
}
