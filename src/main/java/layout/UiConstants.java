/*
 * The match screen's camera heights over the table, on phones and on large tablets.
 */
package layout;

public final class UiConstants {
    public static final float mobileScale = 180f;
    public static final float tabletScale = 190f;

    private UiConstants() {
    }
}
