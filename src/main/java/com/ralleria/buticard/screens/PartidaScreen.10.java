/*
 * Holds the screen class for a card game, including the touch gestures that move its 3D camera and
 * a serializable holder for its game state. GestureHandler reads and writes the enclosing screen's
 * camera and cameraHeight, and every gesture that moves the camera ends with camera.update().
 * Camera height is kept between GameConfig.minCameraY and cameraHeight, and panning is allowed
 * only below that ceiling. The x and z axes are eased back to 0 and 0.1 by updateCamera.
 * PartidaScreenDades stores the game's flags, counters, card lists and current Estat so the whole
 * state can be written out with Java serialization and restored.
 */
package com.ralleria.buticard.screens;

import com.ralleria.buticore.Partida;
import base.BaseScreen;
import app.dialog.GameConfig;
import widgets.ButtonImage;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Game screen built on BaseScreen that also takes raw input through InputProcessor; the camera,
 * its height ceiling and the state holder are shared with the nested types below.
 */
public class PartidaScreen extends BaseScreen implements InputProcessor {

	/**
	 * Phases of the screen's state machine; PartidaScreenDades.state holds the current one, so it
	 * is saved and restored along with the rest of the data.
	 */
	public enum Estat{
		INICIALITZAR, NOVA_MA, REPARTIR, COLOCAR_INICIAL,
		HUMA_FER_TRUMFO, BOT_FER_TRUMFO, BOT_FER_TRUMFO_DELEGA_A_BOT, BOT_FER_TRUMFO_DELEGA_A_HUMA, CONTRAR, CONTRAR_HUMA, CONTRADA_BOT, RECONTRAR,
		RECONTRAR_HUMA, RECONTRADA_BOT, SANTVICENÇ, SANTVICENÇ_HUMA, SANTVICENÇ_BOT,
		NOVA_BASA, QUI_JUGA, SELECCIONAR, ULTIMA_BASA_NOS, ULTIMA_BASA_ELLS, AMAGAR_AVATAR, CONFIRMAR_SELECCIO, TIRADA_CONTRARI, RECOLLIR,
		FINAL_MA, NOVA_PARTIDA, ACABAR
	}
	
	private Texture cardBackTexture;
	private Texture borderTexture;
	
	private Texture cardTexture;
	private Texture messageTexture;
	private Texture glowTexture;
	private TextureAttribute attrTrumfoBotDelega;

	/**
	 * Raw HashMaps, so any key and value type compiles and callers must cast what they read back.
	 */
	public HashMap cardInstances = new HashMap();
	public HashMap namedInstances = new HashMap();
	
	
	
	/**
	 * Static, so one instance is shared by every screen; the copy constructor makes it a separate
	 * object from Color.RED, so changing it leaves the library constant alone.
	 */
	private static Color alertColor = new Color(Color.RED);
	private Color blackColor;
	
	
	
	private FrameBuffer frameBuffer = null;

	private Sprite avatarSprite;
	
	private TextureAttribute attrSantvicensBot;
	private TextureAttribute attrCarta;
	private TextureAttribute ambientTexture;
	private TextureRegion backgroundRegion;
	private Texture backgroundTexture;
	private TextureRegion backRegion;
	private Texture tableTexture2;
	/**
	 * Current game state; public so other code can replace or read it directly.
	 */
	public PartidaScreenDades data;
	/**
	 * Highest y the camera may reach; fling and zoom clamp to it, pan is disabled while y equals
	 * it, and a double tap compares against it to pick the fling direction.
	 */
	private float cameraHeight;
	private ButtonImage backButton;
	private Texture avatarTexture2;
	private Texture tableTexture;
	private Texture avatarTexture;
	private Texture backgroundTexture2;
	
	private Texture bastosTexture;
	private Texture botifarraTexture;
	
