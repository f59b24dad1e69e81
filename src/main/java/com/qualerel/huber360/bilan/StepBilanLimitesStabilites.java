/*
 * Runs one assessment step that measures stability limits in eight directions, as a state machine
 * of idle, preparation, instruction, acquisition and score screens. The host calls setMachine and
 * setBilan, then initialisation, Draw and ProcessEvent. Each state's Draw replaces the container's
 * contents, and its ProcessEvt switches state through changeState, which redraws. Requests go out
 * on the machine's local event bus, and a state changes only when the matching update comes back
 * through ProcessEvent. The states share the shuffled direction order, the current direction
 * position and the eight-value limit array, which acquisition fills and the score screen displays.
 */
package com.qualerel.huber360.bilan;

import static com.qualerel.huber360.communication.EventMachineComRequest.EventMachineComRequestType.*;
import static com.qualerel.huber360.communication.EventMachineComUpdate.EventMachineComUpdateType.*;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualerel.huber360.Huber360Application;
import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventMachineComRequest;
import com.qualerel.huber360.communication.EventMachineComRequestSendBilanLimitesStabilitesConsignes;
import com.qualerel.huber360.communication.EventMachineComUpdate;
import com.qualerel.huber360.communication.EventMachineComUpdateBilanLimiteStabiliteCursor;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineSensorBoard;
import com.qualerel.huber360.db.BilanDataSource;
import com.qualerel.huber360.remote.BarycentreView;
import com.qualerel.huber360.srv.MachineItem;
import com.qualerel.huber360.srv.SeanceBilanState;
import com.qualerel.huber360.util.Vector2D;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

public class StepBilanLimitesStabilites implements StepBilanStd {
	/**
	 * Each state inflates its own screen, reacts to incoming updates, and in sendCheckUpStepStart
	 * re-posts the request that leads back to itself when the step is started again.
	 */
	protected interface StateStdBilanLimitesStabilites {
		public void Draw(Context context, ViewGroup container);
		public void ProcessEvt(EventMachineComUpdate evt);
		public void sendCheckUpStepStart();
	}
	
	/**
	 * Single instances: changeState compares by identity against these fields to decide whether
	 * swiping is allowed.
	 */
	StatePreparationBilanLimitesStabilites mStatePreparation = new StatePreparationBilanLimitesStabilites();
	StateConsigneBilanLimitesStabilites mStateConsigne = new StateConsigneBilanLimitesStabilites();
	StateAcquisitionBilanLimitesStabilites mStateAcquisition = new StateAcquisitionBilanLimitesStabilites();
	StateScoreBilanLimitesStabilites mStateScore = new StateScoreBilanLimitesStabilites();
	StateIdleBilanLimitesStabilites mIdleState = new StateIdleBilanLimitesStabilites();
	
	
	/**
	 * Length of one direction's acquisition; the timer ticks once per second, so ten ticks are
	 * shown.
	 */
	private static final int NB_MS_TIMER_ACQUISITION = 10000;
	/**
	 * Directions are 45 degrees apart, so direction number i is at i × 45 degrees (0 to 315).
	 */
	private static final int NB_POINTS_LIMITE_STABILITE = 8;
	/**
	 * Position in mListIndex, not a direction number; it runs from 0 to 7, and reaching 8 ends the
	 * measurement.
	 */
	private int mCurrentIndexDirection = 0; // indice 
	/**
	 * Indexed by direction number, not by acquisition order; cleared to 0 each time the
	 * preparation screen is drawn.
	 */
	private int[] mArrayLimite = new int[NB_POINTS_LIMITE_STABILITE]; // liste des limites de stabilité 
	/**
	 * A shuffled permutation of 0..7 that gives the order in which directions are tested.
	 */
	private ArrayList<Integer>	mListIndex = new ArrayList<Integer>(); // liste randomisée des indices 
	
	
	/**
	 * Starts idle; initialisation then asks the machine for the preparation update.
	 */
	StateStdBilanLimitesStabilites mCurrentState = mIdleState;
	
	//----------------------------------------------------
	protected class StateIdleBilanLimitesStabilites implements StateStdBilanLimitesStabilites {
		@Override public void Draw(Context context, ViewGroup container) 
		{
			ViewGroup newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bilan_romberg_idle_layout, container, false);
			container.removeAllViews();
		    container.addView(newView, 0);
		}

		@Override public void ProcessEvt(EventMachineComUpdate evt) 
		{
			// Only the preparation update leaves idle; all other updates are ignored here.
			if (evt.mEvtType == EventMachineComUpdateType_BilanLimitesStabilitesPreparation)
			{
				changeState(mStatePreparation);
			}
		}

