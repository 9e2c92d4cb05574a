/*
 * Stand-in for a7.i_2: Kotlin's parameter and equality checks (kotlin.jvm.internal.Intrinsics)
 * under the shrunk name that gatekeeper/ and savedstate/ call. It hands on to the real Intrinsics.
 */
package a7;

import kotlin.jvm.internal.Intrinsics;

public final class i_2 {
    private i_2() {
    }

    /** Throws NullPointerException naming the parameter when value is null. */
    public static void e(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    /** Null-safe equals. */
    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
