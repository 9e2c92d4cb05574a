/*
 * Stand-in for the SDK's platform-version check that compat.ReceiverCompat calls: whether this
 * Android takes receiver flags such as Context.RECEIVER_EXPORTED (API 33 and up).
 */
package compat;

import android.os.Build;

final class SdkVersion {
    private SdkVersion() {
    }

    static boolean supportsReceiverFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
