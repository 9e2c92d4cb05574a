/*
 * Stand-in for androidx.core.app.b_2, androidx's activity-compat helper under its shrunk name:
 * n() asks for permissions, o() tells whether to explain first. It hands on to the platform's
 * own calls (API 23 and up; below that permissions are granted at install).
 */
package androidx.core.app;

import android.app.Activity;
import android.os.Build;

public final class b_2 {
    private b_2() {
    }

    public static void n(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23)
            activity.requestPermissions(permissions, requestCode);
    }

    public static boolean o(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(permission);
    }
}
