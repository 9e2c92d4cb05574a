/*
 * Runs the camera for a networked match screen. A perspective camera looks down on the table from
 * a top height, alcadaCamera, and can be lowered as far as GameConfig.cameraMinY. The nested
 * CameraController turns libGDX gestures into camera moves: pan slides the camera over x and z,
 * zoom changes its height, and taps set flags that update reads. Each call to update advances
 * recentering and height animation by one step. When rendering is not continuous, each change
 * requests a frame.
 */
package com.ralleria.buticard.screens;

import app.base.BaseScreen;
import app.dialog.GameConfig;
import app.dialog.LoginDialogs;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import java.util.Timer;

public class PartidaScreenNet extends BaseScreen implements InputProcessor
{
	//Cartes
	Timer timer;
	
	//Animacions
	LoginDialogs animacions=new LoginDialogs();
	
	//SALA
    private PerspectiveCamera camera;
    private Texture backgroundTexture;
    private Texture overlayTexture;
    private Texture clubsTextTexture;
    /**
     * Upper height limit for the camera. A camera exactly at this height counts as raised, which
     * disables panning and caps zooming.
     */
    private float alcadaCamera;


    //...............................................................................................................

    class CameraController implements GestureDetector.GestureListener
    {
        public boolean gestTap=false;
        private boolean gestDobleTap=false;
        public boolean camRecentra=false;
        private boolean camUpdateEnCurs=false;
        private float camUpdateDeltaY=0f;

        private float zoomDist=0f;
        private float zoomBasePosY;

