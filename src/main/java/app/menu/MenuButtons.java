/*
 * Builds the main menu's logo and six image buttons for a MenuScreen, storing each widget in
 * the screen's public fields and wiring a ClickListener onto each button. Each listener swaps its
 * button's atlas region between a normal and a "down" variant and plays the shared click sound on
 * press. The text buttons look up regions by a base name plus the upper-cased first two characters
 * of the current language code. These names live in paired StringBuilders that the listeners read
 * again on every hover and touch. A click either switches the game to another screen, opens login
 * options, or sets the screen's loginChecking flag.
 */
package app.menu;

import app.dialog.GameConfig;
import app.dialog.Globals;
import app.dialog.LoginDialogs;
import app.storage.GameStateStore;
import com.ralleria.buticard.screens.ConfigScreen;
import com.ralleria.buticard.screens.CreditsScreen;
import com.ralleria.buticard.screens.HelpScreen;
import com.ralleria.buticard.screens.MenuScreen;
import com.ralleria.buticard.screens.MenuPlayScreen;
import com.ralleria.buticard.screens.PartidaScreen;
import com.ralleria.buticard.screens.StatsScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dalrarel.mtx.utils.UtilsOrigin;
import com.dalrarel.mtx.utils.UtilsOrigin.Origin;
import game.ButiCardGame;
import game.PlatformServices;
import widgets.BarWidget;
import widgets.ButtonImage;
import display.ScreenSize;

public class MenuButtons {

	private MenuScreen screen;
	
	/**
	 * Read only inside the play button's session callback, to choose between the saved-game menu
	 * and a fresh game.
	 */
	private GameStateStore playRules;
	/**
	 * Used by the online button when the platform reports the player is not logged in.
	 */
	public LoginDialogs onlineHelper;
	
	/**
	 * Each pair holds the normal and pressed region names for one button. buildButtons empties and
	 * refills them, so calling it again after a language change rebuilds the names the existing
	 * listeners read.
	 */
	private StringBuilder soloNameBuilder = new StringBuilder();
	private StringBuilder soloDownNameBuilder = new StringBuilder();
	private StringBuilder onlineNameBuilder = new StringBuilder();
	private StringBuilder onlineDownNameBuilder = new StringBuilder();
	private StringBuilder statsNameBuilder = new StringBuilder();
	private StringBuilder statsDownNameBuilder = new StringBuilder();
	private StringBuilder helpNameBuilder = new StringBuilder();
	private StringBuilder helpDownNameBuilder = new StringBuilder();
	
	/**
	 * screen must be assigned before buildButtons, which dereferences it at once to read atlases,
	 * assets and to fill its button fields.
	 */
	public MenuButtons(MenuScreen screen) {
		this.screen = screen;
		onlineHelper = new LoginDialogs();
		playRules = new GameStateStore();
		buildButtons();
	}
	
	/**
	 * Sizes the logo at 450x130 scaled units and centres it horizontally. Its y places the bottom
	 * edge above the top of the screen: with height 800 and logo height 130, y = 800 - 20 + 130 =
	 * 910.
	 */
	private void addLogo() {		
		screen.logo = new BarWidget(450 * GameConfig.scale, 130 * GameConfig.scale, false);
		screen.logo.setRegion(screen.getMenuAtlas().findRegion("buticard2t"), true);
		UtilsOrigin.setOrigin(screen.logo, Origin.CENTER);
		screen.logo.setPosition(ScreenSize.width / 2 - screen.logo.getWidth() / 2, ScreenSize.height - 20 + screen.logo.getHeight());
	}
	
