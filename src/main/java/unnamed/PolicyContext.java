package unnamed;

/** Obfuscates the values of the licence cache (ObfuscatedPreferences). */
public interface PolicyContext {
}
