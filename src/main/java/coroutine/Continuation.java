/*
 * Declares a callback that carries a coroutine context and receives one result when resumed.
 */
package coroutine;

import kotlin.coroutines.CoroutineContext;

public interface Continuation {

    CoroutineContext getContext();

    void resumeWith(Object result);
}
