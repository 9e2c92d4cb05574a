/*
 * Describes a launch contract. createIntent turns an input into the Intent to start.
 * getSynchronousResult can supply an answer without launching. parseResult turns the returned
 * result code and Intent into an output.
 */
package activity.contract;

import android.content.Context;
import android.content.Intent;

public abstract class ActivityContract {

    /**
     * Its value may itself be null, which differs from getSynchronousResult returning null.
     */
    public static final class SynchronousResult {

        private final Object value;

        public SynchronousResult(Object obj) {
            this.value = obj;
        }
        public final Object getValue() {
            return this.value;
        }
    }

    public abstract Intent createIntent(Context context, Object input);

    // No result is available without launching by default.
    public SynchronousResult getSynchronousResult(Context context, Object input){
        return null;
    }

    public abstract Object parseResult(int resultCode, Intent intent);
}
