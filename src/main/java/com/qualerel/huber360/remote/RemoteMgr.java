/*
 * Draws a live remote-control display of the selected machine on a translucent TextureView, and
 * switches to a full-screen mode built from fragments. Initialisation must run first: it registers
 * the instance on the EventBus, sets the surface listener that starts a RenderThread once the
 * surface exists, and sets the touch listener that enters full-screen mode. For each frame, the
 * render thread picks a scene from the current machine's status and reads the handle values,
 * barycentre and target references that the onEvent handlers write. Entering full-screen mode
 * hides the TextureView and pauses the thread, and leaving it shows the view and resumes the
 * thread. Fragment transactions add and remove the selection panel and the remote panel.
 */
package com.qualerel.huber360.remote;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.qualerel.huber360.MainActivity;
import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.communication.EventAppUpdateCurrentMachine;
import com.qualerel.huber360.communication.EventAppUpdateHandleTargetsParam;
import com.qualerel.huber360.communication.EventAppUpdateMachine;
import com.qualerel.huber360.communication.EventAppUpdateSensorBoard;
import com.qualerel.huber360.communication.EventAppUpdateSensorHandle;
import com.qualerel.huber360.srv.MachineItem;
import com.qualerel.huber360.srv.MachineStdState;
import com.qualerel.huber360.util.Vector2D;

import de.greenrobot.event.EventBus;

public class RemoteMgr 
{
	//Etat
	public boolean mbActif = false; // gestion zoom sur l'affichage temps réel
	/**
	 * Changed only by showHideTextureView; agrandirEcran and reduireEcran set the view's
	 * visibility directly and leave this flag as it was.
	 */
	public boolean mbTextureViewActive = true; // pour effectuer le toggle Visible|Invisible
	
	// MachineItem est l'item sur lequel on veut interagir
	protected TextureView mTextureView; // panneau pour la télécommande
	/**
	 * A new thread is created each time the surface becomes available, and this stays null until
	 * then, which is why the pause, resume and stop methods check it.
	 */
	protected RenderThread mThread; //moteur graphique pour télécommande
	/**
	 * Written by the event handlers and read once per frame by the render thread; null selects the
	 * no-machine scene.
	 */
	protected MachineItem mCurrentMachine = null;
	ActionBar mActionBar; // barre d'action principale
	Resources mRes; // ressources accessibles
	
	//Fragment
	protected FragmentManager mFragMgr;
	/**
	 * Set by AfficherPanelRemote; EffacerPanelRemote does nothing while it is still null.
	 */
	protected Fragment 		mPanelremote;
	protected Fragment 		mSelMachinefragment; // panel sélection machine
	
	//Données pour télécommande
	Vector2D 		mCurrentBarycentre = new Vector2D(0.0,0.0); // Barycentre de la planche
	/**
	 * Written by sensor-handle events and set to zero by reset events; the left bargraph draws it
	 * against mLeftRef.
	 */
	double 			mlfValueHandle1 = 0.0; // Valeur du levier Left
	double 			mlfValueHandle2 = 0.0; // Valeur du levier Right
    
