package unnamed;

/**
 * A circle that CircleOutlineProvider casts as a view's outline: its center (x, y) in pixels,
 * or null while it has none, its radius, alpha (0 to 255) and a vertical offset of the outline.
 */
public class CircleShape {
    public float[] center;
    public float radius;
    public int alpha = 255;
    public int offsetY;
}
