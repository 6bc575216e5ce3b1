/*
 * Builds a NamedMapper from the endpoint and deserializer arguments.
 */
package unnamed;

public final class TwoArgRequest extends NamedMapper {
    public TwoArgRequest(String label, ValueConverter serializer, String endpoint, ValueConverter deserializer) {
        super(endpoint, deserializer);
    }
}