		@Override public void sendCheckUpStepStart() 
		{
			mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType_BilanLimitesStabilitesPreparation)); 
		}

	}
	
	//----------------------------------------------------
	protected class StatePreparationBilanLimitesStabilites implements StateStdBilanLimitesStabilites {
		@Override public void Draw(Context context, ViewGroup container) {
			ViewGroup newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bilan_limites_stabilites_preparation_layout, container, false);
			
			// randomize 
			mListIndex.clear();
			for (int i = 0 ; i < NB_POINTS_LIMITE_STABILITE ; i ++ )
			{
				mListIndex.add(new Integer(i));
				mArrayLimite[i] = 0;
			}
			
			Collections.shuffle(mListIndex);
			
			// go
			ImageButton imageButton = (ImageButton) newView.findViewById(R.id.playButton);
			imageButton.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
					  // Each run restarts from the first shuffled direction.
					  mCurrentIndexDirection = 0;
					  // request the instructions for the first direction (angle in degrees)
					  final long lSensorAngle =  (long)(mListIndex.get(mCurrentIndexDirection) * Math.PI / 4.0 * (180.0 / Math.PI));
					  mLocalBus.post(new EventMachineComRequestSendBilanLimitesStabilitesConsignes(lSensorAngle)); 

				  }
				});

		    container.removeAllViews();
		    container.addView(newView, 0);			
		}

		@Override
		public void ProcessEvt(EventMachineComUpdate evt) {
			// The click only sends the request; the screen switches to instructions when the
			// machine answers with this update.
			if (evt.mEvtType == EventMachineComUpdateType_BilanLimitesStabilitesConsignes)
			{
				changeState(mStateConsigne);
			}				
		}

		@Override public void sendCheckUpStepStart() 
		{
			mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType_BilanLimitesStabilitesPreparation)); 
		}
	}
	
	//----------------------------------------------------
	protected class StateConsigneBilanLimitesStabilites implements StateStdBilanLimitesStabilites {
		@Override public void Draw(Context context, ViewGroup container) {

			ViewGroup newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bilan_limites_stabilites_consigne_layout, container, false);			

			ImageButton imageButton = (ImageButton) newView.findViewById(R.id.playButton);
			imageButton.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
					  // Starts the sensor stream first, then asks for acquisition; the acquisition
					  // screen appears only when the acquisition update returns.
					  mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType_SendStartSensor));
					  mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType_BilanLimitesStabilitesAcquisition));
				  }
				});
			
			ImageButton stopButton = (ImageButton) newView.findViewById(R.id.stopButton);
			stopButton.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
					  // saute a prepare 
					  mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType_BilanLimitesStabilitesPreparation));
				  }
				});
			
		    container.removeAllViews();
		    container.addView(newView, 0);
		}
		
		@Override
		public void ProcessEvt(EventMachineComUpdate evt) {
			if (evt.mEvtType == EventMachineComUpdateType_BilanLimitesStabilitesAcquisition)
			{
				changeState(mStateAcquisition);
			}else if (evt.mEvtType == EventMachineComUpdateType_BilanLimitesStabilitesPreparation){
				changeState(mStatePreparation);
			} 
		}

		@Override public void sendCheckUpStepStart() 
		{
			// request the instructions for the current direction (angle in degrees)
			final long lSensorAngle =  (long)(mListIndex.get(mCurrentIndexDirection) * Math.PI / 4.0 * (180.0 / Math.PI));
			mLocalBus.post(new EventMachineComRequestSendBilanLimitesStabilitesConsignes(lSensorAngle)); 
		}
	}
	

	//----------------------------------------------------
	protected class StateAcquisitionBilanLimitesStabilites implements StateStdBilanLimitesStabilites {

		BarycentreView		 mBarycentreView;
		TextView	  		   mTempsTextView;
		/**
		 * Stops a second timer from starting when Draw runs again during the same direction.
		 */
		boolean	   				mbTimerRunning = false;
		private Vector2D mCurrentVector = new Vector2D();
		/**
		 * Current direction in radians; readings are rotated by its negative so that this
		 * direction lies along +X.
		 */
		private double   	  mlfangleCursor = 0.0; // sens contraire aux aiguilles d'une montre = rotation de -alfAngleCursor
		/**
		 * Cursor distance along the rotated X axis; it starts at 50, only grows, and is capped at
		 * 350.
		 */
		private double    mlfPosCursor = 0.0;
		/**
		 * True when the previous reading was at or behind the cursor; the cursor moves forward
		 * only while this holds.
		 */
		private boolean mbLastTimeInside = false;
		
		@Override public void Draw(Context context, ViewGroup container) {
			ViewGroup newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bilan_limites_stabilites_acquisition_layout, container, false);
			
			// Example: direction 2 gives π/2, which the label shows as 90 degrees.
			mlfangleCursor = Math.PI * mListIndex.get(mCurrentIndexDirection) / 4.0;
			// update sens 
			TextView directionTextView = (TextView) newView.findViewById(R.id.direction);
			directionTextView.setText(String.format(context.getString(R.string.remote_limites_acquisition),(long)(mlfangleCursor * (180.0 / Math.PI)))); 
			
			// update timer
			mTempsTextView = (TextView) newView.findViewById(R.id.consignes);
			mBarycentreView = (BarycentreView) newView.findViewById(R.id.barycentreView);
			mBarycentreView.mbDrawCursor = true;
			
			container.removeAllViews();
		    container.addView(newView, 0);	
		    
		    // The cursor and inside flag are reset only when a new timer starts, so redraws keep
		    // the current progress.
		    if (mbTimerRunning == false)
		    {
				mlfPosCursor = 50.0;
				mbLastTimeInside = false;
		    	mTimer =  new CountDownTimer(NB_MS_TIMER_ACQUISITION, 1000) {
				     public void onTick(long millisUntilFinished) {
				    	 // Shows remaining whole seconds, e.g. 9999 ms left displays 9.
				    	 mTempsTextView.setText(Huber360Application.getContext().getString(R.string.remote_bilan_acquisition_en_cours) + " " + millisUntilFinished / 1000);
				     }
				     public void onFinish() {
				    	 mTempsTextView.setText("done!");
				    	 // Clearing the flag lets the next direction's Draw create a new timer.
				    	 mbTimerRunning = false;
				    	 // envoyer stop sensor 
				    	 mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType_SendStopSensor));
				    	 
				    	 // mise a jour index 
				    	 mCurrentIndexDirection++;				    	 
				    	 if (mCurrentIndexDirection == NB_POINTS_LIMITE_STABILITE)
				    	 {
				    		 // fin 
				    		 // sauvegarder le score 
				    		BilanDataSource datasource = new BilanDataSource(mMachineItem.mContext);
				    		mMachineItem.mCurrentBilan.setStepMask(8);
				    		// Stores the array as filled by cursor updates, in direction order.
				    		mMachineItem.mCurrentBilan.setStabilityLimit(mArrayLimite);
				    		datasource.saveBilan(mMachineItem.mCurrentBilan);

				    		// gerer la vue 
					    	mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType_BilanLimitesStabilitesScore));
				    	}else
				    	{
				    		// request the instructions for the next direction (angle in degrees)
							final long lSensorAngle =  (long)(mListIndex.get(mCurrentIndexDirection) * Math.PI / 4.0 * (180.0 / Math.PI));
							// The instruction update this triggers moves acquisition back to the
							// instruction screen, so every direction passes through it.
							mLocalBus.post(new EventMachineComRequestSendBilanLimitesStabilitesConsignes(lSensorAngle)); 				    		 
				    	}

				     }
				  };	    	
			      mTimer.start();
			      mbTimerRunning = true;		    	
		    }
		}
		
		@Override public void ProcessEvt(EventMachineComUpdate evt) 
		{
			switch(evt.mEvtType){
				case EventMachineComUpdateType_SensorBoard:
					{
						EventMachineComUpdateMachineSensorBoard evtCpy = (EventMachineComUpdateMachineSensorBoard)evt;	
						// Rotation brings the target direction onto X; the shifted X is then
						// compared with the cursor.
						mCurrentVector.set(evtCpy.mlfValueBarycentreX,evtCpy.mlfValueBarycentreY);
						mCurrentVector.rotateBy(-mlfangleCursor); // rotaiton vers l'axe X 
						mCurrentVector.mX += 19.0; 
						// Example with the cursor at 50: X=40 marks inside; a next reading of X=80
						// with |Y|=20 moves the cursor to 80; X=400 caps it at 350; |Y|=60 clears
						// the flag, and the cursor stays put until a reading falls back to or
						// behind it.
						if (mCurrentVector.mX <= mlfPosCursor)
						{
							mbLastTimeInside = true;
						} // on compare le X
						else 
						if (Math.abs(mCurrentVector.mY) <= 55.0 && mCurrentVector.mX > mlfPosCursor && mbLastTimeInside == true)
						{
							mlfPosCursor = mCurrentVector.mX;
							if (mlfPosCursor > 350.0)
							{
								mlfPosCursor = 350.0;								
							}
						}else
						{
							// je suis sorti 
							mbLastTimeInside = false; // on deplace pas  
						}
						
						// The view is null until the first Draw of this state, while readings can
						// already arrive.
						if (mBarycentreView != null)
						{						
							// The raw barycentre is drawn, while the cursor is drawn from its
							// rotated distance and angle.
							mBarycentreView.SetBarycentre((float)evtCpy.mlfValueBarycentreX,(float)evtCpy.mlfValueBarycentreY);
							mBarycentreView.SetCursor(mlfPosCursor,mlfangleCursor); 
						}
						break;
					}
				case EventMachineComUpdateType_BilanLimitesStabilitesConsignes:
					// Arrives after onFinish requests the next direction's instructions.
					changeState(mStateConsigne);
					break;
				case EventMachineComUpdateType_BilanLimitesStabilitesCursor:
				{
					EventMachineComUpdateBilanLimiteStabiliteCursor evtCpy = (EventMachineComUpdateBilanLimiteStabiliteCursor)evt; 
					// The value from the machine's cursor update, not the locally tracked cursor,
					// is stored under the direction number, so results stay in angle order despite
					// the shuffle.
					mArrayLimite[mListIndex.get(mCurrentIndexDirection)] = evtCpy.mValue;
				}
					break;
				case EventMachineComUpdateType_BilanLimitesStabilitesScore:
					changeState(mStateScore);
					
					break;
			}
		}
		@Override public void sendCheckUpStepStart() 
		{
			 mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType_BilanLimitesStabilitesAcquisition)); 
		}
	}
	
	/**
	 * Shared between the acquisition state and garbage, which cancels it.
	 */
	private CountDownTimer mTimer;
	
	//----------------------------------------------------
	protected class StateScoreBilanLimitesStabilites implements StateStdBilanLimitesStabilites {

		@Override public void Draw(Context context, ViewGroup container) {

			ViewGroup newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bilan_limites_stabilites_score_layout, container, false);			
			
			ImageButton imageButton = (ImageButton) newView.findViewById(R.id.playButton);
			imageButton.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
					  // go to new preparation
					  mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType_BilanLimitesStabilitesPreparation));
				  }
				});

			// update the limite stabilire view 
			LimiteStabiliteView limiteStabiliteView = (LimiteStabiliteView) newView.findViewById(R.id.limiteStabiliteView);
			// The view computes the area from the array; the area is read from its field after
			// setArray.
			limiteStabiliteView.setArray(mArrayLimite);
			
			TextView textArea = (TextView) newView.findViewById(R.id.textArea);
			// Formatted with two decimals using the default locale.
			textArea.setText(String.format(" %.2f mm²",limiteStabiliteView.mlfArea)); 
			
			container.removeAllViews();
		    container.addView(newView, 0);
		}
		
		@Override
		public void ProcessEvt(EventMachineComUpdate evt) {
			if (evt.mEvtType == EventMachineComUpdateType_BilanLimitesStabilitesPreparation)
			{
				changeState(mStatePreparation);
			}				
		}

		@Override public void sendCheckUpStepStart() 
		{
			 // Re-posting the score request keeps the step on the score screen when it starts
			 // again.
			 mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType_BilanLimitesStabilitesScore)); 
		}
	}
		
	//----------------------------------------------------
	//----------------------------------------------------
	//----------------------------------------------------
	
	public StepBilanLimitesStabilites() 
	{
	}

	@Override public void initialisation() 
	{
		// Re-sends the current state's request; the state changes only when the reply arrives.
		mCurrentState.sendCheckUpStepStart();
	}
	
	@Override public void garbage() 
	{
		if (mTimer != null )
		{
		   mTimer.cancel();
		   // Clearing the flag lets a later acquisition Draw start a fresh timer.
		   mStateAcquisition.mbTimerRunning = false;
		}
	}

	private MachineItem mMachineItem;
	private EventBus mLocalBus;
	private Context mContext;
	private ViewGroup mContainer;
	@Override
	public void setMachine(MachineItem item) 
	{
		mMachineItem = item;
		// Must be called before any state posts a request, since every request goes through this
		// bus.
		mLocalBus = mMachineItem.mLocalBus;
	}

	@Override
	public void setBilan(SeanceBilanState state) 
	{
		mBilanState = state;
	}

	private SeanceBilanState mBilanState;
	
	@Override
	public void Draw(Context context, ViewGroup container) {
		// Context and container are stored after drawing; changeState redraws with them, so Draw
		// must be called once before the first transition.
		mCurrentState.Draw(context,container);
		mContext = context;
		mContainer = container;
	}

	@Override
	public void ProcessEvent(EventMachineComUpdate evt) {
		// Forward 
		mCurrentState.ProcessEvt(evt);
	}	

	
	public void changeState(StateStdBilanLimitesStabilites newState)
	{
		
	
		// Swiping is allowed on the idle, preparation and score screens and turned off during
		// instructions and acquisition.
		if (newState == mIdleState || newState == mStatePreparation  || newState == mStateScore )
		{
			mBilanState.setSwipeable(true);
		}else
		{
			mBilanState.setSwipeable(false);
		}
		
		
		// The state is set before redrawing so that Draw renders the new state's screen.
		mCurrentState = newState;
		Draw(mContext,mContainer);
	}	
	
}
