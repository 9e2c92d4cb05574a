/*
 * Stand-in for the saved-state library's registry (androidx SavedStateRegistry) under the name
 * that savedstate.SavedStateOwner returns. No member is called.
 */
package savedstate;

public final class SavedStateRegistry {
}