	/**
	 * Creates all the buttons and add listener to it <br>
	 * to listen to user interaction.
	 */
	public void buildButtons() {

		// Stored globally so every listener's touchDown plays the same sound. The asset must
		// already be loaded in the screen's assets before the menu is built.
		GameConfig.clickSound = GameConfig.soundClick = Globals.clickSound = screen.getAssets().get("data/so/boto4_seleccio.mp3", Sound.class);
		
		addLogo();
		
		// Vertical slots are yPad + (buttonHeight + 30) * k, with k = 3 for play, 2 for online, 1
		// for stats and 0 for help. With scale and verticalScale at 1 and heights of 64, the y
		// values are 332, 238, 144 and 50. The 30 gap is not scaled.
		float yPad = 50 * GameConfig.verticalScale;
		
// 	- PLAY -
		soloNameBuilder.delete(0, soloNameBuilder.length());
		soloNameBuilder.append("button_jugar_sol_");
		// The language code must have at least two characters, or substring throws. A code
		// starting "ca" yields the region name "button_jugar_sol_CA".
		soloNameBuilder.append(GameConfig.language.getCode().substring(0, 2).toUpperCase());
		soloDownNameBuilder.delete(0, soloDownNameBuilder.length());
		soloDownNameBuilder.append("button_jugar_sol_down_");
		soloDownNameBuilder.append(GameConfig.language.getCode().substring(0, 2).toUpperCase());
		screen.playButton = new ButtonImage(250 * GameConfig.scale, 64 * GameConfig.scale, screen.getOnlineAtlas().findRegion(soloNameBuilder.toString()), false);
		screen.playButton.setPosition(ScreenSize.width / 2 - screen.playButton.getWidth() / 2, yPad + (screen.playButton.getHeight() + 30) * 3);
		screen.playButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
			
				// The click does not change screens by itself; it only registers a session
				// listener with the platform. The switch happens when the platform calls
				// onSuccess, while error and cancel leave the menu unchanged.
				ButiCardGame.getPlatform().setSessionListener(new PlatformServices.SessionListener() {
					@Override
					public void onSuccess() {
						// With a saved game the player goes to the partida menu. Otherwise an
						// interstitial is shown and a new PartidaScreen starts directly.
						if (playRules.hasSavedPartida()) {
							MenuPlayScreen playScreen = new MenuPlayScreen(screen.getGame(), "Menu Play Screen");
							screen.getGame().setScreen(playScreen);
						} else {
							ButiCardGame.getPlatform().showInterstitial();
							PartidaScreen partidaScreen = new PartidaScreen(screen.getGame(), "Partida Screen");
							screen.getGame().setScreen(partidaScreen);
						}
					}
					@Override
					public void onError() {}
					@Override
					public void onCancel() {}
				});
				
			}
			
			// isOver is called by ClickListener while a pointer moves. Besides returning the hit
			// result, it drives the visuals: outside the bounds the normal region is restored, and
			// inside with the left button held the pressed region returns. Dragging out and back
			// in while held therefore toggles the look.
			public boolean isOver(Actor actor, float x, float y) {
				boolean isOver = super.isOver(actor, x, y);
				if (!isOver) {
					screen.playButton.setRegion(screen.getOnlineAtlas().findRegion(soloNameBuilder.toString()), true);
				} else {
					if (Gdx.input.isButtonPressed(Buttons.LEFT)) {
						screen.playButton.setRegion(screen.getOnlineAtlas().findRegion(soloDownNameBuilder.toString()), true);
					}
				}
				return isOver;
			}

			// The region swap and sound happen before super, so every press plays the sound even
			// if the release later lands outside and no click fires. super's return value decides
			// whether this listener receives the touchUp.
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				screen.playButton.setRegion(screen.getOnlineAtlas().findRegion(soloDownNameBuilder.toString()), true);
				GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.soundVolume);
				return super.touchDown(event, x, y, pointer, button);
			}

			// The normal region is restored on every release. super.touchUp is what dispatches
			// clicked when the pointer is released over the button.
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				screen.playButton.setRegion(screen.getOnlineAtlas().findRegion(soloNameBuilder.toString()), true);
				super.touchUp(event, x, y, pointer, button);
			}
		});

