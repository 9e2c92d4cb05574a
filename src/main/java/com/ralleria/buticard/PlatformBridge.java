/*
 * Connects the shared game code, through the PlatformServices methods, to Android: consent
 * gathering and interstitial ads, storage permission, Facebook and Google login stored through
 * store.LoginStore, sharing, image picking, locale mapping and window-layout flags. startLogin
 * starts the ad path. It requests consent information and shows the form through showConsentForm.
 * Both its own check and onConsentFormDismissed lead to initMobileAds, which then starts the
 * loadInterstitial retry loop. Login state lives in the DadesLogin record, which each method
 * loads, changes and saves again. Results go back through static listener fields set by
 * registerListener, setAdCallback and unregisterListener. Work that touches views or dialogs is
 * posted to the UI thread with runOnUiThread.
 */
package com.ralleria.buticard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import ads.AdsHelper;

import b3.j_2;
import b3.k_2;

import com.ralleria.buticard.login.DadesLogin;
import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.ump.ConsentInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import game.PlatformServices;

class PlatformBridge implements PlatformServices{

    private MainActivity activity;
    /**
     * Package-private so PermissionRationaleDialog can build its dialog from it;
     * requestPermissions also casts it to Activity.
     */
    Context context;
    /**
     * Static, so the listener set by registerListener is shared by every PlatformBridge; login
     * and selectGoogleAccount report login results here.
     */
    private static Listener2 loginCallback;
    /**
     * Static listener set by setAdCallback; onConsentFormDismissed calls its onNo when ads or
     * personalized ads are not allowed, so it must be set before the consent form closes.
     */
    private static Callback adListener;
    /**
     * Provider tags that login writes into DadesLogin and that setPassword matches to choose
     * which session to end.
     */
    private static String googleProvider = "google";
    private static String facebookProvider = "facebook";
    /**
     * Holds the loaded interstitial. Null means none is ready, which is what loadInterstitial
     * requires before it schedules a load and what showInterstitial checks before it shows.
     */
    private o3.a_2 interstitialAd;
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that constructs this
     * bridge; loadInterstitial schedules its delayed loads here.
     */
    private final Handler handler = new Handler();
    private ConsentInformation consentInformation;

    /**
     * True from the moment a load request is sent until its load or failure callback runs.
     */
    boolean adLoading;
    /**
     * Delay before the next interstitial load. It is 0 for the first load, then each load run sets
     * it to 30, so every reload started from a callback waits 30 seconds.
     */
    private int retryDelaySeconds=0;
    private Listener2 storageCallback;
    private static Listener2 shareCallback;
    private int pendingCount;

    /**
     * Set by setSessionKey and returned unchanged by getUserDisplayName; null until set.
     */
    private String userId=null;
    /**
     * Lets the SDK set-up and the load loop start once, even though both startLogin and
     * onConsentFormDismissed can call initMobileAds.
     */
    private final AtomicBoolean mobileAdsInitialized = new AtomicBoolean(false);

