/*
 * Shows an online ranking screen with three tabbed tables (historic, annual and monthly) built
 * from one server reply. When it is shown, loadTexts fetches the localized strings and loadUi lays
 * out the title, back button, bars, tabs and column header. loadUi then shows a loading message
 * and sends a ranking request. Each rendered frame polls the shared network queue; when the
 * ranking reply arrives, the three scroll panes are built and the loading dialog is hidden. The
 * layout fields set by buildBars and buildHeader size and place the ranking rows, so those
 * builders must run before the reply is handled.
 */
package com.ralleria.buticard.screens;

import app.assets.AssetLoader;
import display.ScreenSize;
import app.dialog.GameConfig;
import app.dialog.LoginDialogs;
import game.GameApp;
import base.BaseScreen;
import widgets.BarWidget;
import widgets.ButtonImage;
import com.ralleria.net.ConnexioGlobal;
import com.ralleria.net.Protocol;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dalrarel.mtx.utils.UtilsOrigin;
import com.dalrarel.mtx.utils.UtilsOrigin.Origin;

public class RankingScreen extends BaseScreen {

	private TextureAtlas onlineAtlas;
	private BarWidget topBar;
	private BarWidget bottomBar;
	private BarWidget positionBar;
	private BarWidget nameBar;
	private BarWidget winsBar;
	private ButtonImage backButton;
	private ButtonGroup tabGroup;
	
	private String title;
	private String positionHeader;
	private String playedHeader;
	private String winsHeader;
	
	/**
	 * Reused for every new label: first the title, then each ranking cell. It only ever points at
	 * the most recently created label.
	 */
	private Label cellLabel;
	private Label positionHeaderLabel;
	private Label playedHeaderLabel;
	private Label winsHeaderLabel;
	private Label tabLabel;
	private Label measureLabel;
	
	private Label.LabelStyle cellStyle;
	
	private Label.LabelStyle titleStyle;
	private Table tabsTable;
	private Table headerTable;
	private Table historicTable;
	private Table annualTable;
	private Table monthlyTable;
	/**
	 * Hold the last message polled from the queue and the last one sent. They are reused by
	 * pollMessages and loadUi rather than being local variables.
	 */
	private Object receivedMessage;
	private Object outgoingMessage;
	private ScrollPane historicScroll;
	private ScrollPane annualScroll;
	private ScrollPane monthlyScroll;

	private float barSpacing;
	private float tabSpacing;
	private float columnSpacing;
	private float topBarY;
	private float bottomBarY;
	private float tabsX;
	private float tabsY;
	private float headerX;
	/**
	 * Y of the header table, placed barSpacing below the bottom bar; the scroll panes take their
	 * height from it.
	 */
	private float contentTop;
	/**
	 * Height of the header label plus its underline bar, subtracted from contentTop so the scroll
	 * panes stop below the header.
	 */
	private float headerHeight;

	/**
	 * Width of thirteen "M" glyphs in the small font, used as the fixed width of the name column
	 * and its header bar.
	 */
	private float nameColumnWidth;

	private Color disabledColor;

	private TextureAtlas menuAtlas;

	/**
	 * Set once returnToRoom has switched to the room screen, so repeated calls do not create and
	 * set another screen.
	 */
	private boolean redirected = false;
	
	/**
	 * Tab captions in the order historic, annual, monthly. Index 0 is the initially checked tab
	 * and also the caption that makes the historic pane visible.
	 */
	private String[] tabTitles = new String[3];
	
	LoginDialogs dialogs = new LoginDialogs();

	/**
	 * Spacings grow with GameConfig.scale but never shrink below the base size. For example, scale
	 * 2 gives barSpacing 60, tabSpacing 20 and columnSpacing 250, while scale 0.5 keeps 30, 10 and
	 * 125.
	 */
	public RankingScreen(GameApp app, String saveLastScreen) {
		super(app, saveLastScreen);
		barSpacing = Math.max(1,GameConfig.scale) * 30;
		tabSpacing = 10 * Math.max(1,GameConfig.scale) ;;
		columnSpacing = 125 * Math.max(1,GameConfig.scale) ;
		disabledColor = new Color(0.5f, 0.5f, 0.5f, 1);
	}
	
