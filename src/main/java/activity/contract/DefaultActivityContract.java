/*
 * Uses an Intent as its own launch request, returning it unchanged, and wraps the returned code
 * and Intent in an ActivityResult. The marker class exists only for the shared DEFAULT instance.
 */
package activity.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

public final class DefaultActivityContract extends ActivityContract{
    public static final SyntheticMarker DEFAULT = new SyntheticMarker();

    @Override
    public Intent createIntent(Context context, Object input) {
        // A non-Intent input throws ClassCastException here, while a null input passes through as
        // null.
        return this.passThrough(context, (Intent)input);
    }

    public Intent passThrough(Context context, Intent input) {
        return input;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    public static final class SyntheticMarker {
        /**
         * The private constructor means DEFAULT is the only instance this code creates.
         */
        private SyntheticMarker() {
        }
    }
}
