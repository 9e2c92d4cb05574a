/*
 * Stand-in for androidx.activity.result.ActivityResult (served only outside Maven Central): the
 * result code and data Intent that an activity returned, as activity.contract builds it.
 */
package androidx.activity.result;

import android.content.Intent;

public final class ActivityResult {
    private final int resultCode;
    private final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
