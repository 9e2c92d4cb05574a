/*
 * Runs Google sign-in through an API client built in the constructor and sends the outcome to a
 * GoogleSignInCallback. signIn stores the callback, starts the sign-in intent with request code
 * 9001 and calls apiClient.d(). onActivityResult picks up only code 9001, and handleSignInResult
 * turns the result into success, cancel or error. signInSilentlyOrConnect calls apiClient.d() and
 * sets pendingSignIn when apiClient.l() is false, and J0 calls it again while that flag is set.
 * When l() is true, it sends the silent request with a result callback that does nothing.
 */
package com.ralleria.buticard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import signin.c_2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidEventListener;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

import g4.i_2;
import g4.j_2;

import z3.a_2;

class GoogleSignInHelper implements g4.e_2.b_2, g4.e_2.c_2, AndroidEventListener {

    private g4.e_2 apiClient;
    private GoogleSignInCallback callback;
    private boolean pendingSignIn;
    private Context context;

    /**
     * This object is passed to both builder.b and builder.c, matching the two g4.e_2 interfaces it
     * implements. Registering with Gdx.app is what routes activity results to onActivityResult.
     */
    GoogleSignInHelper(Context context) {
        this.context = context;
        ((AndroidApplication) Gdx.app).addAndroidEventListener(this);

        GoogleSignInOptions gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.x).b().a();
        g4.e_2.a_2 builder = new g4.e_2.a_2(context)
                .b(this)
                .c(this)
                .a(a_2.b, gso);
        apiClient = builder.d();
    }


    /**
     * result.b() true means success with result.a(). Otherwise a true status r() means cancel, and
     * any other status is turned into a message by c_2.a. callback must have been set by signIn
     * first.
     */
    private void handleSignInResult(c4.b_2 result) {
        if (result.b()) {
            // Signed in successfully.
            GoogleSignInAccount acct = result.a();
            callback.onSuccess(acct);

        } else if (result.getStatus().r()) {
            // User cancelled the sign-in.
            callback.onCancel();

        } else {
            // Any other error.
            callback.onError(c_2.a((result.getStatus().l())));

        }
    }

    @Override
    public void D0(ConnectionResult cr) { }

    @Override
    public void J0(Bundle connectionHint) {
        if (pendingSignIn)
            signInSilentlyOrConnect();
    }

    @Override
    public void a(int cause) { }


    /**
     * Only one callback is held, so a second signIn before the result arrives replaces the first.
     * context must be a MainActivity for the cast below.
     */
    void signIn(GoogleSignInCallback callback) {
        this.callback = callback;
        Intent signInIntent = a_2.d.b(apiClient);
        ((MainActivity) context).startActivityForResult(signInIntent, 9001);
        this.apiClient.d();
    }

    void signInSilentlyOrConnect() {
        if (!apiClient.l()) {
            apiClient.d();
            pendingSignIn=true;
            //desconnecatat, reconnectar. es conecta y ara ja es pot fer signIn silenciós a la callback que concet.
        } else {
            // Clearing the flag before the request keeps a later J0 from sending it again.
            pendingSignIn = false;

            j_2 resultCallback = new j_2() {
                @Override
                public void a(i_2 result) {
                    onStatus((Status) result);
                }

                public void onStatus(Status status) { /*Acción tras el signIn*/ }
            };

            a_2.d.c(apiClient).c(resultCallback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored here.
        if (requestCode == 9001) {
            c4.b_2 result = a_2.d.a(data);
            this.handleSignInResult(result);
        }
    }

    interface GoogleSignInCallback {
        void onCancel();

        void onSuccess(GoogleSignInAccount account);

        void onError(String errMsg);
    }

}
