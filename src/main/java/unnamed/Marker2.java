/*
 * Marker interface with one shared, empty default instance.
 */
package unnamed;

public interface Marker2
{
    Marker2 DEFAULT_INSTANCE = new Marker2() {};
}
