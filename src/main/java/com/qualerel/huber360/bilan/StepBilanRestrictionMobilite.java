/*
 * Runs one assessment step that measures pain in eight directions, one direction at a time, as a
 * state machine driven by a machine bus. Each state draws its own layout into the shared container
 * and posts requests on the machine's local bus. Updates coming back through ProcessEvent go to
 * the current state, which usually answers by calling changeState, and changeState redraws the
 * screen. setMachine, setBilan and Draw must all run before any transition, because states use the
 * bus, the bilan state and the stored container. The shuffled direction order, the current
 * position in it and the result array are shared by all states.
 */
package com.qualerel.huber360.bilan;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventMachineComRequest;
import com.qualerel.huber360.communication.EventMachineComRequest.EventMachineComRequestType;
import com.qualerel.huber360.communication.EventMachineComRequestSendBilanRestrictionMobiliteConsignes;
import com.qualerel.huber360.communication.EventMachineComUpdate;
import com.qualerel.huber360.communication.EventMachineComUpdate.EventMachineComUpdateType;
import com.qualerel.huber360.communication.EventMachineComUpdateBilanrestrictionMobilitePainBoard;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineSensorBoard;
import com.qualerel.huber360.db.BilanDataSource;
import com.qualerel.huber360.db.BoardTargetStaticInfos;
import com.qualerel.huber360.remote.BarycentreView;
import com.qualerel.huber360.srv.MachineItem;
import com.qualerel.huber360.srv.SeanceBilanState;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

public class StepBilanRestrictionMobilite implements StepBilanStd {
	/**
	 * Wait time before moving on by itself: 20 s, with ticks every second that do nothing.
	 */
	private static final int NB_MS_TIMER_TIMEOUT = 20000;
	/**
	 * Directions are 45 degrees apart, since the angle formula multiplies an index in 0..7 by 45.
	 */
	private static final int NB_DIRECTIONS = 8;
	/**
	 * Each state object is created once and reused; changeState compares states by identity to
	 * decide swipeability.
	 */
	StateIdleBilanRestrictionMobilite mStateIdle = new StateIdleBilanRestrictionMobilite();
	StatePreparationBilanRestrictionMobilite mStatePreparation = new StatePreparationBilanRestrictionMobilite();
	StateConsignesBilanRestrictionMobilite mStateConsignes = new StateConsignesBilanRestrictionMobilite();
	StateAcquisitionBilanRestrictionMobilite mStateAcquisition = new StateAcquisitionBilanRestrictionMobilite();
	StateWaitBilanRestrictionMobilite mStateWait = new StateWaitBilanRestrictionMobilite();
	StateScoreBilanRestrictionMobilite mStateScore = new StateScoreBilanRestrictionMobilite();
	
    private CountDownTimer mTimer;
    
    StateStdBilanRestrictionMobilite mCurrentState = mStateIdle;
    private Context mContext;
    private ViewGroup mContainer;
	private MachineItem mMachineItem;
	private EventBus mLocalBus;
  	private SeanceBilanState mBilanState;
	
	/**
	 * Position in mListIndex, not a direction itself; it reaches NB_DIRECTIONS once every
	 * direction has a value.
	 */
	private int mCurrentIndexDirection = 0;

	/**
	 * Pain values indexed by direction (0..7), not by the order asked, so results keep their
	 * direction whatever the shuffle.
	 */
	private int[] mArray = new int[NB_DIRECTIONS];

	/**
	 * Random order in which the directions are asked, rebuilt each time the preparation screen is
	 * drawn.
	 */
	private ArrayList<Integer> mListIndex = new ArrayList<Integer>();

	@Override
	public void initialisation() {
		// Only Idle, Preparation and Score post anything here, so entering the step asks the
		// machine to resume at preparation or at the score.
		mCurrentState.sendCheckUpStepStart();
	}

	@Override
	public void garbage() {
		// Stops a pending wait so its onFinish cannot post the next direction after the step is
		// gone.
		if (mTimer != null) mTimer.cancel();
	}

	@Override
	public void setMachine(MachineItem machineItem) {
		mMachineItem = machineItem;
		// Every state posts on this bus, so this must run before initialisation or any button
		// click.
		mLocalBus = mMachineItem.mLocalBus;
	}
	
	@Override
	public void setBilan(SeanceBilanState seanceBilan) {
		mBilanState = seanceBilan;
	}
	
    @Override
	public void Draw(Context context, ViewGroup container) {
		mCurrentState.Draw(context, container);
        mContext = context;
        mContainer = container;
    }
    
