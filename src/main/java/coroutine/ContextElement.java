/*
 * Gives a coroutine context element a key fixed at construction and forwards lookup, combination,
 * folding and key removal to the standard Kotlin interface defaults, which treat this element as a
 * context holding only itself.
 */
package coroutine;

import checks.Preconditions;

import kotlin.coroutines.CoroutineContext;

import functions.Operation;

/**
 * Base class for a coroutine context element bound to a fixed key.
 * The remaining element operations use the default implementations.
 */
public abstract class ContextElement implements CoroutineContext.Element {

    /**
     * Returned by getKey, which the default get and minusKey use when matching a requested key.
     */
    private final CoroutineContext.Key key;

    public ContextElement(CoroutineContext.Key key) {
        Preconditions.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        // Yields this element only when the requested key equals getKey, otherwise null.
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext.Key getKey() {
        return key;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }

    @Override
    public Object fold(Object initial, Operation operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }
}
