package unnamed;

/**
 * What a GradientPalette is built from. GradientPalette ignores it, and its only palette
 * (DefaultPaletteHolder.DEFAULT) passes null.
 */
public final class PaletteSeed {
}
