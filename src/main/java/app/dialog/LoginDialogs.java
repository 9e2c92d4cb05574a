/*
 * Builds and shows scene2d dialogs on the stage of the BaseScreen the caller passes in. There are
 * three kinds: a message box with one button, a chooser for the login type, and a chooser for the
 * account. Each public method first stores the screen and loads the menu atlas, because the
 * private builders and the click listeners read those fields later. Every dialog gets its own Skin
 * of "default" styles built from atlas images and AssetLoader fonts. Clicks play the click sound
 * in touchDown and do the real work in clicked, which removes the dialog and then calls the
 * platform login or the current screen.
 */
package app.dialog;

import com.ralleria.buticard.login.DadesLogin;
import com.ralleria.buticard.screens.MenuScreen;
import com.ralleria.buticard.screens.PartidaScreenNet;
import com.ralleria.buticard.screens.SalaPartidesPrivades;
import com.ralleria.buticard.screens.SalaPartidesScreen;
import com.ralleria.buticard.screens.StatsScreen;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.dalrarel.mtx.utils.UtilsAssets;
import game.ButiCardGame;
import base.BaseScreen;
import app.assets.AssetLoader;

import java.util.ArrayList;

/**
 * Shows the login, account selection and message dialogs.
 */
public class LoginDialogs {

    /**
     * Overwritten by every public method and read lazily by the click listeners, so a listener
     * acts on the screen passed most recently, not necessarily the one its dialog was shown on.
     */
    private BaseScreen screen;
    /**
     * Loaded from "data/menuAtlas.txt" by every public method before any builder runs; showDialog
     * and showAccountSelection depend on it already being set.
     */
    private TextureAtlas menuAtlas;
    /**
     * Set and read only by showLoginOptions.
     */
    private TextureAtlas onlineAtlas;
    /**
     * Each of these three fields holds only the latest instance of its kind, because every call
     * builds a new dialog; hideDialogs can reach only these latest ones.
     */
    private Dialog loginDialog;
    private Dialog accountDialog;
    private Dialog messageDialog;

    /**
     * Every builder sets this to true, and only hideDialogs sets it back to false. It stays true
     * after a dialog closes itself through its own button.
     */
    private Boolean dialogShowing = false;

    /*
       showDialog is a generic dialog for show messages and process the OK button actions
     */