	//Valeurs par défaut, remplacées par les valeurs des targets
	private float mLeftRef 		= 20.0f;
	/**
	 * These three defaults hold until the first handle-targets event overwrites them.
	 */
	private float mRightRef 	= 20.0f;
	/**
	 * Target size as a fraction: an event with mTargetSize 40 gives 0.4, the same as the default.
	 */
	private float mPrecision 	= 0.4f;
	
	
	/**
	 * Updated in place by board events and zeroed by reset events; drawTravailScene passes its
	 * coordinates to the barycentre control on every work frame.
	 */
	Vector2D 		mBarycentrePoint = new Vector2D();  // Barycentre de la planche
	
	
	/**
	 * Call this after the activity layout containing texture_view is set, because it looks that
	 * view up; the other methods need the mFragMgr, mTextureView and mActionBar it assigns.
	 */
	public void Initialisation(MainActivity mainactivity)
	{
	    // Registering lets EventBus deliver posted app-update and current-machine events to the
	    // onEvent methods below.
	    EventBus.getDefault().register(this);
	    
	    //Chargement du panel SelMachine
	    mFragMgr = mainactivity.getFragmentManager();
		
	    //Thread de la remote
		mTextureView = (TextureView) mainactivity.findViewById(R.id.texture_view);
        // The listener ties the render thread to the surface: it starts the thread when the
        // surface appears and stops it when the surface is destroyed.
        mTextureView.setSurfaceTextureListener(new CanvasListener());
        mTextureView.setOpaque(false); //surface translucide
        mTextureView.setAlpha(0.7f); //surface transparente
       
        //Gestion de l'agrandissement écran pour TextureView (en mode fullscreen)
        mTextureView.setOnTouchListener(new View.OnTouchListener() 
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) 
            {
                // Only a finger lift acts; because onTouch always returns true, every other action
                // is consumed with no effect.
                switch (event.getAction())
                {
				case MotionEvent.ACTION_UP:        	
	            {
	            	// The guard stops a second tap from adding another selection fragment while
	            	// full-screen mode is already on.
	            	if(mbActif == false)
	            	{
	            		agrandirEcran();
	            	}
	            	break;
	            }
				}
                
                return true;
            }
        });
        
        //Action Bar
        mActionBar = mainactivity.getActionBar();
        mRes = mainactivity.getResources();
	}
	
	/**
	 * Info Thread
	 */
    private class CanvasListener implements TextureView.SurfaceTextureListener 
    {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) 
        {
            Log.d("CanvasListener", "onSurfaceTextureAvailable");
            // A new Thread object each time, because a Java thread cannot be started twice.
            mThread = new RenderThread();
            mThread.start();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) 
        {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) 
        {
            Log.d("CanvasListener", "onSurfaceTextureDestroyed");
            // Interrupt plus flag lets the loop end even while the thread is blocked in the pause
            // wait or in a frame sleep.
            if (mThread != null) 
                mThread.stopRendering();

            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) { // invoked by UI thread
        }
    }

    /**
     * Début thread
     */
    private class RenderThread extends Thread 
    {
        /**
         * Volatile because another thread clears it while this thread tests it at the start of
         * every frame.
         */
        private volatile boolean mRunning = true;
        protected BargraphCtrlEx 			mBargraphCtrl1;
        protected BargraphCtrlEx 			mBargraphCtrl2;
        protected BarycentreCtrl 			mBarycentreCtrl;
        /**
         * Stroke paint used only for the border rectangle; each scene sets it to COLOR_GRAY before
         * drawing with it.
         */
        protected Paint 					mPaint;
        /**
         * Reused for every border so no rectangle is allocated per frame.
         */
        protected RectF 					mFondRect;
        
        // Screens
        protected ChoixSeanceCtrl	 		mChoixSeanceCtrl;
        protected ScoreCtrl	 				mScoreCtrl;
        protected IdleCtrl 	 				mIdleCtrl;
        protected LoginCtrl 	 			mLoginCtrl;
        protected ModeInviteCtrl	 		mModeInviteCtrl; // mode invité
        protected NoMachineCtrl				mNoMachineCtrl;
        protected SettingsCtrl				mSettingsCtrl;
        protected DownloadProtocolCtrl		mDownloadProtocolCtrl;
        
        //Couleurs
        private static final int COLOR_GRAY 	= 0xFF888888;
        /**
         * ARGB opaque green despite the name; it is only the paint's starting colour in run.
         */
        private static final int COLOR_WHITE 	= 0xFF00FF00;
    	
        // Pause
        private Object mPauseLock = new Object();
        private boolean mPaused = false;
        private boolean mFinished = false;
        
        
        @Override
        public void run() 
        {
        	// These locals live across frames, so the sweep continues where it stopped, even after
        	// other scenes were drawn in between.
        	float fValueX = 0.0f;
        	boolean bSensPositif = true;
        	
            // Paint and controls are created on this thread before the first frame, so every draw
            // method finds them ready.
            mPaint = new Paint();
            mPaint.setColor(COLOR_WHITE);
            mPaint.setStyle(Paint.Style.STROKE);
            mFondRect = new RectF();
        	
            //Screen init
            mBarycentreCtrl 	= new BarycentreCtrl();
            mBargraphCtrl1 		= new BargraphCtrlEx(mTextureView);
            mBargraphCtrl2 		= new BargraphCtrlEx(mTextureView);
            mLoginCtrl 			= new LoginCtrl(mTextureView);
            mIdleCtrl 			= new IdleCtrl(mTextureView);
            mModeInviteCtrl 	= new ModeInviteCtrl(mTextureView);
            mNoMachineCtrl 		= new NoMachineCtrl(mTextureView);
            mChoixSeanceCtrl 	= new ChoixSeanceCtrl(mTextureView);
    		mScoreCtrl 			= new ScoreCtrl(mTextureView);
    		mSettingsCtrl 		= new SettingsCtrl(mTextureView);
    		mDownloadProtocolCtrl= new DownloadProtocolCtrl(mTextureView);
            
            // Either condition ends the loop; an interrupt that lands in a frame sleep is
            // swallowed there, so the cleared mRunning flag is what ends the loop in that case.
            while (mRunning && !Thread.interrupted()) 
            {
            	// Read once into a local so a concurrent change of mCurrentMachine cannot swap the
            	// machine between the null test and the status switch.
            	MachineItem currentMachine = mCurrentMachine;
            	if(currentMachine == null)
            	{
            		drawNoMachineScene();
            	}
            	else
            	{
            		// Each scene draws one frame and then sleeps, so the status is read again
            		// about every 100 ms, or every 15 ms in the two work states.
            		switch (currentMachine.GetStatusType()) // choix Panno (Huber360)
                	{
                		case MachineStateType_NoMachine : 
                				drawNoMachineScene(); 
                		break;
                		case MachineStateType_Idle : 
                				drawIdleScene(); 
                		break;
                		case MachineStateType_Login : 
                				drawLoginScene(); 
                		break;
                		case MachineStateType_ChoixSeance : 
                				drawChoixSeanceScene(); 
                		break;
                		case MachineStateType_SeanceExerciceCible : 
                		case MachineStateType_SeanceBilan : 
							{
	                			float fValueY = 0.0f;
	                			// x moves by 10 per frame and bounces between -400 and 400; from 0
	                			// it reaches 400 after 40 frames, then runs back to -400. y is
	                			// 200·sin(x·3.14/400) going up and the negated value going down,
	                			// so x = 200 gives about 200 going up and about -200 going down.
	                			if(bSensPositif)
	                			{
	                				fValueX += 10.0f;
	                				fValueY = (float) (200.0f * Math.sin(fValueX*3.14f/400.0f));
	                			}
	                			else
	                			{
	                				fValueX -= 10.0f;
	                				fValueY = -(float) (200.0f * Math.sin(fValueX*3.14f/400.0f));
	                			}
	                			
	                			// The bounds are tested after the step, and steps of 10 from 0
	                			// land exactly on ±400, so the direction flips on the frame that
	                			// reaches the bound.
	                			if(fValueX >= 400)
	                			{
	                				bSensPositif = false;
	                			}
	                			if(fValueX <= -400)
	                			{
	                				bSensPositif = true;
	                			}
	                					
                				drawTravailScene( fValueX, fValueY); 
	                		}
	                	break;
                		case MachineStateType_SeanceExerciceScore : 
                				drawScoreScene(); 
	                	break;
                		case MachineStateType_ModeInvite : 
                				drawModeInviteScene(); 
                		break;
                		case MachineStateType_Settings : 
	                			drawSettingsScene(); 
	                	break;
	                	
                		case MachineStateType_DownloadProtocol : 
                			drawDownloadProtocolScene(); 
	                	break;
	                	
                		// Other status values draw nothing and do not sleep before the pause
                		// check.
                		default :
                		break;
                	}
            	}
                
                // Pour la pause
                synchronized(mPauseLock) 
                {
                    // Checked only after a full frame, so one more frame may be drawn after
                    // onPause. While paused, the thread stays here until onResume sets mPaused
                    // false, even if mRunning is cleared, unless it is interrupted by
                    // stopRendering. The while loop covers spurious wakeups.
                    while (mPaused) 
                    {
                        try {mPauseLock.wait();} 
                        catch (InterruptedException e) { return; }
                    }
                }
            }
        }
        
        /**
         * Pause
         */
        public void onPause()
        {
            // Only raises the flag; the thread blocks itself when it next reaches the check in
            // run.
            synchronized(mPauseLock)
            {
                mPaused = true;
            }
        }
        
        public void onResume()
        {
            synchronized(mPauseLock)
            {
                mPaused = false;
                // The flag is cleared before notifyAll so the woken thread's wait loop exits
                // instead of waiting again.
                mPauseLock.notifyAll();
            }
        }
        
        public void stopRendering()
        {
        	// Interrupting first wakes a paused thread, whose wait then returns from run, or cuts
        	// a frame sleep short.
        	interrupt();
        	mRunning = false;
        }

        /**
         * Pattern shared by the static scenes: clear to black, let the control fill the whole view
         * from the origin, outline the view in gray, post the frame, then sleep.
         */
        public void drawNoMachineScene() 
        {
            // lockCanvas(null) takes the whole surface; the finally block pairs each lock with
            // unlockCanvasAndPost, so the surface is released even if drawing throws.
            Canvas canvas = mTextureView.lockCanvas(null);
            try {
                // Clear the background.
                canvas.drawColor(Color.BLACK);

                mNoMachineCtrl.DrawScene(canvas, new PointF(0.0f,0.0f), mTextureView.getWidth(),mTextureView.getHeight());
                
                //Fond
                mPaint.setColor(COLOR_GRAY);
                // Right and bottom are width-1 and height-1 so the one-pixel stroke stays inside
                // the view; an 800x480 view gives a rectangle from 0,0 to 799,479.
                mFondRect.set(0.0f, 0.0f, -1.0f+mTextureView.getWidth(), -1.0f+mTextureView.getHeight());
                canvas.drawRect(mFondRect, mPaint);
            }
            finally {
                mTextureView.unlockCanvasAndPost(canvas);
            }

            try {
				// The 100 ms sleep limits static scenes to about ten frames per second; an
				// interrupt during it is swallowed.
				sleep(100);
			} 
            catch (InterruptedException e) 
            {
			}
        }
        
        /**
         * Same one-frame pattern, using the idle control.
         */
        public void drawIdleScene() 
        {
            Canvas canvas = mTextureView.lockCanvas(null);
            try {
                // Clear the background.
                canvas.drawColor(Color.BLACK);

                mIdleCtrl.DrawScene(canvas, new PointF(0.0f,0.0f), mTextureView.getWidth(),mTextureView.getHeight());
                
                //Fond
                mPaint.setColor(COLOR_GRAY);
                mFondRect.set(0.0f, 0.0f, -1.0f+mTextureView.getWidth(), -1.0f+mTextureView.getHeight());
                canvas.drawRect(mFondRect, mPaint);
            }
            finally {
                mTextureView.unlockCanvasAndPost(canvas);
            }

            try {
				sleep(100);
			} 
            catch (InterruptedException e) 
            {
			}
        }
        
        /**
         * Same one-frame pattern, using the guest-mode control.
         */
        public void drawModeInviteScene() 
        {
            Canvas canvas = mTextureView.lockCanvas(null);
            try {
                // Clear the background.
                canvas.drawColor(Color.BLACK);

                mModeInviteCtrl.DrawScene(canvas, new PointF(0.0f,0.0f), mTextureView.getWidth(),mTextureView.getHeight());
                
                //Fond
                mPaint.setColor(COLOR_GRAY);
                mFondRect.set(0.0f, 0.0f, -1.0f+mTextureView.getWidth(), -1.0f+mTextureView.getHeight());
                canvas.drawRect(mFondRect, mPaint);
            }
            finally {
                mTextureView.unlockCanvasAndPost(canvas);
            }

            try {
				sleep(100);
			} 
            catch (InterruptedException e) 
            {
			}
        }
        
        /**
         * Same one-frame pattern, using the settings control.
         */
        public void drawSettingsScene() 
        {
            Canvas canvas = mTextureView.lockCanvas(null);
            try {
                // Clear the background.
                canvas.drawColor(Color.BLACK);

                mSettingsCtrl.DrawScene(canvas, new PointF(0.0f,0.0f), mTextureView.getWidth(),mTextureView.getHeight());
                
                //Fond
                mPaint.setColor(COLOR_GRAY);
                mFondRect.set(0.0f, 0.0f, -1.0f+mTextureView.getWidth(), -1.0f+mTextureView.getHeight());
                canvas.drawRect(mFondRect, mPaint);
            }
            finally {
                mTextureView.unlockCanvasAndPost(canvas);
            }

            try {
				sleep(100);
			} 
            catch (InterruptedException e) 
            {
			}
        }// fin drawSettingsScene
        
        /**
         * Same one-frame pattern, using the protocol-download control.
         */
        public void drawDownloadProtocolScene() 
        {
            Canvas canvas = mTextureView.lockCanvas(null);
            try {
                // Clear the background.
                canvas.drawColor(Color.BLACK);

                mDownloadProtocolCtrl.DrawScene(canvas, new PointF(0.0f,0.0f), mTextureView.getWidth(),mTextureView.getHeight());
                
                //Fond
                mPaint.setColor(COLOR_GRAY);
                mFondRect.set(0.0f, 0.0f, -1.0f+mTextureView.getWidth(), -1.0f+mTextureView.getHeight());
                canvas.drawRect(mFondRect, mPaint);
            }
            finally {
                mTextureView.unlockCanvasAndPost(canvas);
            }

            try {
				sleep(100);
			} 
            catch (InterruptedException e) 
            {
			}
        }// fin drawDownloadProtocolScene
        
        /**
         * Same one-frame pattern, using the login control.
         */
        public void drawLoginScene() 
        {
            Canvas canvas = mTextureView.lockCanvas(null);
            try {
                // Clear the background.
                canvas.drawColor(Color.BLACK);

                mLoginCtrl.DrawScene(canvas, new PointF(0.0f,0.0f), mTextureView.getWidth(),mTextureView.getHeight());
                
                //Fond
                mPaint.setColor(COLOR_GRAY);
                mFondRect.set(0.0f, 0.0f, -1.0f+mTextureView.getWidth(), -1.0f+mTextureView.getHeight());
                canvas.drawRect(mFondRect, mPaint);
            }
            finally {
                mTextureView.unlockCanvasAndPost(canvas);
            }

            try {
				sleep(100);
			} 
            catch (InterruptedException e) 
            {
			}
        }
        
        /**
         * Same one-frame pattern, using the session-choice control.
         */
        public void drawChoixSeanceScene() 
        {
            Canvas canvas = mTextureView.lockCanvas(null);
            try {
 
                // Clear the background.
                canvas.drawColor(Color.BLACK);

                mChoixSeanceCtrl.DrawScene(canvas, new PointF(0.0f,0.0f), mTextureView.getWidth(),mTextureView.getHeight());
                
                //Fond
                mPaint.setColor(COLOR_GRAY);
                mFondRect.set(0.0f, 0.0f, -1.0f+mTextureView.getWidth(), -1.0f+mTextureView.getHeight());
                canvas.drawRect(mFondRect, mPaint);
            }
            finally {
                mTextureView.unlockCanvasAndPost(canvas);
            }

            try {
				sleep(100);
			} 
            catch (InterruptedException e) 
            {
			}
        }
        
        /**
         * Same one-frame pattern, using the score control.
         */
        public void drawScoreScene() 
        {
            Canvas canvas = mTextureView.lockCanvas(null);
            try {
 
                // Clear the background.
                canvas.drawColor(Color.BLACK);

                mScoreCtrl.DrawScene(canvas, new PointF(0.0f,0.0f), mTextureView.getWidth(),mTextureView.getHeight());

                
                //Fond
                mPaint.setColor(COLOR_GRAY);
                mFondRect.set(0.0f, 0.0f, -1.0f+mTextureView.getWidth(), -1.0f+mTextureView.getHeight());
                canvas.drawRect(mFondRect, mPaint);

            }
            finally {
                mTextureView.unlockCanvasAndPost(canvas);
            }

            try {
				sleep(100);
			} 
            catch (InterruptedException e) 
            {
			}
        }
        
        /**
         * Animation
         */
        public void drawTravailScene(float xpos, float ypos) 
        {
            // Unlike the static scenes, each frame pushes the latest shared handle, reference and
            // barycentre values into the controls before drawing them.
            Canvas canvas = mTextureView.lockCanvas(null);
            try {
 
                // Clear the background.
                canvas.drawColor(Color.BLACK);

                //Bargraph Left 
                mBargraphCtrl1.setValuesBargraph((float)mlfValueHandle1, mLeftRef, mPrecision);
                // Three columns: the left bargraph in the first quarter, the barycentre in the
                // middle half and the right bargraph in the last quarter; an 800-pixel view gives
                // 0-200, 200-600 and 600-800.
                mBargraphCtrl1.DrawScene(canvas, new PointF(0.0f,0.0f), mTextureView.getWidth()/4,mTextureView.getHeight());
                
                //Barycentre au milieu
                mBarycentreCtrl.SetBarycentre((float)mBarycentrePoint.mX,(float)mBarycentrePoint.mY); // changement Barycentre
                // getWidth()*1/4 is integer arithmetic done before conversion to float, so an
                // 801-pixel view still starts the middle column at 200.
                mBarycentreCtrl.DrawScene(canvas, new PointF(mTextureView.getWidth()*1/4,0.0f), mTextureView.getWidth()/2,mTextureView.getHeight());
             
                //Bargraph Right
                mBargraphCtrl2.setValuesBargraph((float) mlfValueHandle2, mRightRef, mPrecision);
                // The right column is also W/4 wide, so a width not divisible by 4 leaves a gap at
                // the right edge: 801 pixels gives 600 to 800, one pixel short.
                mBargraphCtrl2.DrawScene(canvas, new PointF(mTextureView.getWidth()*3/4,0.0f), mTextureView.getWidth()/4, mTextureView.getHeight());
                
    
                //Fond
                mPaint.setColor(COLOR_GRAY);
                mFondRect.set(0.0f, 0.0f, -1.0f+mTextureView.getWidth(), -1.0f+mTextureView.getHeight());
                // The border is drawn last so it lies on top of the three columns.
                canvas.drawRect(mFondRect, mPaint);
                
            }
            finally {
                mTextureView.unlockCanvasAndPost(canvas);
            }

            try {
				// The shorter 15 ms sleep refreshes the live sensor values faster, at most about
				// 66 frames per second.
				sleep(15);
			} 
            catch (InterruptedException e) 
            {
			}
        }       
    } // Fin RenderThread 
    
    /**
     * Flips the view between visible and invisible and keeps mbTextureViewActive in step with it.
     */
    public void showHideTextureView()
    {
    	if(mbTextureViewActive)
    	{
    		mTextureView.setVisibility(View.INVISIBLE);
    		mbTextureViewActive = false;
    	}
    	else
    	{
    		mTextureView.setVisibility(View.VISIBLE);
    		mbTextureViewActive = true;
    	}
    }
       
    /**
     * Only clears the run flag and does not interrupt: the thread finishes its current frame and
     * sleep before leaving, and a paused thread keeps waiting until resumed.
     */
    public void stopMgr()
    {
		if(mThread != null)
		{
			mThread.mRunning = false;
		}
    }

    /**
     * Called by agrandirEcran and available to the activity lifecycle; does nothing before the
     * surface has created a thread.
     */
    public void onPause()
    {
    	if(mThread != null)
    	{
    		mThread.onPause();
    	}
    }
    
    public void onResume()
    {
    	if(mThread != null)
    	{
    		mThread.onResume();
    	}
    }// onResume
    
    /**
     * EventBus calls this for app-update events; each branch casts to the subclass its type value
     * stands for, so a type that does not match the class throws ClassCastException.
     */
    public void onEvent(EventAppUpdate evt )
    {
		switch( evt.mEvtType )
		{
			case EventAppUpdateType_Machine:
            {
            	EventAppUpdateMachine evtCpy = (EventAppUpdateMachine)evt;
            	// Acts only in full-screen mode and only for the machine on show; the identity
            	// check ignores updates from other machines.
            	if(mbActif)
            	{
            		if(evtCpy.mMachineItem == mCurrentMachine)
            		{
            			// The old panel is removed before agrandirEcran runs again on the machine,
            			// so it does not stay in the container.
            			EffacerPanelRemote(); // enlève old
            			mCurrentMachine.agrandirEcran(RemoteMgr.this); // installe panel du machine item
            		}
            	}
            	break;
            }
			
            case EventAppUpdateType_SensorHandle:
            {
            	EventAppUpdateSensorHandle cpyEvt = (EventAppUpdateSensorHandle)evt;
            	// Plain fields that the render thread reads on its next work frame.
            	mlfValueHandle1 		= cpyEvt.mlfValueHandle1;
            	mlfValueHandle2 		= cpyEvt.mlfValueHandle2;
            	break;

            }
            case EventAppUpdateType_SensorBoard:
            {
            	EventAppUpdateSensorBoard cpyEvt = (EventAppUpdateSensorBoard)evt;
            	mBarycentrePoint.set(cpyEvt.mlfValueBarycentreX, cpyEvt.mlfValueBarycentreY);
            	break;
            }
            
            case EventAppUpdateType_HandleTargetsParam:
            {
            	EventAppUpdateHandleTargetsParam evtCpy = (EventAppUpdateHandleTargetsParam)evt;
            	// Example: ratio 50, left strength -40, right strength 30 and target size 40 give
            	// mLeftRef 20, mRightRef 15 and mPrecision 0.4; abs keeps both references
            	// non-negative whatever the sign of the strength.
            	float fStrengthRatio = evtCpy.mStrengthRatio / 100.0f;
            	mPrecision		 	 = evtCpy.mTargetSize/100.0f;
            	mLeftRef 			 = (float)Math.abs(evtCpy.mlfLeftStrength*fStrengthRatio);
            	mRightRef 			 = (float)Math.abs(evtCpy.mlfRightStrength*fStrengthRatio);
            	
            	break;
            }
            
            case EventAppUpdateType_ResetSensors:
            {
            	// Returns the handles and barycentre to zero, so the next work frame draws empty
            	// bargraphs and a centred point.
            	mlfValueHandle1 		= 0.0;
            	mlfValueHandle2 		= 0.0;
            	mBarycentrePoint.set(0.0,0.0);
            	break;
            }
            
            default:
            	break;
		}
    }
    
    /**
     * Handles a change of selected machine; a null machine means the selection was cleared.
     */
    public void onEvent(EventAppUpdateCurrentMachine evt )
    {
    	if(evt.mMachineItem == null)
		{
			// Full-screen mode is left first because its panels belong to the machine being
			// removed.
			if(mbActif)
				reduireEcran();
			mCurrentMachine = null;
		}
		else
		{
			if(mbActif) // Il change de machine alors qu'une autre est affichée
			{
				// Only a panel that was actually created is removed before the new machine takes
				// over.
				if(mPanelremote != null) // Il a déjà aiguillé vers une autre machine avant
				{
					EffacerPanelRemote();
				}
				// Assigned before agrandirEcran so that mCurrentMachine already refers to the new
				// machine during that call.
				mCurrentMachine = evt.mMachineItem;
				mCurrentMachine.agrandirEcran( RemoteMgr.this );
			}
			
			// Outside full-screen mode only the reference changes, and the render thread picks it
			// up on its next frame.
			mCurrentMachine = evt.mMachineItem;
		}
    }

    public void agrandirEcran()
    {
    	// Does nothing without a current machine. Otherwise it shows the selection panel, hides
    	// the action bar and the TextureView, and pauses rendering so no frames are drawn to a
    	// hidden view.
    	if(mCurrentMachine != null)
    	{
    		AfficherPanelSelMachine();
    		mbActif = true;
    		mActionBar.hide();
    		mTextureView.setVisibility(View.INVISIBLE);// effacement texture view
    		onPause();
    	}
    }
    
    /**
     * Retour en mode normal
     */
    public void reduireEcran()
    {
    	// Both panels are removed before the flag, action bar and view are restored; onResume then
    	// wakes the paused render thread.
    	EffacerPanelRemote();
    	EffacerPanelSelMachine();
    	
		mbActif = false;
		mActionBar.show();
		mTextureView.setVisibility(View.VISIBLE);// affichage texture view
		onResume();
    }
    
    public void AfficherPanelSelMachine()
    {
	    // A new fragment on every call; its reference is kept so EffacerPanelSelMachine removes
	    // the same instance.
	    mSelMachinefragment = new SelectionMachineFragment();
		FragmentTransaction ft = mFragMgr.beginTransaction();
		ft.setCustomAnimations(R.animator.animation_panel_control_seance_exercice_enter, R.animator.animation_panel_control_seance_exercice_exit );
		ft.add(R.id.fragmentSelectionMachine, mSelMachinefragment);
		// commit schedules the transaction on the main thread, so the fragment appears shortly
		// after this returns, not during the call.
		ft.commit();
    }
    
    public void EffacerPanelSelMachine()
    {
    	FragmentTransaction ft = mFragMgr.beginTransaction();
		ft.setCustomAnimations(R.animator.animation_panel_control_seance_exercice_enter, R.animator.animation_panel_control_seance_exercice_exit );
		// Within this class, this is reached only while mbActif is true, and agrandirEcran sets
		// mbActif just after creating this fragment, so the reference is set.
		ft.remove(mSelMachinefragment);
		ft.commit();
    }
    
    public void AfficherPanelRemote(MachineStdState machineState)
    {
	    // Builds the fragment from the given machine state and adds it to the remote-panel
	    // container; the reference is kept for EffacerPanelRemote.
	    mPanelremote = MachineStateFragment.newInstance(machineState);
		FragmentTransaction ft = mFragMgr.beginTransaction();
		ft.setCustomAnimations(R.animator.animation_panel_bilan_wizard_enter, R.animator.animation_panel_bilan_wizard_exit );
		ft.add(R.id.fragment_panelRemote, mPanelremote);
		ft.commit();

    }
    
    public void EffacerPanelRemote()
    {
    	// No remote panel has been created yet, so there is nothing to remove.
    	if(mPanelremote == null)
    		return;
    	FragmentTransaction ft = mFragMgr.beginTransaction();
		ft.setCustomAnimations(R.animator.animation_panel_bilan_wizard_enter, R.animator.animation_panel_bilan_wizard_exit );
		ft.remove(mPanelremote);
		ft.commit();
    }
}
