/*
 * Stand-in for androidx.core.content.a_2, the context-compat helper under its shrunk name:
 * a() tells whether a permission is granted, handing on to the platform's own check (API 23 and
 * up; below that every permission asked for is granted at install). compat.ReceiverCompat extends it.
 */
package androidx.core.content;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class a_2 {

    public static int a(Context context, String permission) {
        return Build.VERSION.SDK_INT >= 23 ? context.checkSelfPermission(permission) : PackageManager.PERMISSION_GRANTED;
    }
}