    @Override
	public void ProcessEvent(EventMachineComUpdate evt) {
		mCurrentState.ProcessEvt(evt);
    }
   
    /**
     * Swiping away is allowed only outside an active measurement (idle, preparation, score), so
     * the user cannot leave mid-sequence.
     */
    public void changeState(StateStdBilanRestrictionMobilite state) {
    	// Ajustement de swipe
    	if ((state == mStateIdle) || (state == mStatePreparation) || (state == mStateScore)) {
    		mBilanState.setSwipeable(true);
    	} else {
        	mBilanState.setSwipeable(false);   		
    	}
     	
    	mCurrentState = state;
    	// Redraws with the context and container stored by the last Draw call; before the first
    	// Draw both are null.
    	Draw(mContext, mContainer);
    }
    
	protected interface StateStdBilanRestrictionMobilite {
		void Draw(Context context, ViewGroup container);
		void ProcessEvt(EventMachineComUpdate evt);
		void sendCheckUpStepStart();
	}

	protected class StateIdleBilanRestrictionMobilite implements
			StateStdBilanRestrictionMobilite {
		@Override
		public void Draw(Context context, ViewGroup container) {
			ViewGroup newView = (ViewGroup) LayoutInflater.from(context)
					.inflate(R.layout.bilan_idle_layout,
							container, false);
			container.removeAllViews();
			container.addView(newView, 0);
		}

		@Override
		public void ProcessEvt(EventMachineComUpdate evt) {
			if (evt.mEvtType == EventMachineComUpdateType.EventMachineComUpdateType_BilanRestrictionMobilitePreparation) {
				changeState(mStatePreparation); 
			}
		}

		@Override
		public void sendCheckUpStepStart() {
			mLocalBus.post(new EventMachineComRequest(
					EventMachineComRequestType.EventMachineComRequestType_BilanRestrictionMobilitePreparation));
		}
	}

