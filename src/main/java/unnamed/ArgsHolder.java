/*
 * Holds an Object array sized at construction, together with its owning ElementContext and an
 * index that starts at 0.
 */
package unnamed;

public final class ArgsHolder {
    public final ElementContext owner;
    public Object[] values;
    public int index;
    public ArgsHolder(ElementContext elementContext, int size) {
        this.owner = elementContext;
        this.values = new Object[size];
    }

}
