/*
 * Stand-in for the saved-state library's view-tag id (its R.id entry for the saved-state owner)
 * that savedstate.ViewSavedStateKt tags views with. View.setTag(int, Object) takes only an id of
 * the app's own package (0x7f); this one lies outside the ids that resources.ResourceIdsC names.
 */
package savedstate;

public abstract class ViewTags {

    public static int savedStateOwner = 0x7f08ffff;
}