// 	- ONLINE -
		onlineNameBuilder.delete(0, onlineNameBuilder.length());
		onlineNameBuilder.append("button_jugar_online_");
		onlineNameBuilder.append(GameConfig.language.getCode().substring(0, 2).toUpperCase());
		onlineDownNameBuilder.delete(0, onlineDownNameBuilder.length());
		onlineDownNameBuilder.append("button_jugar_online_down_");
		onlineDownNameBuilder.append(GameConfig.language.getCode().substring(0, 2).toUpperCase());
		screen.multiplayerButton = new ButtonImage(320 * GameConfig.scale, 64 * GameConfig.scale, screen.getOnlineAtlas().findRegion(onlineNameBuilder.toString()), false);
		screen.multiplayerButton.setPosition(ScreenSize.width / 2 - screen.multiplayerButton.getWidth() / 2, yPad + (screen.multiplayerButton.getHeight() + 30) * 2);
		screen.multiplayerButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				
				// Not logged in opens the login options dialog. Otherwise the listener only sets
				// screen.loginChecking, and nothing in this class reads that flag.
				if (!ButiCardGame.getPlatform().isLoggedIn()) {
					onlineHelper.showLoginOptions(screen);
				} else {
					screen.loginChecking = true;
				}
			}

			// Same hover logic as the play button, applied to the online regions.
			public boolean isOver(Actor actor, float x, float y) {
				final boolean isOver = super.isOver(actor, x, y);
				if (!isOver) {
					screen.multiplayerButton.setRegion(screen.getOnlineAtlas().findRegion(onlineNameBuilder.toString()), true);
				} else {
					if (Gdx.input.isButtonPressed(Buttons.LEFT)) {
						screen.multiplayerButton.setRegion(screen.getOnlineAtlas().findRegion(onlineDownNameBuilder.toString()), true);
					}
				}
				return isOver;
			}
			
			// Same press handling as the play button: pressed region, then sound, then super.
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				screen.multiplayerButton.setRegion(screen.getOnlineAtlas().findRegion(onlineDownNameBuilder.toString()), true);
				GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.soundVolume);
				return super.touchDown(event, x, y, pointer, button);
			}
			
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				screen.multiplayerButton.setRegion(screen.getOnlineAtlas().findRegion(onlineNameBuilder.toString()), true);
				super.touchUp(event, x, y, pointer, button);
			}
		});
		
		
// 	- STATS -
		statsNameBuilder.delete(0, statsNameBuilder.length());
		statsNameBuilder.append("button_stats_");
		statsNameBuilder.append(GameConfig.language.getCode().substring(0, 2).toUpperCase());
		statsDownNameBuilder.delete(0, statsDownNameBuilder.length());
		statsDownNameBuilder.append("button_stats_down_");
		statsDownNameBuilder.append(GameConfig.language.getCode().substring(0, 2).toUpperCase());
		// The stats and help regions come from the textes atlas, while play and online use the
		// online atlas. A missing name would hand setRegion whatever findRegion returns for an
		// unknown region.
		screen.rankingButton = new ButtonImage(320 * GameConfig.scale, 64 * GameConfig.scale, screen.getTextesAtlas().findRegion(statsNameBuilder.toString()), false);
		screen.rankingButton.setPosition(ScreenSize.width / 2 - screen.rankingButton.getWidth() / 2, yPad + (screen.rankingButton.getHeight() + 30));
		screen.rankingButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// A new StatsScreen is built on every click rather than reused.
				StatsScreen statsScreen = new StatsScreen(screen.getGame(), "Stats Screen");
				screen.getGame().setScreen(statsScreen);
			}

			public boolean isOver(Actor actor, float x, float y) {
				boolean isOver = super.isOver(actor, x, y);
				if (!isOver) {
					screen.rankingButton.setRegion(screen.getTextesAtlas().findRegion(statsNameBuilder.toString()), true);
				} else {
					if (Gdx.input.isButtonPressed(Buttons.LEFT)) {
						screen.rankingButton.setRegion(screen.getTextesAtlas().findRegion(statsDownNameBuilder.toString()), true);
					}
				}
				return isOver;
			}

			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				screen.rankingButton.setRegion(screen.getTextesAtlas().findRegion(statsDownNameBuilder.toString()), true);
				GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.soundVolume);
				return super.touchDown(event, x, y, pointer, button);
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				screen.rankingButton.setRegion(screen.getTextesAtlas().findRegion(statsNameBuilder.toString()), true);
				super.touchUp(event, x, y, pointer, button);
			}
		});

		
