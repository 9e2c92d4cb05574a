/*
 * Extends g_2 with one addition, access to a SavedStateRegistry.
 */
package savedstate;

import androidx.lifecycle.g_2;

public interface SavedStateOwner extends g_2 {
    SavedStateRegistry getSavedStateRegistry();
}