	private ButtonImage buttonActorA;
	private ButtonImage buttonActorB;
	private TextureAttribute baseTextureAttr;
	
	
	private ButtonImage cardSlot12;
	private ButtonImage cardSlot13;
	private ButtonImage cardSlot14;
	private String botName;
	
	
	
	private Texture iconTexture;
	private TextureAttribute attrContrada;
	private TextureAttribute attrRecontrada;
	
	private String hintText;
	
	private int pendingActions = 0;
	
	


	

	private boolean dragging = false;
	
	

	
	/**
	 * Camera moved by GestureHandler; each move is followed by camera.update() so the view and
	 * projection matrices follow the new position.
	 */
	private PerspectiveCamera camera;

	

	
	
	/**
	 * Inner, non-static class so it can reach the screen's camera and cameraHeight; tap, pan and
	 * zoom move the camera, and every callback returns false, so no event is marked as consumed.
	 */
	class GestureHandler implements GestureDetector.GestureListener {
		
		/**
		 * Sets the initial zoom reference; zoom() replaces it with the live camera height as soon
		 * as a new pinch begins.
		 */
		public GestureHandler(){
			//en iOS con pantalla de más de 1500 px se usa otro valor inicial de zoom
			if(Gdx.app.getType() == Application.ApplicationType.iOS && Gdx.graphics.getWidth()>1500){
				zoomStartY = GameConfig.largeScreenZoomY;
			}else
				zoomStartY = GameConfig.defaultZoomY;
		}
		
		
		
		/**
		 * Set to true on a single tap; public so the screen can read it.
		 */
		public boolean tapped = false;
		/**
		 * Pending request from a double tap on empty space, acted on by updateCamera once the left
		 * button is up.
		 */
		private boolean doubleTap = false;
		/**
		 * While true, updateCamera eases x toward 0 and z toward 0.1, and it turns false once both
		 * are reached.
		 */
		public boolean cameraMoving = false;
		/**
		 * Camera y at the start of the current pinch, the base that zoom() offsets from.
		 */
		private float zoomStartY;
		private boolean flinging = false;
		/**
		 * Change in y applied on each updateCamera call during a fling; setting it to 0 ends the
		 * fling.
		 */
		private float flingVelocity = 0;
		/**
		 * initialDistance of the last pinch seen; a different value marks the start of a new
		 * pinch.
		 */
		private float lastZoomDistance = 0;
		
