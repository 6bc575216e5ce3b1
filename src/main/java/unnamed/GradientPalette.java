/*
 * Builds a fixed five-stop gradient from dark blue through blue, green and yellow to red, at
 * positions 0, 0.25, 0.5, 0.75 and 1. DefaultPaletteHolder creates one shared instance the first
 * time that holder class is used.
 */
package unnamed;

import android.graphics.Color;

import java.util.ArrayList;

public final class GradientPalette
{
    public ArrayList<ColorStop> stops;

    public static final class DefaultPaletteHolder
    {
        public static final GradientPalette DEFAULT = new GradientPalette(null);
    }

    public GradientPalette(PaletteSeed seed)
    {
        this.stops = new ArrayList<>();
        this.stops.clear();
        this.stops.add(new ColorStop(0F, 0F, 0.5F, 0F));
        this.stops.add(new ColorStop(0F, 0F, 1F, 0.25F));
        this.stops.add(new ColorStop(0F, 1F, 0F, 0.5F));
        this.stops.add(new ColorStop(1F, 1F, 0F, 0.75F));
        this.stops.add(new ColorStop(1F, 0F, 0F, 1F));
    }

    public static class ColorStop
    {
        public float red;
        public float green;
        public float blue;
        public float position;

        public ColorStop(float r, float g, float b, float position)
        {
            this.red = r;
            this.green = g;
            this.blue = b;
            this.position = position;
        }

        /**
         * Each channel is scaled by 255 and truncated, so 0.5 gives 127 and the first stop becomes
         * rgb(0, 0, 127).
         */
        public int toColor()
        {
            return Color.rgb((int) (red * 255), (int) (green * 255), (int) (blue * 255));
        }
    }

}