    private void showDialog(String text, String button, final Boolean exitApp) {
        // A fresh Skin per dialog lets the window, label and button styles below all be registered
        // as "default", since Skin keys its entries by both name and type.
        Skin mSkin = new Skin();

        TextureAtlas.AtlasRegion atlasRegion = menuAtlas.findRegion("boto_buit");
        Drawable windowDialog = new TextureRegionDrawable(atlasRegion);

        String characters[] = text.split("\\r?\\n");

        int maxsize = 0;
        String maxString = "";
        for (String s : characters){
            if( s.length() > maxsize){
                maxsize = s.length();
                maxString = s;
            }
        }

        // A Table takes its padding from its background drawable's side widths, so these two calls
        // give the message text 80 units of margin on the left and right.
        windowDialog.setRightWidth(80f);
        windowDialog.setLeftWidth(80f);

        mSkin.add("default", new Window.WindowStyle(AssetLoader.fontSmall, Color.WHITE, windowDialog));
        mSkin.add("default", new Label.LabelStyle(AssetLoader.fontMedium, Color.WHITE));
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = AssetLoader.fontMedium;
        mSkin.add("default", buttonStyle);

        messageDialog = new Dialog("", mSkin) {
            @Override
            protected void result(Object obj) {
                // the OK button always passes TRUE
                ((Boolean) obj).booleanValue();
            }
        };
        // text() adds a Label that uses the skin's default LabelStyle, which is white fontMedium.
        // The line breaks in the text are kept as they are.
        messageDialog.text(text).align(Align.center);

        TextButton buttonOk = new TextButton(button, mSkin);
        // In clicked, the dialog is removed first. Then either the app exits, or the current
        // screen is matched by its getName string. Each name check is independent, and a screen
        // whose name matches none of them just sees the dialog close.
        buttonOk.addListener(
                new DialogButtonListener(messageDialog) {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        dialog.remove();
                        if(exitApp)
                            Gdx.app.exit();
                        else{
                            if(screen.getName().equals("Sala Partides Screen")){
                                SalaPartidesScreen salaPartides = (SalaPartidesScreen) screen;
                                salaPartides.goBackToMenu();
                            }
                            if(screen.getName().equals("Sala Partides Privades Screen")){
                                SalaPartidesPrivades salaPartides = (SalaPartidesPrivades) screen;
                                salaPartides.goBack();
                            }
                            if(screen.getName().equals("Stats Screen")){
                                StatsScreen statsScreen = (StatsScreen) screen;
                                statsScreen.cancelConnection();
                            }
                            if(screen.getName().equals("Partida Screen Net")){
                                PartidaScreenNet salaPartides = (PartidaScreenNet) screen;
                                salaPartides.returnToRoom();
                            }
                        }
                    }
                });
        // Registering the button with TRUE makes Dialog pass that object to result() when the
        // button is pressed.
        messageDialog.button(buttonOk, true);
        messageDialog.getButtonTable().add().center();
        // show() adds the dialog to the screen's stage, centred, with Dialog's default fade-in.
        messageDialog.show(screen.getStage());
        dialogShowing = true;
    }

    /**
     * Lists the given account strings as check boxes and sends the checked one to the platform
     * when Ok is pressed.
     */
    private void showAccountSelection(final String[] text) {
        Skin mSkin = new Skin();

        TextureAtlas.AtlasRegion atlasRegion = menuAtlas.findRegion("boto_buit");
        Drawable windowDialog = new TextureRegionDrawable(atlasRegion);

        // The size factor is max(1, scale + scale/3), so the dialog never shrinks below 500x300.
        // For example, scale 1.5 gives 1.5 + 0.5 = 2, so 1000x600, while scale 0.6 gives 0.8,
        // which is clamped to 1.
        windowDialog.setMinWidth(500f * Math.max(1f,Globals.scale + (Globals.scale/3)));
        windowDialog.setMinHeight(300f * Math.max(1f,Globals.scale + (Globals.scale/3)));

        mSkin.add("default", new Window.WindowStyle(AssetLoader.fontSmall, Color.WHITE, windowDialog));
        mSkin.add("default", new Label.LabelStyle(AssetLoader.fontMedium, Color.WHITE));
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = AssetLoader.fontMedium;
        mSkin.add("default", buttonStyle);

        accountDialog = new Dialog("", mSkin) {
            @Override
            protected void result(Object obj) {

            }
        };

        CheckBox.CheckBoxStyle checkBoxStyle = new CheckBox.CheckBoxStyle();
        checkBoxStyle.font = AssetLoader.fontSmall;
        TextureAtlas.AtlasRegion atlasRegion2 = menuAtlas.findRegion("button_blue_tela_fosc");
        checkBoxStyle.checkboxOff = new TextureRegionDrawable(atlasRegion2);
        // Box images are 25*scale square with no lower clamp, unlike the window size.
        checkBoxStyle.checkboxOff.setMinHeight((float) 25f * Globals.scale);
        checkBoxStyle.checkboxOff.setMinWidth((float) 25f * Globals.scale);

        TextureAtlas.AtlasRegion atlasRegion3 = menuAtlas.findRegion("button_blue_tela_llum");
        checkBoxStyle.checkboxOn = new TextureRegionDrawable(atlasRegion3);
        checkBoxStyle.checkboxOn.setMinHeight((float) 25f * Globals.scale);
        checkBoxStyle.checkboxOn.setMinWidth((float) 25f * Globals.scale);

        // With ButtonGroup's defaults of at most and at least one checked, the first box added is
        // checked automatically, so exactly one account is always selected when the array is not
        // empty.
        final ButtonGroup group = new ButtonGroup();
        final CheckBox checkBoxes[] = new CheckBox[text.length];

        for(int i = 0; i < text.length; i++) {
            // The leading space only separates the label from the box image. The name holds the
            // raw account string, which the Ok handler reads back through getName.
            checkBoxes[i] = new CheckBox(" " + text[i], checkBoxStyle);
            checkBoxes[i].setName(text[i]);

            checkBoxes[i].addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    Globals.sounds.play(Globals.clickSound, Globals.volume);
                    return super.touchDown(event, x, y, pointer, button);
                }
            });

            group.add(checkBoxes[i]);
        }

        accountDialog.text(Globals.texts.get("selecciona_compte"));
        accountDialog.row();

        Table padtable = new Table();

        // Each row has an empty cell 50 wide, the left-aligned check box, and another empty cell
        // 50 wide, which gives side margins.
        for(int i = 0; i < text.length; i++) {
            padtable.add().width(50f);
            padtable.add(checkBoxes[i]).align(Align.left);
            padtable.add().width(50f);
            padtable.row();
        }

        accountDialog.getContentTable().row();
        accountDialog.getContentTable().add(padtable);

        // button(String) registers a text button with a null result object. Dialog's own change
        // handling therefore hides the dialog after Ok.
        accountDialog.button("Ok");

        // The listener is on the whole button table, not on the Ok button alone. It sends the
        // checked account's name to selectGoogleAccount, logs it, and marks a MenuScreen as
        // checking the login.
        accountDialog.getButtonTable().addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                ButiCardGame.getPlatform().selectGoogleAccount(group.getChecked().getName());

                Gdx.app.log("mostrarDialogSeleccioCompte", group.getChecked().getName());
                if(screen instanceof MenuScreen)
                    ((MenuScreen)screen).loginChecking = true;
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Globals.sounds.play(Globals.clickSound, Globals.volume);
                return super.touchDown(event, x, y, pointer, button);
             }
        });

        dialogShowing = true;

        accountDialog.show(screen.getStage());
    }

    /**
     * Message box whose OK button carries the "okMessage" text and runs the screen-specific
     * dispatch in showDialog.
     */
    public void showInfo(String text, BaseScreen currentScreen) {

        this.screen = currentScreen;
        this.menuAtlas = (TextureAtlas) screen.getAssets().get("data/menuAtlas.txt");
        this.showDialog(text, Globals.texts.get("okMessage"),false);

    }

    /**
     * Same as showInfo, except that pressing OK ends the application through Gdx.app.exit.
     */
    public void showExitMessage(String text, BaseScreen currentScreen) {

        this.screen = currentScreen;
        this.menuAtlas = (TextureAtlas) screen.getAssets().get("data/menuAtlas.txt");
        this.showDialog(text, Globals.texts.get("okMessage"),true);

    }

    /**
     * Same dispatch as showInfo, but with an empty button caption.
     */
    public void showPlainMessage(String text, BaseScreen currentScreen) {

        this.screen = currentScreen;
        this.menuAtlas = (TextureAtlas) screen.getAssets().get("data/menuAtlas.txt");
        this.showDialog(text, "",false);

    }


    /**
     * Returns the flag described at the field; it says a dialog was shown since the last
     * hideDialogs call, not that one is on screen now.
     */
    public Boolean getDialogShowing(){
        return this.dialogShowing;
    }

    /*
       showLoginOptions shows the login dialog
     */

    public void showLoginOptions(BaseScreen currentScreen){
        // Builds the login chooser. Two region buttons are always shown; on iOS a third button is
        // added, built from a standalone texture, with its own row.
        this.screen = currentScreen;
        this.menuAtlas = (TextureAtlas) screen.getAssets().get("data/menuAtlas.txt");
        this.onlineAtlas = (TextureAtlas) screen.getAssets().get("data/onlineAtlas.txt");

        StringBuilder atlasTitle = new StringBuilder();
        StringBuilder atlasGoogle = new StringBuilder();
        StringBuilder atlasCrash = new StringBuilder();
        Skin mSkin = new Skin();

        TextureAtlas.AtlasRegion atlasRegion = menuAtlas.findRegion("boto_buit");
        Drawable windowDialog = new TextureRegionDrawable(atlasRegion);

        windowDialog.setMinWidth(500f * Math.max(1f,Globals.scale + (Globals.scale/3)));
        windowDialog.setMinHeight(300f * Math.max(1f,Globals.scale + (Globals.scale/3)));

        atlasTitle.delete(0, atlasTitle.length());
        // Uppercases the first two characters of the language to pick the localized image, so
        // "en_US" selects "button_f_login_EN". The language string must have at least two
        // characters, or substring throws.
        atlasTitle.append("button_f_login_").append(Globals.texts.getLanguage().substring(0,2).toUpperCase());
        TextureAtlas.AtlasRegion atlasRegionFacebook = onlineAtlas.findRegion(atlasTitle.toString());
        Drawable windowFacebook = new TextureRegionDrawable(atlasRegionFacebook);
        // Login buttons are at least 320x64 times the same clamped factor, which is 640x128 at
        // scale 1.5.
        windowFacebook.setMinHeight(64f * Math.max(1f,Globals.scale + (Globals.scale/3)));
        windowFacebook.setMinWidth(320f * Math.max(1f,Globals.scale + (Globals.scale/3)));

        atlasGoogle.delete(0,atlasGoogle.length());
        atlasGoogle.append("button_g_login_").append(Globals.texts.getLanguage().substring(0,2).toUpperCase());
        TextureAtlas.AtlasRegion atlasRegionGoogle = onlineAtlas.findRegion(atlasGoogle.toString());
        Drawable windowGoogle = new TextureRegionDrawable(atlasRegionGoogle);
        windowGoogle.setMinHeight(64f * Math.max(1f,Globals.scale + (Globals.scale/3)));
        windowGoogle.setMinWidth(320f * Math.max(1f,Globals.scale + (Globals.scale/3)));

        atlasCrash.delete(0,atlasCrash.length());
        // For a language of "en_US", the path is "data/ui/appleid_login_white_EN.png", handed to
        // UtilsAssets.loadTexture with Linear_Linear filtering.
        atlasCrash.append("data/ui/").append("appleid_login_white_").append(Globals.texts.getLanguage().substring(0,2).toUpperCase()).append(".png");
        Texture atlasRegionCrash = UtilsAssets.loadTexture(atlasCrash.toString(), UtilsAssets.Filter.Linear_Linear);
        Drawable windowCrash = new TextureRegionDrawable(atlasRegionCrash);
        windowCrash.setMinHeight(64f * Math.max(1f,Globals.scale + (Globals.scale/3)));
        windowCrash.setMinWidth(320f * Math.max(1f,Globals.scale + (Globals.scale/3)));

        mSkin.add("default", new Window.WindowStyle(AssetLoader.fontSmall, Color.WHITE, windowDialog));
        mSkin.add("default", new Label.LabelStyle(AssetLoader.fontMedium, Color.WHITE));
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = AssetLoader.fontMedium;
        mSkin.add("default", buttonStyle);

        loginDialog = new Dialog("", mSkin) {
            @Override
            protected void result(Object obj) {

            }
        };

        loginDialog.text(Globals.texts.get("login"));
        // Top-aligns the content table so the login text sits at the top of the window.
        loginDialog.getContentTable().top();

        Button loginButtonFacebook = new Button(windowFacebook);
        loginButtonFacebook.addListener(
                new DialogButtonListener(loginDialog) {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {

                        // Each login button does the same three steps in the same order: remove
                        // the dialog, mark a MenuScreen as checking, and call platform login.
                        // The FACEBOOK and GOOGLE types pass an empty second argument; APPLE
                        // passes the "alertSignOut" text.
                        loginDialog.remove();

                        if(screen instanceof MenuScreen)
                            ((MenuScreen)screen).loginChecking = true;

                        ButiCardGame.getPlatform().login(DadesLogin.LoginType.FACEBOOK, "");
                    }
                });

        loginDialog.button(loginButtonFacebook);
        loginDialog.getButtonTable().row();
                // Bottom padding is the clamped factor times 40 on iOS and times 75 elsewhere. At
                // scale 1.5, for example, that is 80 and 150.
                if(Gdx.app.getType() == Application.ApplicationType.iOS)
                    loginDialog.getButtonTable().padBottom(Math.max(1f, Globals.scale + (Globals.scale / 3)) * 40f);
                else
                    loginDialog.getButtonTable().padBottom(Math.max(1f, Globals.scale + (Globals.scale / 3)) * 75f);

        Button loginButtonGoogle = new Button(windowGoogle);
        loginButtonGoogle.addListener(
                new DialogButtonListener(loginDialog) {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        loginDialog.remove();

                        if(screen instanceof MenuScreen)
                            ((MenuScreen)screen).loginChecking = true;

                        ButiCardGame.getPlatform().login(DadesLogin.LoginType.GOOGLE, "");

                        // on mobile the account list is only used when enabled
                        if(Gdx.app.getType() == Application.ApplicationType.iOS ||
                           Gdx.app.getType() == Application.ApplicationType.Android){
                            if(!Globals.accountListEnabled){
                                return;
                            }
                        }

                        ArrayList<String> compteGoogle = ButiCardGame.getPlatform().getGoogleAccounts();

                        // No accounts shows the "no_hi_ha_compte" info message. One account is
                        // selected directly. More than one is copied, in order, into the chooser.
                        if(compteGoogle.size() == 0){
                            showInfo(Globals.texts.get("no_hi_ha_compte"), screen);
                        }
                        else if(compteGoogle.size() == 1){
                            ButiCardGame.getPlatform().selectGoogleAccount(compteGoogle.get(0));
                            if(screen instanceof MenuScreen)
                                ((MenuScreen)screen).loginChecking = true;
                        }
                        else if(compteGoogle.size() > 1){
                            String[] llistaCorreus = new String[compteGoogle.size()];

                            for(int i = 0; i < compteGoogle.size(); i++)
                                llistaCorreus[i] = compteGoogle.get(i);

                            showAccountSelection(llistaCorreus);
                        }
                    }
                });

        loginDialog.button(loginButtonGoogle);

        // Only on iOS is the APPLE button added, on its own row below the Google button.
        if(Gdx.app.getType() == Application.ApplicationType.iOS) {
            loginDialog.getButtonTable().row();

            Button loginButtonCrash = new Button(windowCrash);
            loginButtonCrash.addListener(
                    new DialogButtonListener(loginDialog) {

                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            loginDialog.remove();

                            if(screen instanceof MenuScreen)
                                ((MenuScreen)screen).loginChecking = true;

                            ButiCardGame.getPlatform().login(DadesLogin.LoginType.APPLE, Globals.texts.get("alertSignOut"));

                        }
                    });

            loginDialog.button(loginButtonCrash);
        }

        // The flag is set after show(), whereas showAccountSelection sets it before; either order
        // has the same effect.
        loginDialog.show(screen.getStage());
        dialogShowing = true;
    }

    /**
     * Removes only the dialogs whose isVisible is still true, so a dialog already hidden by a
     * button press is skipped. The flag is cleared even when no dialog was showing.
     */
    public void hideDialogs() {
        if(dialogShowing){
            if(loginDialog != null && loginDialog.isVisible()) loginDialog.remove();
            if(accountDialog != null && accountDialog.isVisible()) accountDialog.remove();
            if(messageDialog != null && messageDialog.isVisible()) messageDialog.remove();
        }

        dialogShowing = false;
    }

    /**
     * A dialog button's listener: the click sound and hiding the dialog happen at the press, before
     * clicked, so the dialog goes at once. A press that ends off the button shows the dialog again,
     * since no clicked follows; the super calls let ClickListener track the press.
     */
    private abstract static class DialogButtonListener extends ClickListener {
        final Dialog dialog;

        DialogButtonListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            Globals.sounds.play(Globals.clickSound, Globals.volume);
            dialog.setVisible(false);
            return super.touchDown(event, x, y, pointer, button);
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            super.touchUp(event, x, y, pointer, button);
            if (dialog.getStage() != null)
                dialog.setVisible(true);
        }
    }
}