        public CameraController()	{
            // Starting zoom base, with a separate value for iOS screens wider than 1500 pixels.
            // The first zoom gesture overwrites it, because zoomDist starts at 0.
            if(Gdx.app.getType() == Application.ApplicationType.iOS && Gdx.graphics.getWidth() > 1500)zoomBasePosY=GameConfig.cameraBaseYIos;else zoomBasePosY=GameConfig.cameraBaseY;
        }

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            return false;
        }
        @Override
        public boolean tap(float x, float y, int count, int button) {
            // A single tap also calls update, so a pending recentering or height move advances one
            // step.
            if(count==1)
            {
                gestTap=true;
                update();
                if(!Gdx.graphics.isContinuousRendering())Gdx.graphics.requestRendering();
            }
            if(count==2)
            {
                // A double tap on a card is left to the card handling. Anywhere else it queues a
                // raise or lower for update.
                if(!hitTestCards(x,y))
                {
                    gestDobleTap=true;
                    update();
                    if(!Gdx.graphics.isContinuousRendering())Gdx.graphics.requestRendering();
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
            // Panning only applies while the camera is below alcadaCamera. Drag deltas are divided
            // by 10 and both axes are clamped to -15..15, so a 50 pixel drag to the right moves x
            // by -5.
            if(camera.position.y!=alcadaCamera)
            {

                float posTempX=camera.position.x-deltaX/10f;
                if(posTempX<-15f)posTempX=-15f;
                if(posTempX>15f)posTempX=15f;
                float posTempZ=camera.position.z-deltaY/10f;
                if(posTempZ<-15f)posTempZ=-15f;
                if(posTempZ>15f)posTempZ=15f;
                camera.position.set(posTempX,camera.position.y,posTempZ);
                camera.update();

            }
            return false;
        }
        @Override
        public boolean panStop(float x, float y, int pointer, int button) {
            return false;
        }


        public void update()
        {
            //Reposioció cam
            if(camRecentra&&((camera.position.x!=0f)||(camera.position.z!=0.1f)))
            {
                GameConfig.frameTimer.tick();
                if(camera.position.x<0f)
                {
                    camera.position.x+=GameConfig.frameTimer.getDelta()*60f;
                    if(camera.position.x>0f)camera.position.x=0f;
                }
                if(camera.position.x>0f)
                {
                    camera.position.x-=GameConfig.frameTimer.getDelta()*60f;
                    if(camera.position.x<0f)camera.position.x=0f;
                }
                if(camera.position.z<0.1f)
                {
                    camera.position.z+=GameConfig.frameTimer.getDelta()*60f;
                    if(camera.position.z>0.1f)camera.position.z=0.1f;
                }
                if(camera.position.z>0.1f)
                {
                    camera.position.z-=GameConfig.frameTimer.getDelta()*60f;
                    if(camera.position.z<0.1f)camera.position.z=0.1f;
                }
                camera.update();
            }
            else camRecentra=false;

            //actualitza cam a 0 (Amunt/baix de la camara
            if(camUpdateEnCurs)
            {

                // Adds the fixed step once per call. Reaching either height limit zeroes the step,
                // which then ends the animation.
                camera.position.add(0,camUpdateDeltaY,0);
                if(camera.position.y<GameConfig.cameraMinY)
                {
                    camera.position.y=GameConfig.cameraMinY;
                    camUpdateDeltaY=0;
                }
                if(camera.position.y>alcadaCamera)
                {
                    camera.position.y=alcadaCamera;
                    camUpdateDeltaY=0;
                }
                camera.update();

                if(camUpdateDeltaY==0)camUpdateEnCurs=false;
            }
            else
            {
                // A height move starts only with a double tap pending and button 0 released. The
                // frame delta is sampled once, so the speed stays fixed for the whole move: 240
                // units per second, or 3.84 per step at a delta of 0.016. From the top the camera
                // goes down; from anywhere else it goes up. Recentering is switched on at the same
                // time.
                if(!Gdx.input.isButtonPressed(0)&&gestDobleTap)//Continguda pero sense bolcar
                {
                    {
                        if(camera.position.y==alcadaCamera)
                        {
                            //BAIX
                            GameConfig.frameTimer.tick();
                            camUpdateDeltaY=-60f*GameConfig.frameTimer.getDelta()*4f;
                            camUpdateEnCurs=true;
                            if(!Gdx.graphics.isContinuousRendering())Gdx.graphics.requestRendering();
                        }
                        else
                        {
                            //AMUNT
                            GameConfig.frameTimer.tick();
                            camUpdateDeltaY=60f*GameConfig.frameTimer.getDelta()*4f;
                            camUpdateEnCurs=true;
                            if(!Gdx.graphics.isContinuousRendering())Gdx.graphics.requestRendering();
                        }
                        gestDobleTap=false;
                        camRecentra=true;
                        if(!Gdx.graphics.isContinuousRendering())Gdx.graphics.requestRendering();
                    }
                }

            }

        }

        @Override
        public boolean pinch(Vector2 initialFirstPointer, Vector2 initialSecondPointer,Vector2 firstPointer, Vector2 secondPointer)
        {
            return false;
        }

        @Override
        public boolean zoom(float initialDistance, float distance)
        {
            // A changed initialDistance marks a new pinch. The current height becomes the base, so
            // each pinch is relative to where the camera already is.
            if(zoomDist!=initialDistance)
            {zoomDist=initialDistance;
                zoomBasePosY=camera.position.y;
            }

            // Spreading the fingers lowers the camera. With an initial distance of 200 and a
            // current distance of 300, the base drops by 20.
            float posTemp=zoomBasePosY+(initialDistance-distance)/5f;

            if(posTemp<GameConfig.cameraMinY)posTemp=GameConfig.cameraMinY;
            // Clamping at the top height also starts recentering, so zooming fully out returns x
            // and z to centre on later update calls.
            if(posTemp>alcadaCamera){posTemp=alcadaCamera;
                camRecentra=true;
                if(!Gdx.graphics.isContinuousRendering())Gdx.graphics.requestRendering();
            }
            camera.position.set(camera.position.x,posTemp, camera.position.z);
            camera.update();

            return false;
        }

        @Override
        public void pinchStop()
        {
        }


    }

    //...............................................................................................................


}