	protected class StatePreparationBilanRestrictionMobilite implements
			StateStdBilanRestrictionMobilite {
		@Override
		public void Draw(Context context, ViewGroup container) {
			ViewGroup newView = (ViewGroup) LayoutInflater.from(context)
					.inflate(R.layout.bilan_restriction_mobilite_preparation_layout,
							container, false);

			// Resets the results and builds a fresh permutation of 0..7, so a restart from the
			// score screen measures all directions again.
			mListIndex.clear();
			for (int i = 0; i < NB_DIRECTIONS; i++) {
				mListIndex.add(new Integer(i));
				mArray[i] = 0;
			}
			Collections.shuffle(mListIndex);
			
            ImageButton imageButton = (ImageButton)newView.findViewById(R.id.playButton);
            imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mCurrentIndexDirection = 0;
					// Converts the first shuffled index to degrees: index 3 gives about 3 × 45 =
					// 135, truncated by the cast to long.
					long angle = (long)(mListIndex.get(mCurrentIndexDirection) * Math.PI / 4D * (180D / Math.PI));
					// The screen changes only when the machine answers with a Consignes update,
					// which ProcessEvt below handles.
					mLocalBus.post(new EventMachineComRequestSendBilanRestrictionMobiliteConsignes(angle));
				}
            });
            
            container.removeAllViews();
            container.addView(newView, 0);
		}

		@Override
		public void ProcessEvt(EventMachineComUpdate evt) {
			if (evt.mEvtType == EventMachineComUpdateType.EventMachineComUpdateType_BilanRestrictionMobiliteConsignes) {
				changeState(mStateConsignes); 
			}
		}

		@Override
		public void sendCheckUpStepStart() {
			mLocalBus.post(new EventMachineComRequest(
					EventMachineComRequestType.EventMachineComRequestType_BilanRestrictionMobilitePreparation));
		}
	}

	protected class StateConsignesBilanRestrictionMobilite implements
			StateStdBilanRestrictionMobilite {
		@Override
		public void Draw(Context context, ViewGroup container) {
			ViewGroup newView = (ViewGroup) LayoutInflater.from(context)
					.inflate(R.layout.bilan_restriction_mobilite_consignes_layout,
							container, false);

            TextView directionTextView = (TextView)newView.findViewById(R.id.consignes);
			// Same index-to-degrees conversion as in Preparation, for the direction at the current
			// position.
			long angle = (long)(mListIndex.get(mCurrentIndexDirection) * Math.PI / 4D * (180D / Math.PI));
            directionTextView.setText(String.format(context.getString(R.string.remote_limites_acquisition), angle));
		 			
            ImageButton imageButton = (ImageButton)newView.findViewById(R.id.playButton);
            imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Asks for acquisition and starts the sensor; the switch to the acquisition
					// screen waits for the Acquisition update.
					mLocalBus.post(new EventMachineComRequest(
							EventMachineComRequestType.EventMachineComRequestType_BilanRestrictionMobiliteAcquisition));
					mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_SendStartSensor));					
				}
            });

            ImageButton stopButton = (ImageButton)newView.findViewById(R.id.stopButton);
            stopButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Cancelling asks the machine for preparation; the Preparation update handled
					// below brings the preparation screen back and reshuffles.
					mLocalBus.post(new EventMachineComRequest(
							EventMachineComRequestType.EventMachineComRequestType_BilanRestrictionMobilitePreparation));
				}
            });

            container.removeAllViews();
            container.addView(newView, 0);
		}

		@Override
		public void ProcessEvt(EventMachineComUpdate evt) {
			switch(evt.mEvtType) {
				case EventMachineComUpdateType_BilanRestrictionMobilitePreparation :
					changeState(mStatePreparation); 
					break;
				case EventMachineComUpdateType_BilanRestrictionMobiliteAcquisition :
					changeState(mStateAcquisition);
					break;
				default:
					break;
			}			
		}

		@Override
		public void sendCheckUpStepStart() {			
		}
	}
	
	protected class StateAcquisitionBilanRestrictionMobilite implements
			StateStdBilanRestrictionMobilite {

		BarycentreView mBarycentreView;
		BoardTargetStaticInfos mBoardTargetStatic;
		
		@Override
		public void Draw(Context context, ViewGroup container) {
			ViewGroup newView = (ViewGroup) LayoutInflater.from(context)
					.inflate(R.layout.bilan_restriction_mobilite_acquisition_layout,
							container, false);
            
            ImageButton imageButton = (ImageButton)newView.findViewById(R.id.stopButton);
            imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Ends the acquisition by asking for the pain value and stopping the sensor;
					// the value arrives as a PainBoard update.
					mLocalBus.post(new EventMachineComRequest(
							EventMachineComRequestType.EventMachineComRequestType_BilanRestrictionMobilitePainBoard));	
					mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_SendStopSensor));
				
				}
            });

			mBarycentreView = (BarycentreView)newView.findViewById(R.id.barycentreView);
			mBarycentreView.setZoom(4.0f);
			mBoardTargetStatic = new BoardTargetStaticInfos();
			mBoardTargetStatic.mTargetSize = 50;
			mBoardTargetStatic.setView(mBarycentreView);
            container.removeAllViews();
            container.addView(newView, 0);			
		}

		@Override
		public void ProcessEvt(EventMachineComUpdate evt) {
			switch(evt.mEvtType) {
			case EventMachineComUpdateType_SensorBoard:
			{
				EventMachineComUpdateMachineSensorBoard evtCpy = (EventMachineComUpdateMachineSensorBoard)evt;
				// Sensor updates can arrive before Draw has created the view, so they are ignored
				// until then.
				if (mBarycentreView != null) {
					mBarycentreView.SetBarycentre((float)evtCpy.mlfValueBarycentreX,
							(float)evtCpy.mlfValueBarycentreY,
							evtCpy.mlfWeight);
				}
			}
			break;
		case EventMachineComUpdateType_BilanRestrictionMobilitePainBoard :
          	EventMachineComUpdateBilanrestrictionMobilitePainBoard evtCpy = (EventMachineComUpdateBilanrestrictionMobilitePainBoard)evt;	        	

          	// Stores the value in the slot of the direction being measured: if position 0 holds
          	// direction 5, mArray[5] receives it.
          	mArray[(mListIndex.get(mCurrentIndexDirection))] = evtCpy.mValue; 
			mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_SendStopSensor));
    	
			// Advanced before the wait state, so gererProchaineOccurence sees how many directions
			// are done.
			mCurrentIndexDirection++;
			changeState(mStateWait);	
		    break;
			default:
				break;
			}
			
		}

		@Override
		public void sendCheckUpStepStart() {
		}
	}
	
	protected class StateWaitBilanRestrictionMobilite implements
			StateStdBilanRestrictionMobilite {

		/**
		 * Prevents a redraw of the wait screen from starting a second timer while one is counting
		 * down.
		 */
		private boolean mbTimerRunning = false;
		@Override
		public void Draw(Context context, ViewGroup container) {
			ViewGroup newView = (ViewGroup) LayoutInflater.from(context).inflate(
					R.layout.bilan_restriction_mobilite_wait_layout, container, false);

			if (!mbTimerRunning) {
				// When the timeout ends, the step goes on to the next direction or to the score as
				// if the board-origin update had come.
				mTimer = new CountDownTimer(NB_MS_TIMER_TIMEOUT, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
					}
	
					@Override
					public void onFinish() {
						mbTimerRunning = false;
						gererProchaineOccurence();					
					}
				};
				mTimer.start();
				mbTimerRunning = true;
			}
			
			container.removeAllViews();
			container.addView(newView, 0);
		}

		@Override
		public void ProcessEvt(EventMachineComUpdate evt) {
			switch (evt.mEvtType) {
				case EventMachineComUpdateType_BilanRestrictionMobiliteConsignes :
					// Every exit from waiting cancels the timer so a late onFinish cannot post
					// another request.
					if (mTimer != null) mTimer.cancel();
					mbTimerRunning = false;
		        	changeState(mStateConsignes);
					break;
				case EventMachineComUpdateType_BilanRestrictionMobiliteScore :
					if (mTimer != null) mTimer.cancel();
					mbTimerRunning = false;
		        	changeState(mStateScore);
					break;
				// The board-origin update ends the wait early and goes on just like the timeout
				// does.
				case EventMachineComUpdateType_BilanRestrictionMobiliteBoardOrigin: {
					if (mTimer != null) mTimer.cancel();
					mbTimerRunning = false;	
					gererProchaineOccurence();					
				}	
					break;
					
				default:
					break;
			}
		}

		@Override
		public void sendCheckUpStepStart() {
		}	
		

		/**
		 * Called after each wait; either saves the finished results or asks the machine for the
		 * next direction's instructions.
		 */
		public void gererProchaineOccurence() {
			// After the eighth value the position is 8: the bilan is saved with step mask 16 and
			// the result array, then the score is requested.
			if (mCurrentIndexDirection == NB_DIRECTIONS) {
				BilanDataSource bilanDataSource = new BilanDataSource(mMachineItem.mContext);
				mMachineItem.mCurrentBilan.setStepMask(16);
				mMachineItem.mCurrentBilan.setMobilityLimit(mArray);
				bilanDataSource.saveBilan(mMachineItem.mCurrentBilan);
				
				mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanRestrictionMobiliteScore));					
			} else {
			// Not finished: the next shuffled direction is sent, and the Consignes update leads
			// back to the instructions screen.
			long angle = (long)(mListIndex.get(mCurrentIndexDirection) * Math.PI / 4D * (180D / Math.PI));
			mLocalBus.post(new EventMachineComRequestSendBilanRestrictionMobiliteConsignes(angle));
			}
		}		
		
	}

	protected class StateScoreBilanRestrictionMobilite implements
			StateStdBilanRestrictionMobilite {
		@Override
		public void Draw(Context context, ViewGroup container) {
			ViewGroup newView = (ViewGroup) LayoutInflater.from(context)
					.inflate(R.layout.bilan_restriction_mobilite_score_layout,
							container, false);
		 			
            ImageButton imageButton = (ImageButton)newView.findViewById(R.id.playButton);
            imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Restarting resets the position; the Preparation update then redraws
					// preparation, which clears mArray and reshuffles.
					mCurrentIndexDirection = 0;
					mLocalBus.post(new EventMachineComRequest(
							EventMachineComRequestType.EventMachineComRequestType_BilanRestrictionMobilitePreparation));
				}
            });
            
            RestrictionMobiliteViewEx restrictionMobiliteView = (RestrictionMobiliteViewEx)newView.findViewById(R.id.restrictionMobiliteView);
            // The score view gets the same array that the acquisitions filled, indexed by
            // direction.
            restrictionMobiliteView.setArray(mArray);
            
            container.removeAllViews();
            container.addView(newView, 0);
		}

		@Override
		public void ProcessEvt(EventMachineComUpdate evt) {
			switch (evt.mEvtType) {
				case EventMachineComUpdateType_BilanRestrictionMobilitePreparation :
		        	changeState(mStatePreparation);
					break;
			}
		}

		@Override
		public void sendCheckUpStepStart() {
			// Re-entering the step at the score asks the machine for the score again instead of
			// restarting at preparation.
			mLocalBus.post(new EventMachineComRequest(
					EventMachineComRequestType.EventMachineComRequestType_BilanRestrictionMobiliteScore));
		}
	}
}
