/*
 * Android host for the libGDX game. onCreate installs the PlatformBridge, builds the game with its
 * settings and starts the engine. Later callbacks report back through the same platform object: a
 * result for request 1 copies the returned content into the app's files folder and hands its name
 * to the session listener. A permission result for request 112 posts a success or failure callback
 * to the render thread. The login-attempt count is saved with the instance state.
 */
package com.ralleria.buticard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.facebook.i_2;

import game.ButiCardGame;

import settings.GameSettings;

import streams.StreamCopier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends AndroidApplication {
    /**
     * Set to this in onCreate and used when saving returned content.
     */
    public Context context;
    public GoogleSignInHelper adManager;
    public boolean pendingFlag = false;
    public int pendingCount = 0;


    /**
     * Copies the content behind a URI into a file. A null stream ends quietly, and copy errors are
     * logged instead of thrown; the partly written file is then deleted.
     */
    public static void copyUriToFile(Context context, Uri fromuri, File toFile)
    {
        InputStream in;
        OutputStream out;
        try {
            in = context.getContentResolver().openInputStream(fromuri);
            if (in == null) {
                return;
            }
            out = new FileOutputStream(toFile);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            StreamCopier.copy(in, out);
        } catch (Exception e) {
            Gdx.app.log("mActivity", e.getMessage());
            toFile.delete();
        }
        try {
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text after the last slash of the URI path, e.g. "/images/photo.jpg" gives
     * "photo.jpg". A trailing slash gives "" and a path with no slash gives null.
     */
    public static String getFileName(Uri uri) {
        if (uri == null) return null;
        String fileName = null;
        String path = uri.getPath();
        // Keep only the part after the last slash.
        int cut = path.lastIndexOf('/');
        if (cut != -1) {
            fileName = path.substring(cut + 1);
        }
        return fileName;
    }

    /**
     * Returns the saved file name, or null when the URI has no usable name, the name resolves
     * outside the app's files folder, or the copied file is missing.
     */
    private String saveImageFromUri(Context context, Uri imageUri)
    {
        String folderPath
                = context.getFilesDir().getAbsolutePath();
        String userImageFile = getFileName(imageUri);

        if(!TextUtils.isEmpty(userImageFile)){
            File fileToSave = new File(folderPath + File.separator + userImageFile);

            // Rejects names that escape the folder once resolved, e.g. ".." resolves to the
            // folder's parent and fails the prefix check.
            if (!isInsideFolder(new File(folderPath), fileToSave)) {
                return null;
            }

            copyUriToFile(context, imageUri, fileToSave);
            if (!fileToSave.exists()) {
                return null;
            }

            return userImageFile;
        }

        return null;
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            // The trailing separator stops a sibling such as "files2" from matching the prefix
            // "files".
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Get the Uri of the selected file

        Gdx.app.log("mActivity", "onActivityResult");
        // Only a successful result for request code 1 is handled here; every result is still
        // passed to super below.
        if (resultCode == RESULT_OK && requestCode == 1)
        {
            Uri uri = data.getData();
            Gdx.app.log("mActivity", "imageUri " + uri);

            String userImageFile  = saveImageFromUri(context, uri);

            Gdx.app.log("mActivity", "userImageFile" + userImageFile);


            // When saving was rejected this is null, and onSuccess is still called after it.
            ButiCardGame.getPlatform().setSessionKey(userImageFile);
            ButiCardGame.getPlatform().getSessionListener().onSuccess();



        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Asks for 4 samples per pixel of multisample anti-aliasing.
        config.numSamples = 4;
        config.useAccelerometer = false;
        config.useCompass = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The platform is set before the game is created and initialized, so the game can reach it
        // from startup.
        ButiCardGame.setPlatform(new PlatformBridge(this, context));
        GameSettings settings= new GameSettings(this);
        ButiCardGame strategyGame = new ButiCardGame(null);
        strategyGame.setSettings(settings);

        initialize(strategyGame, config);
        FacebookSession.getInstance().callbackManager = i_2.a_2.a();

        adManager = new GoogleSignInHelper(this.getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The login-attempt count is saved under the key "IntersitialFlag", spelled as it appears
        // here.
        savedInstanceState.putInt("IntersitialFlag", ButiCardGame.getPlatform().getLoginAttempts());

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 112 is handled; the listener is called through Gdx.app.postRunnable so
        // it runs on the libGDX render thread, not the Android UI thread.
        if (requestCode == 112)
        {

            // An empty grantResults array, as from a cancelled request, counts as a failure.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run(){
                        ButiCardGame.getPlatform().getListener().onSuccess();
                    }
                });

            } else {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run(){
                        ButiCardGame.getPlatform().getListener().onFailure();
                    }
                });
            }
        }
    }



    @Override
    protected void onStop() {
        // Only calls the base class.
        super.onStop();
    }
}