	/**
	 * Takes at most one message per call from the shared queue without blocking. The lock on the
	 * client object serializes this with other users of the connection.
	 */
	private void pollMessages() {
		synchronized (ConnexioGlobal.client) {
			// we use non blocking method here
			receivedMessage = ConnexioGlobal.cua.poll();
			if (receivedMessage != null) {
				// A private-game message is answered with a copy that keeps the same master and
				// convidat but is typed CLIENT_A_RANKING, so the other side learns this client is
				// on the ranking screen.
				if (receivedMessage instanceof Protocol.msgPrivada)
				{
					outgoingMessage = new Protocol.msgPrivada();
					((Protocol.msgPrivada) outgoingMessage).master = ((Protocol.msgPrivada) receivedMessage).master;
					((Protocol.msgPrivada) outgoingMessage).convidat = ((Protocol.msgPrivada) receivedMessage).convidat;
					((Protocol.msgPrivada) outgoingMessage).TipusMissatge = Protocol.TipusMissatgePrivada.CLIENT_A_RANKING;
					ConnexioGlobal.enviarMsg(((Protocol.msgPrivada) outgoingMessage), false, true);
				}

				// The ranking reply closes the loading dialog and builds all three panes in one
				// go. Only the historic pane is left visible, which matches the tab checked by
				// default.
				if (receivedMessage instanceof Protocol.msgRespostaRanking) {
					
					dialogs.hideDialogs();
					Protocol.msgRespostaRanking buit = 	(Protocol.msgRespostaRanking) receivedMessage;
					
					buildHistoricRanking(buit);
					buildAnnualRanking(buit);
					buildMonthlyRanking(buit);
				}

			}
		}
	}

	/**
	 * Builds one table row per annual entry: position right-aligned under the position bar, a
	 * columnSpacing gap, the name left-aligned in nameColumnWidth, another gap, then wins
	 * right-aligned under the wins bar. The row at index posicioRankingAnual - 1 is drawn red. A
	 * position of 0 or less highlights nothing and leaves the scroll at the top.
	 */
	public void buildAnnualRanking(Protocol.msgRespostaRanking buit) {
		annualTable = new Table();
		annualTable.defaults().spaceBottom(0).spaceTop(0);

		annualTable.padBottom(40 * Math.max(1,GameConfig.scale));
		
		int limite = buit.rankingAnual.size();
		
		for(int i = 0; i < limite; i++) {
			Protocol.objRanking linia = buit.rankingAnual.get(i);
			cellLabel = new Label(String.valueOf(linia.posicio), cellStyle);
			if ( i == (buit.posicioRankingAnual - 1))
				cellLabel.setColor(Color.RED);
			else
				cellLabel.setColor(Color.WHITE);
				
			cellLabel.setWrap(true);
			// Using the header bar widths as minimum cell widths keeps each column aligned under
			// its header. This requires buildHeader to have run first.
			annualTable.add(cellLabel).right().minWidth(positionBar.getWidth());
			annualTable.add().minWidth(columnSpacing);
			
			cellLabel = new Label(linia.usuariNom, cellStyle);
			if ( i == (buit.posicioRankingAnual - 1))
				cellLabel.setColor(Color.RED);
			else
				cellLabel.setColor(Color.WHITE);

			cellLabel.setWrap(true);
			annualTable.add(cellLabel).left().minWidth(nameColumnWidth);
			annualTable.add().minWidth(columnSpacing);
			
			cellLabel = new Label(String.valueOf(linia.partidesGuanyades), cellStyle);
			if ( i == (buit.posicioRankingAnual - 1))
				cellLabel.setColor(Color.RED);
			else
				cellLabel.setColor(Color.WHITE);


			cellLabel.setWrap(true);
			annualTable.add(cellLabel).right().minWidth(winsBar.getWidth());
			annualTable.row();
		}
		
		annualTable.validate();
		annualTable.pack();
	    annualTable.align(Align.top);

		annualScroll = new ScrollPane(annualTable);
		// The pane fills the screen width and the space from the bottom edge up to the underside
		// of the header.
		annualScroll.setBounds(0, 0, ScreenSize.width, contentTop-headerHeight);
		annualScroll.setScrollingDisabled(true, false);			// vertical scroll only
		annualScroll.setOverscroll(false, false);				// no overscroll
		annualScroll.setPosition(0, 0);
		annualScroll.validate();

		// scroll to the user's own position
		if (buit.posicioRankingAnual > 0) {
			// Scrolls proportionally to the user's row. For example, position 26 in a 100-line
			// list gives (26-1)/100 = 0.25, a quarter of the way down.
			annualScroll.setScrollPercentY((float)( buit.posicioRankingAnual-1 )/ (float) limite);
		}

		getStage().addActor(annualScroll);
		// Hidden until the annual tab is chosen.
		annualScroll.setVisible(false);		
	}

