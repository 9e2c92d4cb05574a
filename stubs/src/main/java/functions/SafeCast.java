/*
 * Stand-in for functions.SafeCast: the one-argument Kotlin function (kotlin.jvm.functions.Function1)
 * that coroutine.ContextKey invokes to narrow a context element.
 */
package functions;

import kotlin.jvm.functions.Function1;

public interface SafeCast extends Function1<Object, Object> {
}
