/*
 * Attaches a SavedStateOwner to a View by storing it as the view's tag under the
 * ViewTags.savedStateOwner key.
 */
package savedstate;

import a7.i_2;

import android.view.View;

public abstract class ViewSavedStateKt {
    public static final void setSavedStateOwner(View view, SavedStateOwner value) {
        i_2.e(view, "<this>");
        view.setTag(ViewTags.savedStateOwner, value);
    }
}