	/**
	 * Same layout and highlighting as the annual table, using the historic list and
	 * posicioRankingHistoric.
	 */
	public void buildHistoricRanking(Protocol.msgRespostaRanking buit) {
		historicTable = new Table();
		historicTable.defaults().spaceBottom(0).spaceTop(0);

		historicTable.padBottom(40 * Math.max(1,GameConfig.scale));
		
		int limite = buit.rankingHistoric.size();
		
		for(int i = 0; i < limite; i++) {
			Protocol.objRanking linia = buit.rankingHistoric.get(i);
			cellLabel = new Label(String.valueOf(linia.posicio), cellStyle);
			if ( i == (buit.posicioRankingHistoric - 1))
				cellLabel.setColor(Color.RED);
			else
				cellLabel.setColor(Color.WHITE);
				
			cellLabel.setWrap(true);
			historicTable.add(cellLabel).right().minWidth(positionBar.getWidth());
			historicTable.add().minWidth(columnSpacing);
			
			cellLabel = new Label(linia.usuariNom, cellStyle);
			if ( i == (buit.posicioRankingHistoric - 1))
				cellLabel.setColor(Color.RED);
			else
				cellLabel.setColor(Color.WHITE);

			cellLabel.setWrap(true);
			historicTable.add(cellLabel).left().minWidth(nameColumnWidth);
			historicTable.add().minWidth(columnSpacing);
			
			cellLabel = new Label(String.valueOf(linia.partidesGuanyades), cellStyle);
			if ( i == (buit.posicioRankingHistoric - 1))
				cellLabel.setColor(Color.RED);
			else
				cellLabel.setColor(Color.WHITE);

			cellLabel.setWrap(true);
			historicTable.add(cellLabel).right().minWidth(winsBar.getWidth());
			historicTable.row();
		}
		
		historicTable.validate();
		historicTable.pack();
	    historicTable.align(Align.top);

		historicScroll = new ScrollPane(historicTable);
		historicScroll.setBounds(0, 0, ScreenSize.width, contentTop-headerHeight);
		historicScroll.setScrollingDisabled(true, false);			// vertical scroll only
		historicScroll.setOverscroll(false, false);				// no overscroll
		historicScroll.setPosition(0, 0);
		historicScroll.validate();

		// scroll to the user's own position
		if (buit.posicioRankingHistoric>0) {
			historicScroll.setScrollPercentY((float)( buit.posicioRankingHistoric-1 )/ (float) limite);
		}

		getStage().addActor(historicScroll);
		// The historic pane is the only one made visible on build, because tab 0 is checked by
		// buildTabs.
		historicScroll.setVisible(true);
		
	}
	
	/**
	 * Same layout and highlighting as the annual table, using the monthly list and
	 * posicioRankingMensual. The pane is added hidden.
	 */
	public void buildMonthlyRanking(Protocol.msgRespostaRanking buit) {
		monthlyTable = new Table();
		monthlyTable.defaults().spaceBottom(0).spaceTop(0);

		monthlyTable.padBottom(40 * Math.max(1,GameConfig.scale));
		
		int limite = buit.rankingMensual.size();
		
		for(int i = 0; i < limite; i++) {
			Protocol.objRanking linia = buit.rankingMensual.get(i);
			cellLabel = new Label(String.valueOf(linia.posicio), cellStyle);
			if ( i == (buit.posicioRankingMensual - 1))
				cellLabel.setColor(Color.RED);
			else
				cellLabel.setColor(Color.WHITE);
				
			cellLabel.setWrap(true);
			monthlyTable.add(cellLabel).right().minWidth(positionBar.getWidth());
			monthlyTable.add().minWidth(columnSpacing);
			
			cellLabel = new Label(linia.usuariNom, cellStyle);
			if ( i == (buit.posicioRankingMensual - 1))
				cellLabel.setColor(Color.RED);
			else
				cellLabel.setColor(Color.WHITE);

			cellLabel.setWrap(true);
			monthlyTable.add(cellLabel).left().minWidth(nameColumnWidth);
			monthlyTable.add().minWidth(columnSpacing);
			
			cellLabel = new Label(String.valueOf(linia.partidesGuanyades), cellStyle);
			if ( i == (buit.posicioRankingMensual - 1))
				cellLabel.setColor(Color.RED);
			else
				cellLabel.setColor(Color.WHITE);

			cellLabel.setWrap(true);
			monthlyTable.add(cellLabel).right().minWidth(winsBar.getWidth());
			monthlyTable.row();
		}
		
		monthlyTable.validate();
		monthlyTable.pack();
	    monthlyTable.align(Align.top);

		monthlyScroll = new ScrollPane(monthlyTable);
		monthlyScroll.setBounds(0, 0, ScreenSize.width, contentTop-headerHeight);
		monthlyScroll.setScrollingDisabled(true, false);			// vertical scroll only
		monthlyScroll.setOverscroll(false, false);				// no overscroll
		monthlyScroll.setPosition(0, 0);
		monthlyScroll.validate();

		// scroll to the user's own position
		if (buit.posicioRankingMensual>0) {
			monthlyScroll.setScrollPercentY((float)( buit.posicioRankingMensual-1 )/ (float) limite);
		}
		
		getStage().addActor(monthlyScroll);
		monthlyScroll.setVisible(false);
		
	}
	
