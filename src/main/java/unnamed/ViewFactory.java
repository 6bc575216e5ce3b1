/*
 * Interface whose create method turns a Key into an Exchange. Key declares no members.
 */
package unnamed;

public interface ViewFactory {
    Exchange create(Key key);

    interface Key {
    }
}
