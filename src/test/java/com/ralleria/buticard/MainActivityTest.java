/*
 * Checks what MainActivity sets up under Robolectric: Gdx.app, the platform bridge, the Android
 * notification sender and the Facebook callback manager. It then follows how picked images,
 * storage permission results and saved instance state reach the platform and the listener.
 */
package com.ralleria.buticard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import game.ButiCardGame;
import settings.GameSettings;

public class MainActivityTest extends AndroidHost {

    @Test
    public void startInstallsPlatformNotificationsAndFacebookCallbacks() {
        // The activity itself serves as the libGDX Application.
        assertSame(activity, Gdx.app);
        assertTrue(platform instanceof PlatformBridge);
        assertTrue(ButiCardGame.settings instanceof GameSettings);
        assertNotNull(FacebookSession.getInstance().callbackManager);
    }

    @Test
    public void pickedImageIsCopiedIntoTheFilesFolderAndNamedToTheListener() throws Exception {
        platform.unregisterListener(listener);
        Uri photo = Uri.parse("content://media/images/photo.jpg");
        // The shadow content resolver serves these three bytes for the URI, so the copy can be
        // checked byte for byte.
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        pick(photo);
        assertEquals("photo.jpg", platform.getUserDisplayName());
        // The copy is named after the URI's last segment and sits directly in getFilesDir().
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(activity.getFilesDir(), "photo.jpg").toPath()));
        assertEquals(1, heard[0]);

        // a name that resolves outside the folder is refused, and the listener still hears of it
        pick(Uri.parse("content://media/images/.."));
        assertNull(platform.getUserDisplayName());
        // The refused pick still counts as a success: heard[0] goes from 1 to 2.
        assertEquals(2, heard[0]);
    }

    /**
     * In these tests clearSession starts the chooser. The next activity started for a result is
     * taken as that chooser, and an OK result carrying the image URI is handed back to the
     * activity.
     */
    private void pick(Uri image) {
        platform.clearSession();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
    }

    @Test
    public void storagePermissionResultIsPostedToTheGameThread() {
        platform.setSessionListener(listener);
        // The success count restarts at zero so that only the permission results below are
        // counted.
        heard[0] = 0;
        String[] storage = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(112, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // The result is not delivered at once: the count stays at 0 until runGameThread runs what
        // was posted.
        assertEquals(0, heard[0]);
        runGameThread();
        assertEquals(1, heard[0]);

        // A denied grant and an empty grant array each count as an error, so heard[1] becomes 2
        // while successes stay at 1.
        activity.onRequestPermissionsResult(112, storage, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(112, storage, new int[0]);
        runGameThread();
        assertEquals(1, heard[0]);
        assertEquals(2, heard[1]);
    }

    @Test
    public void savedStateHoldsTheLoginAttempts() {
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The bundle holds getLoginAttempts under "IntersitialFlag". The default of -1 makes a
        // missing key fail unless the attempts are -1.
        assertEquals(platform.getLoginAttempts(), state.getInt("IntersitialFlag", -1));
    }
}
