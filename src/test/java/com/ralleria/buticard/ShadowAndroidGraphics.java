package com.ralleria.buticard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's GPU: Robolectric has no EGL, so libGDX's probe for OpenGL ES 2.0
 * answers yes. Takes effect with instrumentedPackages = "com.badlogic.gdx.backends.android".
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