		/**
		 * Advances the camera by one step per call: first the x/z recentring, then either one
		 * fling step or, if a double tap is pending, the start of a new fling.
		 */
		public void updateCamera(){
			
			
			if(cameraMoving && (camera.position.x!=0 || camera.position.z!=0.1f)){
				// delta*60 turns elapsed seconds into a step sized for 60 frames per second; at
				// delta 1/60 the step is 1, so x = -3.5 reaches 0 in four calls, the last one
				// clamped.
				GameConfig.timer.update();
				//girar cara a la derecha
				if(camera.position.x<0){
					camera.position.x+=GameConfig.timer.getDelta()*60;
					// Clamping at the target keeps the camera from overshooting and then bouncing
					// back and forth across 0.
					if(camera.position.x>0)
						camera.position.x = 0;
				}
				//girar cara a la izquierda
				if(camera.position.x>0){
					camera.position.x-=GameConfig.timer.getDelta()*60;
					if(camera.position.x<0)
						camera.position.x = 0;
				}
				// z follows the same stepping and clamping, but toward 0.1 instead of 0.
				if(camera.position.z<0.1f){
					camera.position.z+=GameConfig.timer.getDelta()*60;
					if(camera.position.z>0.1f)
						camera.position.z = 0.1f;
				}
				if(camera.position.z>0.1f){
					camera.position.z-=GameConfig.timer.getDelta()*60;
					if(camera.position.z<0.1f)
						camera.position.z = 0.1f;
				}
				camera.update();
			}else{
				cameraMoving = false;
			}		
			
			// Each call adds flingVelocity to y; hitting either bound clamps y and zeroes the
			// velocity, which ends the fling on that same call.
			if(flinging){
				camera.position.add(0, flingVelocity, 0);
				if(camera.position.y<GameConfig.minCameraY){
					camera.position.y=GameConfig.minCameraY;
					flingVelocity = 0;
				}
				if(camera.position.y>cameraHeight){
					camera.position.y=cameraHeight;
					flingVelocity = 0;
				}
				camera.update();
				if(flingVelocity==0)
					flinging = false;
			}else{
				// A new fling starts only after the button is released, so a double tap that is
				// still held does nothing yet.
				if(!Gdx.input.isButtonPressed(Buttons.LEFT) && doubleTap){
					// Exact float equality works because every bound check assigns cameraHeight
					// itself; at the top the fling goes down, otherwise up, with a step of 4 units
					// at delta 1/60.
					if(camera.position.y==cameraHeight){
						GameConfig.timer.update();
						flingVelocity = -(GameConfig.timer.getDelta()*60)*4.0f;
						flinging = true;
						// With non-continuous rendering no frame would be drawn by itself, so one
						// is requested to show the motion.
						if(!Gdx.graphics.isContinuousRendering()){
							Gdx.graphics.requestRendering();
						}
					}else{
						GameConfig.timer.update();
						flingVelocity = (GameConfig.timer.getDelta()*60)*4.0f;
						flinging = true;
						if(!Gdx.graphics.isContinuousRendering()){
							Gdx.graphics.requestRendering();
						}
					}
					doubleTap = false;
					
					
					// Also starts the x/z recentring, so the camera swings back to centre while it
					// flies vertically.
					cameraMoving = true;
					if(!Gdx.graphics.isContinuousRendering()){
						Gdx.graphics.requestRendering();
					}
				}
			}
			
			
		}
		
		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			return false;
		}

		@Override
		public boolean tap(float x, float y, int count, int button) {
			
			if(count==1){
				
				tapped = true;
				
				updateCamera();
				
				if(!Gdx.graphics.isContinuousRendering()){
					Gdx.graphics.requestRendering();
				}
				
			}
			
			// A double tap where hitTestModels returns true leaves the camera untouched.
			if(count==2){
				if(!hitTestModels(x, y)){
					doubleTap = true;
					updateCamera();
					
					if(!Gdx.graphics.isContinuousRendering()){
						Gdx.graphics.requestRendering();
					}
				}					
			}
			
			
				
			
			return false;
		}

