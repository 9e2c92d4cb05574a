/*
 * Runs Facebook login through one shared instance. login starts the attempt for the requested
 * permissions. On success it reads the access token and sends a Graph request for the id, name and
 * email fields, passing them or an error message to a FacebookLoginCallback. The constructor
 * registers the instance as an Android event listener, so activity results reach callbackManager
 * through onActivityResult. logOut deletes the granted permissions with a Graph DELETE on
 * /me/permissions/ and calls loginManager.r() once that request answers.
 */
package com.ralleria.buticard;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidEventListener;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.b0;
import com.facebook.i_2;
import com.facebook.k_2;
import com.facebook.login.DefaultAudience;
import com.facebook.login.m_2;
import com.facebook.login.o_2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class FacebookSession implements AndroidEventListener {

    /**
     * Realiza el Facebook Login, obtiene el Access Token y realiza una consulta al Graph Facebook obteniendo los datos de usuario.
     */
    private static FacebookSession instance = new FacebookSession();
    i_2 callbackManager;
    private final m_2 loginManager;
    private AccessToken accessToken;
    private AndroidApplication listenedApp;

    /**
     * Runs once, when the class is first used, because instance is built eagerly. Gdx.app must
     * already be an AndroidApplication by then or the cast throws.
     */
    private FacebookSession() {
        listenedApp = (AndroidApplication) Gdx.app;
        listenedApp.addAndroidEventListener(this);
        loginManager = m_2.i();
        loginManager.z(DefaultAudience.EVERYONE);
    }

    static FacebookSession getInstance() {
        return instance;
    }

    /**
     * Login a través de Facebook.
     *
     * @param activity     La activity sobre la que se lanzará el login de Facebook.
     * @param permissions  Conjunto de permisos que se piden en el login de Facebook. Ejemplo: Collections.singletonList("email").
     * @param callback     Para recibir el resultado de operación de forma asíncrona.
     */
    void login(MainActivity activity, List permissions, final FacebookLoginCallback callback) {

        AndroidApplication app = (AndroidApplication) Gdx.app;
        if (app != listenedApp) {
            listenedApp.removeAndroidEventListener(this);
            app.addAndroidEventListener(this);
            listenedApp = app;
        }

        loginManager.q(activity, permissions);
        loginManager.v(callbackManager, new k_2() {
            @Override
            public void a() {
                // A cancel, like a FacebookException below, also calls logOut, which acts only if
                // an earlier login has set accessToken.
                logOut();
                callback.onCancel();

            }

            @Override
            public void b(Object loginResult) {
                requestUserInfo((o_2) loginResult);
            }

            @Override
            public void c(FacebookException e) {
                logOut();
                callback.onError(e.getLocalizedMessage());
            }

            public void requestUserInfo(o_2 loginResult) {
                // accessToken is assigned here and nowhere else in the class, so logOut has
                // nothing to revoke until a login has reached this step.
                accessToken = AccessToken.d();

                GraphRequest.d_2 complete = new GraphRequest.d_2() {
                    @Override
                    public void a(JSONObject object, b0 response) {
                        // When response.b() is non-null, its c() text goes to onError. Otherwise
                        // getString throws JSONException for any missing field, so a profile
                        // returned without an email reaches onError, not onSuccess.
                        if (response.b() != null) {
                            callback.onError(response.b().c());
                        } else {
                            try {
                                String id = object.getString("id");
                                String name = object.getString("name");
                                String mail = object.getString("email");
                                callback.onSuccess(id, name, mail);
                            } catch (JSONException ex) {
                                callback.onError(ex.getLocalizedMessage());


                            }
                        }

                    }
                };

                GraphRequest request = GraphRequest.B(accessToken, complete);

                Bundle params = new Bundle();
                params.putString("fields", "id,name,email");
                request.H(params);
                request.l();
            }
        });
    }

    void logOut() {
        // Without a stored token no request is sent, and loginManager.r() is not called.
        if (accessToken == null) {
            return;
        }

        GraphRequest.b_2 revokePermissionsCallback = new GraphRequest.b_2() {
            @Override
            public void a(b0 response) {
                loginManager.r();
            }
        };

        GraphRequest permDelRequest = new GraphRequest(AccessToken.d(), "/me/permissions/", null, HttpMethod.DELETE, revokePermissionsCallback);
        permDelRequest.l();
    }

    interface FacebookLoginCallback {
        void onCancel();

        void onSuccess(String id, String name, String mail);

        void onError(String message);
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {
        // Every activity result is forwarded, whatever its request code.
        callbackManager.onActivityResult(i, i1, intent);

        return;
    }
}
