/*
 * Stand-in for the phone's platform services (sign-in SDKs, ads, sharing, notifications) on the
 * desktop host. Sign-in goes through the account list the game offers off mobile: the accounts
 * come from the setting buticard.accounts (comma-separated, default "player@localhost"), and the
 * chosen one is stored as the login, as the phone stores a Google sign-in. The avatar picker
 * takes the image file named by the setting buticard.avatar. No ads are shown; sharing and
 * notifications are written to the log.
 */
package desktop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.ralleria.buticard.login.DadesLogin;

import game.PlatformServices;
import notifications.NotificationSender;
import store.LoginStore;

public class DesktopPlatform implements PlatformServices, NotificationSender {
    private Listener2 loginListener;
    private Listener2 storageListener;
    private Listener2 avatarListener;
    private String sessionKey;

    @Override
    public void login(DadesLogin.LoginType type, String str) {
        // Facebook has no account list: it signs in with the first account at once. Google
        // waits for the account that the list offers.
        if (type == DadesLogin.LoginType.FACEBOOK) {
            store("FACEBOOK", (String) getGoogleAccounts().get(0));
        }
    }

    @Override
    public ArrayList getGoogleAccounts() {
        return new ArrayList<>(Arrays.asList(System.getProperty("buticard.accounts", "player@localhost").split(",")));
    }

    @Override
    public void selectGoogleAccount(String account) {
        store("GOOGLE", account);
    }

    private void store(String provider, String account) {
        DadesLogin dades = new DadesLogin();
        dades.PROVIDER(provider);
        dades.Mail(account);
        dades.id(account);
        dades.Nom(account.split("@")[0]);
        dades.Country("");
        dades.setStatus(DadesLogin.LoginStatus.Logined);
        LoginStore.save(dades);
        if (loginListener != null) {
            loginListener.onSuccess();
        }
    }

    @Override
    public boolean isConnected() {
        DadesLogin dades = LoginStore.load();
        return dades.Mail().length() > 0 && dades.getLogat();
    }

    @Override
    public boolean isLoggedIn() {
        return LoginStore.load().getLogat();
    }

    @Override
    public DadesLogin getLoginData() {
        return LoginStore.load();
    }

    @Override
    public DadesLogin.LoginErrorType getLoginError() {
        return LoginStore.load().getErrorType();
    }

    /** Signs out. */
    @Override
    public void setPassword(String str) {
        LoginStore.clear();
    }

    /**
     * The phone picks an avatar image here; the desktop takes the file that buticard.avatar names
     * and, as the phone does, copies it into local storage and hands its name to the avatar
     * listener.
     */
    @Override
    public void clearSession() {
        String path = System.getProperty("buticard.avatar");
        if (path == null) {
            Gdx.app.log("DesktopPlatform", "no image picker on the desktop");
            return;
        }
        FileHandle picked = Gdx.files.absolute(path);
        picked.copyTo(Gdx.files.local(picked.name()));
        setSessionKey(picked.name());
        avatarListener.onSuccess();
    }

    @Override
    public void shareText(String str) {
        Gdx.app.log("DesktopPlatform", "share: " + str);
    }

    @Override
    public void sendNotification(String title, String text) {
        Gdx.app.log("DesktopPlatform", "notification: " + title + ": " + text);
    }

    @Override
    public void setSessionListener(Listener2 listener) {
        storageListener = listener;
        listener.onSuccess();
    }

    @Override
    public Listener2 getListener() {
        return storageListener;
    }

    @Override
    public Listener2 getSessionListener() {
        return avatarListener;
    }

    @Override
    public void registerListener(Listener2 listener) {
        loginListener = listener;
    }

    @Override
    /** The settings screen hands its avatar listener in here. */
    public void unregisterListener(Listener2 listener) {
        avatarListener = listener;
    }

    @Override
    public void setSessionKey(String str) {
        sessionKey = str;
    }

    @Override
    public String getUserDisplayName() {
        return sessionKey;
    }

    @Override
    public String getSessionKeyValue() {
        String language = Locale.getDefault().getLanguage();
        return language.equals("ca") ? "ca_ES" : language.equals("es") ? "es_ES" : "en_EN";
    }

    @Override
    public int getLoginAttempts() {
        return 0;
    }

    @Override
    public void setAdCallback(Callback callback) {
    }

    @Override
    public void showInterstitial() {
    }

    @Override
    public void startLogin() {
    }

    @Override
    public void signOut() {
    }

    @Override
    public boolean hasPendingResize() {
        return false;
    }

    @Override
    public void clearPendingResize() {
    }

    @Override
    public int getPendingHeight() {
        return 0;
    }
}