		@Override
		public boolean longPress(float x, float y) {
			return false;
		}

		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			return false;
		}

		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			// Panning only works below the ceiling. Screen deltas are divided by 10 and x and z
			// are clamped to [-15, 15]; for example, a drag of deltaX 30 moves x by -3.
			if(camera.position.y!=cameraHeight){
				
			
				camera.position.x-=deltaX/10;
				if(camera.position.x<-15)
					camera.position.x = -15;
				if(camera.position.x>15)
					camera.position.x = 15;

				camera.position.y = camera.position.y;
				camera.position.z-=deltaY/10;
				if(camera.position.z<-15)
					camera.position.z = -15;
				if(camera.position.z>15)
					camera.position.z = 15;
				
				camera.update();

			}
			return false;
		}

		@Override
		public boolean panStop(float x, float y, int pointer, int button) {
			return false;
		}

		@Override
		public boolean zoom(float initialDistance, float distance) {
			if(lastZoomDistance!=initialDistance){
				lastZoomDistance = initialDistance;
				zoomStartY = camera.position.y;
			}
			float targetY = zoomStartY+(initialDistance-distance)/5f;
			if(targetY<GameConfig.minCameraY)
				targetY=GameConfig.minCameraY;
			// Reaching the ceiling also starts the x/z recentring, matching the no-pan rule that
			// applies at that height.
			if(targetY>cameraHeight){
				targetY=cameraHeight;
				
				cameraMoving = true;
				if(!Gdx.graphics.isContinuousRendering()){
					Gdx.graphics.requestRendering();
				}
			}
			
			camera.position.y = targetY;
			camera.position.x = camera.position.x;
			camera.position.z = camera.position.z;
			
			camera.update();

			
		
			return false;
		}

		@Override
		public boolean pinch(Vector2 initialFirstPointer,
				Vector2 initialSecondPointer, Vector2 firstPointer,
				Vector2 secondPointer) {
			return false;
		}

		@Override
		public void pinchStop() {
			
		}
		
	}

	/**
	 * Static nested holder, so it can be serialized without the screen. Writing it with Java
	 * serialization writes every non-transient field, so Partida and every element in its lists
	 * and arrays must be serializable.
	 */
	public static class PartidaScreenDades implements Serializable{
		
		/**
		 * A fixed UID keeps previously written data readable after recompiling, as long as the
		 * fields stay compatible; changing it makes older streams fail to load.
		 */
		private static final long serialVersionUID = -2614070168438726281L;
		
		/**
		 * suit, selectedCards, cardActors and userName are not set by the constructor, so they
		 * stay as the zero char or null until their setters run.
		 */
		private char suit;
		private boolean selectedCards[];
		private Touchable cardActors[];
		private String userName;
		private boolean humanPlaying;
		private boolean paused;
		private boolean humanTurn;
		private boolean botTurn;
		private boolean canPlay;
		private boolean canBid;
		private boolean trumpChosen;
		private boolean pendingAnimation;		
		private float animationTime;
		private boolean blocked;
		private int currentPlayer;
		private boolean started;
		private Estat state;
		private boolean dealer;
		private boolean finalRound;
		private boolean cardsFaceDown[];
		private int scores[];
		private float timeLeft;
		private Partida partida;
		private ArrayList hand;
		private float pointsLeft;
		private ArrayList bidHistory;
		private int bidIndex;
		private float trickScores[];
		private boolean paidOut;
		private String status;
		private String playerLabel;		
		private boolean handOver;
		private boolean roundOver;
		private String trumpName;
		private String lastPlay;
		private boolean bothPassed;
		private String message;
		private int round;
		private int handNumber;
		private float scoreDelta;
		private int cardsPlayed;
		private int tricksWon;
		private ArrayList ownCards;
		private ArrayList wonCards;
		private ArrayList discardCards;
		private ArrayList playedCards;
		private float[] cardPositions;
		private ArrayList trickCards;
		
		
		/**
		 * Arrays and lists are stored by reference, so later changes the caller makes to them show
		 * up in this object too.
		 */
		public PartidaScreenDades(boolean humanPlaying, boolean paused, boolean humanTurn, boolean botTurn, boolean canPlay,boolean canBid,
				boolean trumpChosen,
				boolean pendingAnimation,
				float animationTime,
				boolean blocked,
				int currentPlayer,
				boolean started,
				Estat state,
				boolean dealer,
				boolean finalRound,
				boolean cardsFaceDown[],
				int scores[],
				float timeLeft,
				Partida partida,
				ArrayList hand,
				float pointsLeft,
				ArrayList bidHistory,
				int bidIndex,
				float trickScores[],
				boolean paidOut,
				String status,
				String playerLabel,
				boolean handOver,
				boolean roundOver,
				String lastPlay,
				boolean bothPassed,
				String message,
				int round,
				int handNumber,
				String trumpName,
				float scoreDelta,
				int cardsPlayed,
				int tricksWon,
				ArrayList ownCards,
				ArrayList wonCards,
				ArrayList discardCards,
				ArrayList playedCards,
				float cardPositions[],
				ArrayList trickCards){
			this.humanPlaying = humanPlaying;
			this.paused = paused;
			this.humanTurn = humanTurn;
			this.botTurn = botTurn;
			this.canPlay = canPlay;
			this.canBid = canBid;
			this.trumpChosen = trumpChosen;
			this.pendingAnimation = pendingAnimation;
			this.animationTime = animationTime;
			this.blocked = blocked;
			this.currentPlayer = currentPlayer;
			this.started = started;
			this.state = state;
			this.dealer = dealer;
			this.finalRound = finalRound;
			this.cardsFaceDown = cardsFaceDown;
			this.scores = scores;
			this.timeLeft = timeLeft;
			this.partida = partida;
			this.hand = hand;
			this.pointsLeft = pointsLeft;
			this.bidHistory = bidHistory;
			this.bidIndex = bidIndex;
			this.trickScores = trickScores;
			this.paidOut = paidOut;
			this.status = status;
			this.playerLabel = playerLabel;
			this.handOver = handOver;
			this.roundOver = roundOver;
			this.lastPlay = lastPlay;
			this.bothPassed = bothPassed;
			this.message = message;
			this.round = round;
			this.handNumber = handNumber;
			this.trumpName = trumpName;
			this.scoreDelta = scoreDelta;
			this.cardsPlayed = cardsPlayed;
			this.tricksWon = tricksWon;
			this.ownCards = ownCards;
			this.wonCards = wonCards;
			this.discardCards = discardCards;
			this.playedCards = playedCards;
			this.cardPositions = cardPositions;
			this.trickCards = trickCards;
		}
		
		/**
		 * Negative values are clamped to 0 and written back, so reading also changes the field; a
		 * stored -2.5 becomes 0 from then on.
		 */
		public float getPointsLeft() {
			if(pointsLeft<0)
				pointsLeft=0;
			return pointsLeft;
		}

		public void setTricksWon(int tricksWon) {
			this.tricksWon = tricksWon;
		}

		/**
		 * Same clamp-and-store rule as getPointsLeft.
		 */
		public float getTimeLeft() {
			if(timeLeft<0)
				timeLeft = 0;
			return timeLeft;
		}

		public void setLastPlay(String lastPlay) {
			this.lastPlay = lastPlay;
		}

		/**
		 * Returns the live list, so changes made by the caller change the saved state.
		 */
		public ArrayList getPlayedCards() {
			return playedCards;
		}

		public void setRoundOver(boolean roundOver) {
			this.roundOver = roundOver;
		}

		public float getScoreDelta() {
			return scoreDelta;
		}

		public void setHandOver(boolean handOver) {
			this.handOver = handOver;
		}

		public int getTricksWon() {
			return tricksWon;
		}

		public String getLastPlay() {
			return lastPlay;
		}

		public boolean isDealer() {
			return dealer;
		}

		public boolean isBothPassed() {
			return bothPassed;
		}

		public boolean isPaused() {
			return paused;
		}

		public boolean isPendingAnimation() {
			return pendingAnimation;
		}

		public boolean canPlay() {
			return canPlay;
		}

		public boolean canBid() {
			return canBid;
		}

		public boolean isHumanTurn() {
			return humanTurn;
		}

		public boolean isBotTurn() {
			return botTurn;
		}

		public boolean isHumanPlaying() {
			return humanPlaying;
		}

		public boolean isTrumpChosen() {
			return trumpChosen;
		}

		public boolean isBlocked() {
			return blocked;
		}

		public boolean isFinalRound() {
			return finalRound;
		}

		public boolean isRoundOver() {
			return roundOver;
		}

		public boolean isHandOver() {
			return handOver;
		}

		public void setDealer(boolean dealer) {
			this.dealer = dealer;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setTrickCards(ArrayList trickCards) {
			this.trickCards = trickCards;
		}

		public void setBothPassed(boolean bothPassed) {
			this.bothPassed = bothPassed;
		}

		public void setPaused(boolean paused) {
			this.paused = paused;
		}

		public void setPendingAnimation(boolean pendingAnimation) {
			this.pendingAnimation = pendingAnimation;
		}

		public String getMessage() {
			return message;
		}

		public void setCanPlay(boolean canPlay) {
			this.canPlay = canPlay;
		}

		public ArrayList getTrickCards() {
			return trickCards;
		}

		public void setCanBid(boolean canBid) {
			this.canBid = canBid;
		}

		public ArrayList getBidHistory() {
			return bidHistory;
		}

		public void setHumanTurn(boolean humanTurn) {
			this.humanTurn = humanTurn;
		}

		public char getSuit() {
			return suit;
		}

		public void setBotTurn(boolean botTurn) {
			this.botTurn = botTurn;
		}

		public String getTrumpName() {
			return trumpName;
		}

		public void setSuit(char suit) {
			this.suit = suit;
		}

		public String getPlayerLabel() {
			return playerLabel;
		}

		public void setTrumpName(String trumpName) {
			this.trumpName = trumpName;
		}

		public ArrayList getHand() {
			return hand;
		}

		public void setPlayerLabel(String playerLabel) {
			this.playerLabel = playerLabel;
		}

		public ArrayList getWonCards() {
			return wonCards;
		}

		public void setHumanPlaying(boolean humanPlaying) {
			this.humanPlaying = humanPlaying;
		}

		public ArrayList getDiscardCards() {
			return discardCards;
		}

		public void setCardActors(Touchable cardActors[]) {
			this.cardActors = cardActors;
		}

		public ArrayList getOwnCards() {
			return ownCards;
		}

		public void setSelectedCards(boolean[] selectedCards) {
			this.selectedCards = selectedCards;
		}

		public Touchable[] getCardActors() {
			return cardActors;
		}

		public void setTrumpChosen(boolean trumpChosen) {
			this.trumpChosen = trumpChosen;
		}

		public boolean[] getSelectedCards() {
			return selectedCards;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public float[] getCardPositions() {
			return cardPositions;
		}

		public void setCurrentPlayer(int currentPlayer) {
			this.currentPlayer = currentPlayer;
		}

		public int[] getScores() {
			return scores;
		}

		public void setPartida(Partida partida) {
			this.partida = partida;
		}

		public boolean[] getCardsFaceDown() {
			return cardsFaceDown;
		}

		public void setBlocked(boolean blocked) {
			this.blocked = blocked;
		}

		public String getStatus() {
			return status;
		}

		public void setAnimationTime(float animationTime) {
			this.animationTime = animationTime;
		}

		public int getCurrentPlayer() {
			return currentPlayer;
		}

		public void setCardsPlayed(int cardsPlayed) {
			this.cardsPlayed = cardsPlayed;
		}

		public Partida getPartida() {
			return partida;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		/**
		 * Same clamp-and-store rule as getPointsLeft; a negative remaining animation time reads as
		 * 0.
		 */
		public float getAnimationTime() {
			if(animationTime<0)
				animationTime = 0;
			return animationTime;
		}

		public void setRound(int round) {
			this.round = round;
		}

		public int getCardsPlayed() {
			return cardsPlayed;
		}

		public void setHandNumber(int handNumber) {
			this.handNumber = handNumber;
		}

		public String getUserName() {
			return userName;
		}

		/**
		 * Stores the state machine phase; getState returns it unchanged.
		 */
		public void setState(Estat state) {
			this.state = state;
		}

		public int getRound() {
			return round;
		}

		public void setFinalRound(boolean finalRound) {
			this.finalRound = finalRound;
		}

		public int getHandNumber() {
			return handNumber;
		}

		public void setBidIndex(int bidIndex) {
			this.bidIndex = bidIndex;
		}

		public Estat getState() {
			return state;
		}

		public void setPointsLeft(float pointsLeft) {
			this.pointsLeft = pointsLeft;
		}

		public int getBidIndex() {
			return bidIndex;
		}

		public void setTimeLeft(float timeLeft) {
			this.timeLeft = timeLeft;
		}

		public float[] getTrickScores() {
			return trickScores;
		}

		public void setScoreDelta(float scoreDelta) {
			this.scoreDelta = scoreDelta;
		}
		
		

	
	}




	




	
	
}