// 	- HELP -
		helpNameBuilder.delete(0, helpNameBuilder.length());
		helpNameBuilder.append("button_ajuda_");
		helpNameBuilder.append(GameConfig.language.getCode().substring(0, 2).toUpperCase());
		helpDownNameBuilder.delete(0, helpDownNameBuilder.length());
		helpDownNameBuilder.append("button_ajuda_down_");
		helpDownNameBuilder.append(GameConfig.language.getCode().substring(0, 2).toUpperCase());
		// The help button is held in screen.shopButton and opens HelpScreen. It is 160 scaled
		// units wide and sits in the lowest slot, at yPad.
		screen.shopButton = new ButtonImage(160 * GameConfig.scale, 64 * GameConfig.scale, screen.getTextesAtlas().findRegion(helpNameBuilder.toString()), false);
		screen.shopButton.setPosition(ScreenSize.width / 2 - screen.shopButton.getWidth() / 2, yPad);

		screen.shopButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// As with stats, each click constructs a fresh HelpScreen.
				HelpScreen helpScreen = new HelpScreen(screen.getGame(), "Help Screen");
				screen.getGame().setScreen(helpScreen);	
			}
			
			public boolean isOver(Actor actor, float x, float y) {
				boolean isOver = super.isOver(actor, x, y);
				if (!isOver) {
					screen.shopButton.setRegion(screen.getTextesAtlas().findRegion(helpNameBuilder.toString()), true);
				} else {
					if (Gdx.input.isButtonPressed(Buttons.LEFT)) {
						screen.shopButton.setRegion(screen.getTextesAtlas().findRegion(helpDownNameBuilder.toString()), true);
					}
				}
				return isOver;
			}
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				screen.shopButton.setRegion(screen.getTextesAtlas().findRegion(helpDownNameBuilder.toString()), true);
				GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.soundVolume);
				return super.touchDown(event, x, y, pointer, button);
			}
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				screen.shopButton.setRegion(screen.getTextesAtlas().findRegion(helpNameBuilder.toString()), true);
				super.touchUp(event, x, y, pointer, button);
			}
		});

// 	- CONFIG -
		screen.infoButton = new ButtonImage(80 * GameConfig.scale, 80 * GameConfig.scale, screen.getMenuAtlas().findRegion("button_config"), false);
		screen.infoButton.setPosition(10.0f, 10.0f);
		
		screen.infoButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// Each click constructs a fresh ConfigScreen.
				ConfigScreen configScreen = new ConfigScreen(screen.getGame(), "Config Screen");
				screen.getGame().setScreen(configScreen);	
			}
			
			// Same hover swap as the text buttons, but between the fixed "button_config" and
			// "button_config_down" regions.
			public boolean isOver(Actor actor, float x, float y) {
				boolean isOver = super.isOver(actor, x, y);
				if (!isOver) {
					screen.infoButton.setRegion(screen.getMenuAtlas().findRegion("button_config"), true);
				} else {
					if (Gdx.input.isButtonPressed(Buttons.LEFT)) {
						screen.infoButton.setRegion(screen.getMenuAtlas().findRegion("button_config_down"), true);
					}
				}
				return isOver;
			}
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				screen.infoButton.setRegion(screen.getMenuAtlas().findRegion("button_config_down"), true);
				GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.soundVolume);
				return super.touchDown(event, x, y, pointer, button);
			}
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				screen.infoButton.setRegion(screen.getMenuAtlas().findRegion("button_config"), true);
				super.touchUp(event, x, y, pointer, button);
			}
		});

// 	- ABOUT -
		
		screen.exitButton = new ButtonImage(80 * GameConfig.scale, 80 * GameConfig.scale, screen.getMenuAtlas().findRegion("button_about"), false);
		// The about button is held in screen.exitButton and right-aligned with a 10-pixel margin.
		// With width 480 and a button width of 80, x = 480 - 90 = 390.
		screen.exitButton.setPosition(ScreenSize.width - (screen.exitButton.getWidth() + 10), 10.0f);
		screen.exitButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				
				// Opens CreditsScreen; nothing here closes the app.
				CreditsScreen creditsScreen = new CreditsScreen(screen.getGame(), "About Screen");
				screen.getGame().setScreen(creditsScreen);	
			}
			
			public boolean isOver(Actor actor, float x, float y) {
				boolean isOver = super.isOver(actor, x, y);
				if (!isOver) {
					screen.exitButton.setRegion(screen.getMenuAtlas().findRegion("button_about"), true);
				} else {
					if (Gdx.input.isButtonPressed(Buttons.LEFT)) {
						screen.exitButton.setRegion(screen.getMenuAtlas().findRegion("button_about_down"), true);
					}
				}
				return isOver;
			}
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				screen.exitButton.setRegion(screen.getMenuAtlas().findRegion("button_about_down"), true);
				GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.soundVolume);
				return super.touchDown(event, x, y, pointer, button);
			}
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				screen.exitButton.setRegion(screen.getMenuAtlas().findRegion("button_about"), true);
				super.touchUp(event, x, y, pointer, button);
			}
		});

		// Runs last because it is passed all six buttons, which must already have been created
		// above.
		UtilsOrigin.setOrigins(Origin.CENTER, screen.playButton, 
				screen.multiplayerButton, screen.rankingButton, screen.shopButton, 
				screen.infoButton, screen.exitButton);
	}
}
