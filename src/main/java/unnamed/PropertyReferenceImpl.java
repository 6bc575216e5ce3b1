/*
 * Gives a property reference equality, hashing and text built from its column, name and
 * description. It defers to the reflected delegate whenever that delegate is a different object.
 */
package unnamed;

import kotlin.jvm.KotlinReflectionNotSupportedError;

public abstract class PropertyReferenceImpl extends LazyDelegate implements ResultProvider {
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof PropertyReferenceImpl) {
            PropertyReferenceImpl that = (PropertyReferenceImpl) other;

            return getColumn().equals(that.getColumn()) &&
                    getName().equals(that.getName()) &&
                    getDescription().equals(that.getDescription()) &&
                    ExceptionUtils.equalsNullSafe(marker, that.marker);
        }
        else if (other instanceof ResultProvider) {
            // Against another ResultProvider, the result comes from comparing that object with the
            // delegate.
            return other.equals(getDelegate());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // marker is left out, so objects that are equal still get equal hashes. For example, part
        // hashes 1, 2 and 3 give (1*31+2)*31+3 = 1026.
        return ((getColumn().hashCode() * 31 + getName().hashCode()) * 31 + getDescription().hashCode());
    }

    @Override
    public String toString() {
        NamedFunction reflected = getDelegate();
        // Without a distinct delegate, the text names the property and notes that reflection is
        // unavailable.
        if (reflected != this) {
            return reflected.toString();
        }

        return "property " + getName() + " (Kotlin reflection is not available)";
    }

    public ResultProvider unwrap() {
        NamedFunction reflected = getDelegate();
        // Fails with KotlinReflectionNotSupportedError here rather than with a cast error on this
        // object.
        if (reflected == this) {
            throw new KotlinReflectionNotSupportedError();
        }
        return (ResultProvider) reflected;
    }
}
