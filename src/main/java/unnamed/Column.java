package unnamed;

/**
 * What declares a referenced property or function, such as a class (Kotlin's
 * KDeclarationContainer); the references only hold it and compare it.
 */
public interface Column {
}
