/*
 * Scale factors for the match screen's widgets on phones and on tablets.
 */
package layout;

public final class UiConstants {
    public static final float mobileScale = 1.0f;
    public static final float tabletScale = 0.8f;

    private UiConstants() {
    }
}