    /**
     * Created in startLogin; onConsentFormDismissed reads it, so that path relies on startLogin
     * having run first.
     */
    AdsHelper adsHelper =null;
    b3.f_2 adRequest;
    PlatformBridge(MainActivity activity, Context context) {
        this.activity =activity;
        this.context =context;

    }
    /**
     * Read-modify-write of the stored login: other fields stay as saved, the status becomes
     * NoLogined, and the error type is kept for getLoginError.
     */
    private void failLogin(DadesLogin.LoginErrorType errorType){

        DadesLogin dades = store.LoginStore.load();
        dades.setStatus(DadesLogin.LoginStatus.NoLogined);
        dades.setErrorType(errorType);
        store.LoginStore.save(dades);

    }
    /**
     * Writes -1 to both coordinates and persists them; resetLocation below does the same to a
     * record in memory without saving it.
     */
    private void resetStoredLocation() {
        DadesLogin dades = store.LoginStore.load();
        dades.setLat(-1);
        dades.setLon(-1);
        store.LoginStore.save(dades);
    }
    private void resetLocation(DadesLogin dades) {
        dades.setLat(-1);
        dades.setLon(-1);
    }
    // Asks for the given permissions on the UI thread, with request code 112.
    final void requestPermissions(final String[] permissions) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // context, not activity, is cast here, so the Context given to the constructor
                // must be an Activity or this throws ClassCastException.
                androidx.core.app.b_2.n((Activity) context, permissions, 112);
            }
        });
    }
    /**
     * Returns true without checking below API 23 or when context or the array is null. Otherwise
     * it returns true only if every permission is granted, stopping at the first one that is not;
     * an empty array returns true.
     */
    private static boolean checkPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context == null || permissions == null) {
            return true;
        }

        for (String permission : permissions) {
            if (androidx.core.content.a_2.a(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs when the consent form closes. A form error is only logged, and the decision then rests
     * on consentInformation.b(). Only when AdsHelper allows both ads and personalized ads does it
     * go on to initMobileAds; otherwise it resets the consent information and reports onNo through
     * adListener. When b() is false nothing more happens.
     */
    private void onConsentFormDismissed(n5.d_2 formError) {
        if (formError != null) {
            // Consent gathering failed.
            Gdx.app.log("consentInformation",
                    String.format(
                            "OnConsentFormDismissedListener  %s: %s",
                            formError.a(), formError.b()));
        }

        if (consentInformation.b()) {
            Gdx.app.log("consentInformation", "canRequestAds 1");
            if ( adsHelper.canShowAds()) {
                Gdx.app.log("consentInformation", "adsHelp.canShowAds()");
            }else{
                Gdx.app.log("consentInformation", "NO adsHelp.canShowAds()");
            }

            if ( adsHelper.canShowPersonalizedAds()) {
                Gdx.app.log("consentInformation", "adsHelp.canShowPersonalizedAds()");
            }else{
                Gdx.app.log("consentInformation", "NO adsHelp.canShowPersonalizedAds()");
            }

            if ( adsHelper.canShowAds() && adsHelper.canShowPersonalizedAds() ) {
                this.initMobileAds();
            } else {
                consentInformation.reset();
                Gdx.app.log("consentInformation", "listenerAD.onNo();");
                adListener.onNo();
            }

        }

    }


    private void showConsentForm() {
        // Shows the consent form; the result arrives in onConsentFormDismissed.
        n5.e_2.b(
                activity,
                this::onConsentFormDismissed);
    }

    /**
     * Static so startLogin can pass it as a method reference; it only logs the error's two values,
     * and no ad or listener call follows.
     */
    private  static void onConsentInfoUpdateFailure(n5.d_2 formError) {
        // Consent information update failed.
        Gdx.app.log("consentInformation",
                String.format("OnConsentInfoUpdateFailureListener %s: %s", formError.a(), formError.b()));
    }



    /**
     * getAndSet returns the old value, so the first call sees false and does the set-up, while
     * every later call sees true and only logs. The set-up passes the listed test device ids to
     * MobileAds.b through a RequestConfiguration. It then calls MobileAds.a with a completion
     * callback that starts the interstitial load loop.
     */
    public void initMobileAds() {


        if(mobileAdsInitialized.getAndSet(true)){
            Gdx.app.log("consentInformation", "isMobileAdsInitializeCalled NOT ");
        }else {
            List<String> testDeviceIds = Arrays.asList("333422B3F7088CEC57E7E9C24342C760",
                    "17D67194F30FA57CD48E573B1A225E6A",
                    "A439029DA0C4B5D121D21634CEAAECE4",
                    "801480C40DE0F832E3133E819DDF7378");

            RequestConfiguration configuration =
                    new RequestConfiguration.a_2().b(testDeviceIds).a();
            MobileAds.b(configuration);

            // Initialize the Google Mobile Ads SDK.
            MobileAds.a(context, new h3.b_2() {
                @Override
                public void a(h3.a_2 initializationStatus) {
                    Gdx.app.log("consentInformation", "onInitializationComplete " + initializationStatus.toString());
                    loadInterstitial();
                }
            });


        }
    }

    /**
     * Schedules one load on handler only while no interstitial is held. The delay is read when
     * posting, so the first call posts with 0 ms. Any call after a run has started posts with 30 *
     * 1000 = 30000 ms. The failure callback and the ad's b and c callbacks clear interstitialAd
     * and then call back here, which keeps the loop going.
     */
    public void loadInterstitial() {
        if (interstitialAd == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryDelaySeconds = 30;

                    adLoading = true;
                    adRequest = new b3.f_2.a_2().g();
                    // The o3.b_2 object below receives the outcome: b hands over the loaded ad and
                    // a reports a failure.
                    o3.a_2.b(context,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                            new o3.b_2() {
                                @Override
                                public void b(Object ad) {
                                    onAdLoaded((o3.a_2) ad);
                                }

                                // Stores the ad so showInterstitial can use it, then attaches a
                                // j_2 callback. b and c drop the ad and start the next load, while
                                // e does nothing.
                                public void onAdLoaded(o3.a_2 ad) {
                                    interstitialAd = ad;
                                    adLoading = false;

                                    ad.c(new j_2() {
                                        @Override
                                        public void e() {}

                                        @Override
                                        public void b() {
                                            interstitialAd = null;
                                            loadInterstitial();
                                        }
                                        @Override
                                        public void c(b3.b_2 adError) {
                                            interstitialAd = null;
                                            loadInterstitial();
                                        }
                                    });
                                }

                                @Override
                                public void a(k_2 adError) {
                                    // Clearing interstitialAd first is what lets the
                                    // loadInterstitial call below pass its null check; that retry
                                    // waits 30 seconds.
                                    interstitialAd = null;
                                    adLoading = false;
                                    Gdx.app.log("consentInformation", "onAdFailedToLoad"+adError.toString());
                                    loadInterstitial();
                                }
                            });
                }
            }, retryDelaySeconds * 1000);

        }
    }
    @Override
    public Listener2 getListener() {
        // Returns the callback stored by setSessionListener; null until that has run.
        return storageCallback;
    }

    @Override
    public void clearSession() {

        // Opens a system chooser for any image type with ACTION_GET_CONTENT; the pick returns to
        // the activity's onActivityResult with request code 1.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(Intent.createChooser(intent,"Select Users Image"),1);
    }

    @Override
    public void shareText(String _name) {


        // Shares the argument as plain text through a chooser; _name becomes EXTRA_TEXT and the
        // subject is fixed.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Example Studio");
        sendIntent.putExtra(Intent.EXTRA_TEXT, _name);
        activity.startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    @Override
    public void setPassword(String _password) {

        // Acts only when the stored record is logged in. dades is read before the store is
        // cleared, so the provider checks still see the old value. compareTo(...)==0 holds only
        // for an exact, case-sensitive match.
        final DadesLogin dades = store.LoginStore.load();
        if(dades.getLogat()){
            store.LoginStore.clear();
            if(dades.PROVIDER().compareTo(facebookProvider)==0){
                FacebookSession.getInstance().logOut();
            }
            if(dades.PROVIDER().compareTo(googleProvider)==0){
                activity.adManager.signInSilentlyOrConnect();
            }
        }

    }

    @Override
    public void selectGoogleAccount(String token) {

        // Builds a new record instead of editing the stored one, so every earlier field is
        // replaced. The token goes into both Mail and id, name and country are empty, and the
        // location is -1/-1. The listener hears of success only if registerListener has set one.
        DadesLogin dades = new DadesLogin();
        dades.PROVIDER(googleProvider);
        dades.Mail(token);
        dades.id(token);
        dades.Nom("");
        dades.Country("");
        dades.setStatus(DadesLogin.LoginStatus.Logined);
        resetLocation(dades);


        store.LoginStore.save(dades);
        if (loginCallback != null)
            loginCallback.onSuccess();
    }

    @Override
    public Listener2 getSessionListener() {
        return shareCallback;
    }

    @Override
    public void setSessionListener(Listener2 _cb) {
        // storageCallback is stored before any check, so getListener returns it even on the
        // permission-request paths.
        storageCallback = _cb;
        if ( Gdx.files.isLocalStorageAvailable() ) {
            storageCallback.onSuccess();
        } else {
            // From API 23 the write permission is checked at run time; below that the storage
            // counts as ready.
            if (Build.VERSION.SDK_INT >= 23) {
                String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!checkPermissions(context, permissions)) {
                    // When b_2.o returns true for the permission, an explanation dialog is shown
                    // first and its OK button makes the request; otherwise the request is made at
                    // once. On both paths storageCallback is not called from here.
                    if (androidx.core.app.b_2.o(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        activity.runOnUiThread(new PermissionRationaleDialog(
                                this, permissions));
                    } else
                        requestPermissions(permissions);
                } else {
                    storageCallback.onSuccess();
                }
            }else
                storageCallback.onSuccess();

        }

    }

    @Override
    public ArrayList getGoogleAccounts() {
        // Always returns a new, empty raw ArrayList.
        ArrayList result = new ArrayList();

        return result;

    }
    @Override
    public void login(final DadesLogin.LoginType type, String username) {

        // The whole login runs on the UI thread. Only FACEBOOK and GOOGLE are handled, and any
        // other type does nothing. Results go to the static loginCallback, which registerListener
        // must have set.
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {

                switch (type) {
                    case FACEBOOK:
                        FacebookSession.getInstance().login(activity, Collections.singletonList("email"), new FacebookSession.FacebookLoginCallback() {
                            @Override
                            public void onCancel() {
                                failLogin(DadesLogin.LoginErrorType.onCancel);
                                loginCallback.onCancel();
                            }

                            @Override
                            public void onSuccess(String id, String name, String email) {
                                // An account without an email counts as an error: the stored
                                // record is marked as failed and no new record is written.
                                if ((email == null) || email.isEmpty()) {
                                    failLogin(DadesLogin.LoginErrorType.onError);
                                    loginCallback.onError();
                                } else {

                                    // A new record replaces the stored one, so country and
                                    // location are not carried over. It is saved before onSuccess,
                                    // so the listener can already read it through getLoginData.
                                    DadesLogin dades = new DadesLogin();
                                    dades.PROVIDER(facebookProvider);
                                    dades.id(id);
                                    dades.Nom(name);
                                    dades.Mail(email);
                                    dades.setStatus(DadesLogin.LoginStatus.Logined);

                                    store.LoginStore.save(dades);
                                    loginCallback.onSuccess();

                                }

                            }

                            @Override
                            public void onError(String errMsg) {
                                failLogin(DadesLogin.LoginErrorType.onError);
                                loginCallback.onError();
                            }
                        });

                        break;
                    case GOOGLE:

                        activity.adManager.signIn(new GoogleSignInHelper.GoogleSignInCallback() {
                            @Override
                            public void onCancel() {
                                failLogin(DadesLogin.LoginErrorType.onCancel);
                                loginCallback.onCancel();
                            }

                            @Override
                            public void onSuccess(GoogleSignInAccount account) {

                                DadesLogin dades = new DadesLogin();
                                // A null or empty account.l() counts as a failure. The record here
                                // is a fresh object and is saved after the if on both paths, so a
                                // failure also replaces the stored record.
                                if ((account.l() == null) || account.l().isEmpty()) {

                                    dades.setStatus(DadesLogin.LoginStatus.NoLogined);
                                    dades.setErrorType(DadesLogin.LoginErrorType.onError);
                                    loginCallback.onError();
                                } else {
                                    dades.PROVIDER(googleProvider);
                                    dades.id(account.r());
                                    dades.Nom(account.g());
                                    dades.Mail(account.l());
                                    dades.setStatus(DadesLogin.LoginStatus.Logined);
                                    store.LoginStore.save(dades);
                                    loginCallback.onSuccess();

                                }
                                store.LoginStore.save(dades);
                            }

                            @Override
                            public void onError(String errMsg) {
                                failLogin(DadesLogin.LoginErrorType.onError);
                                loginCallback.onError();
                            }
                        });

                        break;
                }

            }

        });

    }

    @Override
    public void setSessionKey(String value) {
       this.userId=value;

    }
    @Override
    public void setAdCallback(Callback _callback) {

        // Assigns the static field, so one ad callback is shared by all instances.
        this.adListener = _callback;
    }

    @Override
    public void startLogin() {


        // adsHelper must exist before the consent form can close, because onConsentFormDismissed
        // reads it. The update request takes this activity and the built parameters. On success it
        // shows the form through showConsentForm, and on failure it only logs.
        adsHelper = new AdsHelper(context);
        n5.c_2 params = new n5.c_2
                .a_2()
                .b(false)
                .a();

        consentInformation = n5.e_2.a(context);
        consentInformation.a(
                activity,
                params,
                () -> {
                    showConsentForm();
                },
                PlatformBridge::onConsentInfoUpdateFailure
        );

        // This check runs right after the update is requested, not in its callback, so
        // initMobileAds can be reached both here and from onConsentFormDismissed; the flag there
        // lets only the first call through.
        if (consentInformation.b()) {
            this.initMobileAds();
            System.out.println("consentInformation canRequestAds 2");
        }
    }


    @Override
    public void signOut() {

        // Each layout pass of the decor view records the bottom edge of the visible window frame
        // in activity.pendingCount and raises activity.pendingFlag. hasPendingResize reads that flag,
        // getPendingHeight reads the count, and clearPendingResize lowers the flag. Each call adds one more
        // listener.
        final View activityRootView = activity.getWindow().getDecorView();
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);

                        activity.pendingFlag = true;
                        activity.pendingCount =r.bottom;

                    }
                }
        );

    }

    @Override
    public boolean isLoggedIn() {
        // Every check resets the stored error type to noError and saves it, so getLoginError
        // reports noError afterwards until another failure.
        Gdx.app.log("LoginAutomatic", "VERIFICA");
        // Obtener la referencia a la local de las dades de l'usuari
        DadesLogin dades = store.LoginStore.load();
        dades.setErrorType(DadesLogin.LoginErrorType.noError);
        store.LoginStore.save(dades);
        boolean ret =dades.getLogat();
        // When logged in, the location reset is posted to the UI thread and happens after this
        // method returns. It reloads the record, so it keeps anything saved in between.
        if(ret)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetStoredLocation();
                }
            });
        Gdx.app.log("LoginAutomatic", "resultat: " + ret);
        return ret;
    }

    @Override
    public DadesLogin.LoginErrorType getLoginError() {

        // Obtener la referencia a la local de las dades de l'usuari
        DadesLogin dades = store.LoginStore.load();
        return dades.getErrorType();

    }

    @Override
    public int getLoginAttempts() {

        // Returns this object's own pendingCount, not activity.pendingCount, which getPendingHeight
        // returns.
        return pendingCount;
    }

    @Override
    public boolean isConnected() {
        DadesLogin dades = store.LoginStore.load();
        // Needs both a non-empty Mail and the logged-in flag; a record that keeps a mail but is
        // logged out counts as not connected.
        return ( (dades.Mail().length() > 0) && (dades.getLogat()) );
    }

    @Override
    public String getUserDisplayName() {
        return userId;
    }

    @Override
    public void registerListener(Listener2 listener) {

        this.loginCallback = listener;
    }

    @Override
    public void showInterstitial() {
        Gdx.app.log("consentInformation", "showInterstitial");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check runs on the UI thread at show time because the ad callbacks can
                // clear interstitialAd after the post; with no ad ready, nothing happens.
                if (interstitialAd != null) {
                    interstitialAd.e(activity);
                }
            }
        });
    }

    @Override
    public String getSessionKeyValue() {
        // Maps the default locale's string to one of three codes by substring, checked in the
        // order ca_, es_, en_. For example, es_MX gives es_ES and en_US gives en_EN. fr_FR, or a
        // bare language such as ca with no underscore, logs two errors and falls back to en_EN.
        String retorn=Locale.getDefault().toString();

        if (retorn.contains("ca_")) {
            retorn = "ca_ES";
        } else if (retorn.contains("es_")) {
            retorn = "es_ES";
        } else if (retorn.contains("en_")) {
            retorn = "en_EN";
        } else{
            Gdx.app.error("getDefaultLanguage", "idioma no suportat: " + retorn);
            Gdx.app.error("getDefaultLanguage", "seleccionant idioma en_EN");
            retorn = "en_EN";
        }
        return retorn;
    }

    @Override
    public DadesLogin getLoginData() {
        return store.LoginStore.load();
    }

    @Override
    public int getPendingHeight() {
        return activity.pendingCount;
    }

    @Override
    public void unregisterListener(Listener2 listener) {

        // Assigns the static shareCallback, which getSessionListener returns.
        this.shareCallback = listener;
    }

    @Override
    public boolean hasPendingResize() {
        // Reads the flag raised by the layout listener that signOut installs; clearPendingResize lowers it
        // again.
        return activity.pendingFlag;
    }
    @Override
    public void clearPendingResize() {

        activity.pendingFlag = false;
    }
}
