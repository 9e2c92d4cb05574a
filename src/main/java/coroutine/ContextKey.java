/*
 * Defines a coroutine context key that resolves to a root key and casts elements through a
 * supplied function, so isKeyOf and tryCast together let callers recognize and narrow elements
 * stored under that root.
 */
package coroutine;

import checks.Preconditions;

import kotlin.coroutines.CoroutineContext;

import functions.SafeCast;

/**
 * Base class for a coroutine context key that refers to a top-level base key.
 * If the base key is itself a {@link ContextKey}, its top-level key is used.
 */
public abstract class ContextKey implements CoroutineContext.Key{

    private final CoroutineContext.Key topLevelKey;
    private final SafeCast safeCast;

    public ContextKey(CoroutineContext.Key baseKey, SafeCast safeCast) {
        Preconditions.checkNotNullParameter(baseKey, "baseKey");
        Preconditions.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = safeCast;
        // A chain of ContextKey bases always collapses to the first key that is not a ContextKey,
        // e.g. C built on B built on A stores A.
        this.topLevelKey = baseKey instanceof ContextKey
                ? ((ContextKey) baseKey).topLevelKey
                : baseKey;
    }

    /**
     * Returns `true` if [key] is this key or its top-level key.
     */
    public final boolean isKeyOf(CoroutineContext.Key key) {
        Preconditions.checkNotNullParameter(key, "key");
        // Reference equality, so a distinct key object that merely compares equal does not match.
        return key == this || topLevelKey == key;
    }

    /**
     * Casts [element] using the [safeCast] function.
     */
    public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
        Preconditions.checkNotNullParameter(element, "element");
        // A null from invoke passes the cast unchanged; any other result that is not an Element
        // throws ClassCastException.
        return (CoroutineContext.Element) safeCast.invoke(element);
    }
}