	/**
	 * Builds two rows: three caption labels separated by columnSpacing gaps, then an underline bar
	 * under each caption. The first and third bars take their caption's width, and the middle one
	 * takes nameColumnWidth. The ranking rows reuse these bar widths as their column widths.
	 */
	public void buildHeader() {
	    headerTable = new Table();
	    headerTable.defaults().spaceBottom(0).spaceTop(0);
	    headerTable.top();

	    positionHeaderLabel = new Label(positionHeader, cellStyle);
	    headerTable.add(positionHeaderLabel).center();
	    headerTable.add().minWidth(columnSpacing);
	    
	    playedHeaderLabel = new Label(playedHeader, cellStyle);
	    headerTable.add(playedHeaderLabel).center();
	    headerTable.add().minWidth(columnSpacing);
	    
	    winsHeaderLabel = new Label(winsHeader, cellStyle);
	    headerTable.add(winsHeaderLabel).center();

	    // Caption height plus bar height becomes headerHeight. The ranking panes subtract it so
	    // they end below the header.
	    headerHeight = winsHeaderLabel.getHeight();
	    headerTable.row();

	    positionBar = new BarWidget(positionHeaderLabel.getWidth(), 6 * GameConfig.scale, false);
	    positionBar.setRegion(onlineAtlas.findRegion("barra_h"), true);
	    headerTable.add(positionBar).align(Align.top);
	    headerTable.add().minWidth(columnSpacing);
	    
	    nameBar = new BarWidget(nameColumnWidth, 6 * GameConfig.scale, false);
	    nameBar.setRegion(onlineAtlas.findRegion("barra_h"), true);
	    headerTable.add(nameBar).align(Align.top);
	    headerTable.add().minWidth(columnSpacing);
	    
	    winsBar = new BarWidget(winsHeaderLabel.getWidth(), 6 * GameConfig.scale, false);
	    winsBar.setRegion(onlineAtlas.findRegion("barra_h"), true);
	    headerTable.add(winsBar).align(Align.top);
	    headerHeight = headerHeight + winsBar.getHeight();
	    headerX = ScreenSize.width / 2f;
	    // Depends on bottomBarY from buildBars, so buildBars must run before this method.
	    contentTop = bottomBarY - barSpacing;
	    
	    headerTable.setPosition(headerX, contentTop);
	    getStage().addActor(headerTable);
	}
	
	/**
	 * Creation order matters here: the back button must exist before buildBars reads its height,
	 * and buildBars must run before buildHeader reads bottomBarY. The texts from loadTexts must
	 * already be loaded for the title and captions.
	 */
	public void loadUi() {
		this.setClearColor(0.1f, 0.1f, 0.1f, 1f);
		this.enableBlending(true);
		
		menuAtlas = (TextureAtlas) getAssets().get("data/menuAtlas.txt");
		onlineAtlas = (TextureAtlas) getAssets().get("data/onlineAtlas.txt");

		// and background image as background
		this.setBackground(menuAtlas.findRegion("fondo_pisarra"));
	    
		titleStyle = new Label.LabelStyle(AssetLoader.fontMedium, null);		
		cellLabel = new Label(title, titleStyle);
		cellLabel.setSize(cellLabel.getWidth(), cellLabel.getHeight());
		// Centers the title horizontally and places its top edge at the top of the screen.
		cellLabel.setPosition(ScreenSize.width/2f - cellLabel.getWidth()/2f, ScreenSize.height - cellLabel.getHeight());

		cellLabel.setVisible(true);
		UtilsOrigin.setOrigin(cellLabel, Origin.CENTER);
		getStage().addActor(cellLabel);

		cellStyle = new Label.LabelStyle(AssetLoader.fontSmall, null);

		// The width of a fixed string of wide glyphs sets the name column width, independent of
		// the names actually received.
		measureLabel = new Label("MMMMMMMMMMMMM", cellStyle);
		nameColumnWidth = measureLabel.getWidth();
		// boton del menu
		backButton = new ButtonImage(80 * GameConfig.scale, 80 * GameConfig.scale, menuAtlas.findRegion("button_back"), false);
		backButton.setPosition(5, ScreenSize.top - (backButton.getHeight() + 5));
		UtilsOrigin.setOrigins(Origin.CENTER, backButton);
		// Clicking the back button goes to the room screen and marks the client state as A_SALA.
		// The other overrides swap between the normal and pressed images and play the click sound.
		backButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				SalaPartidesScreen LastScreen = new SalaPartidesScreen(getGame(), "Sala Partides Screen");
				getGame().setScreen(LastScreen);
				ConnexioGlobal.client.setEstatClient(Protocol.EstatClient.A_SALA);
				
			}
			
