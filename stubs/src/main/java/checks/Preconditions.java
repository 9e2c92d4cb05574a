/*
 * Stand-in for checks.Preconditions: Kotlin's parameter check (kotlin.jvm.internal.Intrinsics)
 * under the name that coroutine/ calls. It hands on to the real Intrinsics.
 */
package checks;

import kotlin.jvm.internal.Intrinsics;

public final class Preconditions {
    private Preconditions() {
    }

    /** Throws NullPointerException naming the parameter when value is null. */
    public static void checkNotNullParameter(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }
}
