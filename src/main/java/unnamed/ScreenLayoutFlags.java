package unnamed;

/**
 * The flag is fixed once, when the class is first initialized, and does not follow later changes.
 */
public final class ScreenLayoutFlags {

    /**
     * 2 when {@link PermissionUtils#isLollipop()} holds, otherwise 1.
     */
    public static final int screenLayoutFlag = PermissionUtils.isLollipop() ? 2 : 1;
}
