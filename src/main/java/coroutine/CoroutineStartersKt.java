/*
 * Starts a coroutine from an operation with a receiver, running its body by resuming it once right
 * after creation.
 */
package coroutine;

import checks.Preconditions;

import kotlin.Result;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import lang.Unit;

import functions.Operation;

public abstract class CoroutineStartersKt {

    public static final void startCoroutine(Operation $this$startCoroutine, Object receiver, Continuation completion) {
        Preconditions.checkNotNullParameter($this$startCoroutine, "<this>");
        Preconditions.checkNotNullParameter(completion, "completion");
        // Despite its name, this holds the new coroutine's continuation, passed through the
        // context's interceptor, not the caller's completion.
        Continuation completion2 = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted($this$startCoroutine, receiver, completion));
        Result.Companion companion = Result.Companion;
        completion2.resumeWith(Result.a(Unit.INSTANCE));
    }
}
