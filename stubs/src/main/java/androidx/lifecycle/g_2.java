/*
 * Stand-in for androidx.lifecycle.g_2, the lifecycle-owner type under its shrunk name.
 * savedstate.SavedStateOwner extends it and calls none of its members.
 */
package androidx.lifecycle;

public interface g_2 {
}
