package unnamed;

/**
 * A Java class seen as a Kotlin class reference without Kotlin reflection; two references to the
 * same class are equal.
 */
public final class JavaClassReference implements TypedHolder {
    public final Class<?> jClass;

    public JavaClassReference(Class<?> jClass) {
        this.jClass = jClass;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JavaClassReference && jClass.equals(((JavaClassReference) other).jClass);
    }

    @Override
    public int hashCode() {
        return jClass.hashCode();
    }

    @Override
    public String toString() {
        return jClass.toString() + " (Kotlin reflection is not available)";
    }
}
