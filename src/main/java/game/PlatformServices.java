/*
 * Defines what the game needs from the platform for login, sessions, saved accounts and
 * interstitial ads. Listener reports success, failure or cancellation, and it can be registered,
 * unregistered or set as the session listener. Callback carries a single finish notification for
 * ads.
 */
package game;

import com.ralleria.buticard.login.DadesLogin;

import java.util.ArrayList;

public interface PlatformServices {

    /**
     * Passed to setAdCallback.
     */
    interface Callback {
        void onFinished();
    }

    interface Listener {
        void onSuccess();

        void onFailure();

        void onCancelled();
    }

    void clearSession();

    ArrayList getSavedAccounts();

    DadesLogin.LoginErrorType getLoginError();

    int getLoginAttempts();

    DadesLogin getLoginData();

    Listener getListener();

    int getRetryCount();

    Listener getSessionListener();

    String getSessionKeyValue();

    String getUserDisplayName();

    boolean isAdReady();

    boolean isConnected();

    boolean isLoggedIn();

    void registerListener(Listener listener);

    void requestAd();

    void saveLogin(DadesLogin.LoginType loginType, String str);

    void setAdCallback(Callback callback);

    void setLoginName(String str);

    void setPassword(String str);

    void setSessionKey(String str);

    void setSessionListener(Listener listener);

    void setToken(String str);

    void showInterstitial();

    void signOut();

    void startLogin();

    void unregisterListener(Listener listener);
}