			@Override
			public boolean isOver(Actor actor, float x, float y) {
				// While the pointer is held over the button, the pressed image stays shown. As
				// soon as the pointer leaves, the normal image is restored.
				boolean over = super.isOver(actor, x, y);				
				if (!over)
					backButton.setRegion(menuAtlas.findRegion("button_back"), true);
				else if (Gdx.input.isButtonPressed(Buttons.LEFT))
					backButton.setRegion(menuAtlas.findRegion("button_back_down"), true);
				return over;
			}
			
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				backButton.setRegion(menuAtlas.findRegion("button_back_down"), true);
				GameConfig.audio.play(GameConfig.clickSound, GameConfig.clickVolume);
				return super.touchDown(event, x, y, pointer, button);
			};
			
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				backButton.setRegion(menuAtlas.findRegion("button_back"), true);
				super.touchUp(event, x, y, pointer, button);
			};
		});
		getStage().addActor(backButton);

		buildBars();
		buildHeader();
		
		// The loading message stays up until pollMessages receives the ranking reply and hides it.
		dialogs.showPlainMessage(GameConfig.strings.get("rankCarregant").toString(), this);
		
		// Requests the ranking for the current user, limited to GameConfig.rankingLines lines per
		// list. The reply is handled asynchronously in pollMessages.
		outgoingMessage = new Protocol.msgPeticioRanking();
		((Protocol.msgPeticioRanking) outgoingMessage).UsuariId = ConnexioGlobal.client.getUsuari();
		((Protocol.msgPeticioRanking) outgoingMessage).NUM_LINIES_RANKING = GameConfig.rankingLines;

		ConnexioGlobal.enviarMsg(outgoingMessage, false, false);		

	}

	@Override
	public void returnToRoom() {
		super.returnToRoom();

		// if a new screen has not been set yet, go back to the room
		if (!redirected) {
			SalaPartidesScreen LastScreen = new SalaPartidesScreen(getGame(), "Sala Partides Screen");
			getGame().setScreen(LastScreen);
			redirected = true;
			
			ConnexioGlobal.client.setEstatClient(Protocol.EstatClient.A_SALA);
		}
			

	}
	
	@Override
	public void render(float delta) {
		super.render(delta);
		
		// here we check if network has push some information
		if (ConnexioGlobal.client != null)
			pollMessages();
	}

	
	@Override
	public void resume() {
		getGame().getServices().refresh();
	}

	@Override
	public void show() {
		getGame().getServices().refresh();
		loadTexts();
		loadUi();
	}

	/**
	 * Reads the title, the three column captions and the three tab captions from the localized
	 * string table.
	 */
	public void loadTexts() {
		title = GameConfig.strings.get("RANK");
		
		positionHeader = GameConfig.strings.get("rankColPos");
		playedHeader = GameConfig.strings.get("rankColJug");
		winsHeader = GameConfig.strings.get("rankColVic");
		
		tabTitles[0] = GameConfig.strings.get("rankTopH");
		tabTitles[1] = GameConfig.strings.get("rankTopA");
		tabTitles[2] = GameConfig.strings.get("rankTopM");
		
		
	}
	
	/**
	 * Stacks the top bar under the back button, then the tabs, then the bottom bar. For example,
	 * with a screen height of 720, a back button of 80, a bar of 10 and tabSpacing 10, topBarY =
	 * 720 - 80 - (10 + 10) = 620.
	 */
	public void buildBars() {
		// top bar
		topBar = new BarWidget(ScreenSize.width, 10*GameConfig.scale, false);
		topBar.setRegion(onlineAtlas.findRegion("barra_h"), true);
		topBarY = ScreenSize.height - backButton.getHeight() - (topBar.getHeight()+tabSpacing);
		topBar.setPosition(0, topBarY);
		UtilsOrigin.setOrigin(topBar, Origin.CENTER);
		getStage().addActor(topBar);

		buildTabs();
		
		bottomBar = new BarWidget(ScreenSize.width, 10*GameConfig.scale, false);
		bottomBar.setRegion(onlineAtlas.findRegion("barra_h"), true);
		UtilsOrigin.setOrigin(bottomBar, Origin.CENTER);

		// The bottom bar sits one tab-text height plus its own height below the top bar. This is
		// why buildTabs must run before this line to create tabLabel.
		bottomBarY = topBarY - tabLabel.getHeight() - bottomBar.getHeight();
		bottomBar.setPosition(0, bottomBarY);
		getStage().addActor(bottomBar);
	}
	
	/**
	 * Builds three text tabs in a button group that always has exactly one checked. Unchecked and
	 * pressed tabs are grey and the checked tab is white.
	 */
	public void buildTabs() {
		TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
		
		buttonStyle.font = AssetLoader.fontSmall;
		buttonStyle.checkedFontColor = Color.WHITE;
		buttonStyle.disabledFontColor = disabledColor;
		buttonStyle.downFontColor = disabledColor; // remove click effect
		buttonStyle.fontColor = disabledColor;	

		
		
	    // This label is never added to the stage. Its height is used only to position the tabs and
	    // the bottom bar.
	    tabLabel = new Label(tabTitles[0], cellStyle);
		tabLabel.setSize(tabLabel.getWidth(), tabLabel.getHeight());
			
		tabGroup = new ButtonGroup();
		
		TextButton[] buttons = new TextButton[3];
		
		for ( int i = 0; i < 3 ; i++) {
			buttons[i] = new TextButton(tabTitles[i], buttonStyle);
			// Each button is named after its caption so the click listener can tell which tab is
			// checked by comparing names.
			buttons[i].setName(tabTitles[i]);
			buttons[i].addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
							// Shows only the pane matching the checked tab. Any caption other than
							// the first two selects the monthly pane. The panes toggled are those
							// built from the latest ranking reply.
							if ( ((TextButton)tabGroup.getChecked()).getName().equals(tabTitles[0] ) ) {
								historicScroll.setVisible(true);
								annualScroll.setVisible(false);
								monthlyScroll.setVisible(false);
							}
									
							else if ( ((TextButton)tabGroup.getChecked()).getName().equals(tabTitles[1] ) ){
								historicScroll.setVisible(false);
								annualScroll.setVisible(true);
								monthlyScroll.setVisible(false);
							}
								
							else {
								historicScroll.setVisible(false);
								annualScroll.setVisible(false);
								monthlyScroll.setVisible(true);
							}
								
							
						
					}		
					
					public boolean touchDown(InputEvent event, float x, float y,
							int pointer, int button) {
						
						GameConfig.audio.play(GameConfig.clickSound, GameConfig.clickVolume);
					
						return super.touchDown(event, x, y, pointer, button);
					}


				});
			tabGroup.add(buttons[i]);
	 }
				
	    // Maximum and minimum check counts of 1 mean a click on another tab moves the check, and
	    // the checked tab cannot be unchecked.
	    tabGroup.setMaxCheckCount(1);
	    tabGroup.setMinCheckCount(1);
		tabGroup.setChecked(tabTitles[0]);
	    
	    tabsTable = new Table();
	    
	    	
	    for ( int i = 0; i < 3 ; i++) {
	    	// Each tab is padded with an 88×scale empty cell on both sides to spread the three
	    	// tabs across the row.
	    	tabsTable.add().width(88*GameConfig.scale);
	    	tabsTable.add(buttons[i]).align(Align.left);
	    	tabsTable.add().width(88*GameConfig.scale);
	    }

	    tabsX = ScreenSize.width/2f - tabsTable.getWidth()/2f;
	    // Places the tab row midway through the tab-text height below the top bar.
	    tabsY = topBarY - tabLabel.getHeight()/2;
	    tabsTable.setPosition(tabsX, tabsY);

	    getStage().addActor(tabsTable);

	}

}
