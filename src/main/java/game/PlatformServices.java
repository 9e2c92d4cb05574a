/*
 * Defines what the game needs from the platform for login, sessions, saved accounts and
 * interstitial ads. Listener2 reports success, error or cancellation, and it can be registered,
 * unregistered or set as the session listener. Callback's onNo tells that ads may not be shown.
 */
package game;

import com.ralleria.buticard.login.DadesLogin;

import java.util.ArrayList;

public interface PlatformServices {

    /**
     * Passed to setAdCallback.
     */
    interface Callback {
        void onNo();
    }

    /**
     * Login, storage-permission and avatar results. onFailure is the name MainActivity reports a
     * refused permission under.
     */
    interface Listener2 {
        void onSuccess();

        void onError();

        void onCancel();

        default void onFailure() {
            onError();
        }
    }

    /** The storage-permission listener handed to setSessionListener. */
    interface SessionListener extends Listener2 {
    }

    void clearSession();

    ArrayList getGoogleAccounts();

    DadesLogin.LoginErrorType getLoginError();

    int getLoginAttempts();

    DadesLogin getLoginData();

    Listener2 getListener();

    int getPendingHeight();

    Listener2 getSessionListener();

    String getSessionKeyValue();

    String getUserDisplayName();

    boolean hasPendingResize();

    boolean isConnected();

    boolean isLoggedIn();

    void registerListener(Listener2 listener);

    void clearPendingResize();

    void login(DadesLogin.LoginType loginType, String str);

    void setAdCallback(Callback callback);

    void shareText(String str);

    void setPassword(String str);

    void setSessionKey(String str);

    void setSessionListener(Listener2 listener);

    void selectGoogleAccount(String str);

    void showInterstitial();

    void signOut();

    void startLogin();

    void unregisterListener(Listener2 listener);

    /** No banner ad is shown on any platform. */
    default void showBanner() {
    }

    default DadesLogin getDadesLogin() {
        return getLoginData();
    }

    /** The window's visible height, under the names the online match screen reads it by. */
    default boolean isVisibleHeightChanged() {
        return hasPendingResize();
    }

    default void clearVisibleHeightChanged() {
        clearPendingResize();
    }

    default int getVisibleHeight() {
        return getPendingHeight();
    }
}
