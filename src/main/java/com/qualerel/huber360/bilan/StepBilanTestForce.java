/*
 * Runs the force-test step of a bilan as a five-state machine. The states are idle, preparation,
 * instructions, acquisition and score, and each one draws its own layout into a shared container
 * and reacts to machine update events. Requests go out on the machine item's local bus, and
 * replies come back through ProcessEvent, which hands them to the current state; a state moves on
 * by calling changeState, which sets swipeability and redraws. The acquisition index and the
 * push/pull strengths are shared by the states. setMachine, setBilan and a first Draw must all
 * happen before events arrive, because the bus, the bilan state and the stored container are used
 * without checks.
 */
package com.qualerel.huber360.bilan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventMachineComRequest;
import com.qualerel.huber360.communication.EventMachineComRequest.EventMachineComRequestType;
import com.qualerel.huber360.communication.EventMachineComRequestSendBilanTestForceAction;
import com.qualerel.huber360.communication.EventMachineComUpdate;
import com.qualerel.huber360.communication.EventMachineComUpdateBilanTestForceScoreIntermediaire;
import com.qualerel.huber360.db.BilanDataSource;
import com.qualerel.huber360.srv.MachineItem;
import com.qualerel.huber360.srv.SeanceBilanState;

import de.greenrobot.event.EventBus;

public class StepBilanTestForce implements StepBilanStd {

	private EventBus mLocalBus;
	private Context mContext;
	private ViewGroup mContainer;
	private MachineItem mMachineItem;
	private SeanceBilanState mBilanState;
	/**
	 * Two acquisitions are made in order, push at index 0 and then pull at index 1, so the counter
	 * reaching 2 means both results are in.
	 */
	private static final int NB_ACQUISITION = 2;
	
	private static final int ACQUISITION_POUSSER = 0;
	
	StateIdleBilanTestForce mStateIdle = new StateIdleBilanTestForce();
	StatePreparationBilanTestForce mStatePreparation = new StatePreparationBilanTestForce();
	StateConsignesBilanTestForce mStateConsignes = new StateConsignesBilanTestForce();
	StateAcquisitionBilanTestForce mStateAcquisition = new StateAcquisitionBilanTestForce();
	StateScoreBilanTestForce mStateScore = new StateScoreBilanTestForce();
	StateStdBilanTestForce mCurrentState;
	
	/**
	 * Read by the instructions screen to choose its text and sent with each action request;
	 * incremented by the acquisition state as each result arrives.
	 */
	private int mCurrentAcquisition = ACQUISITION_POUSSER;
	/**
	 * The four strengths are kept as doubles here and truncated to ints only when they are copied
	 * into the current bilan for saving.
	 */
	public double mPushLeftStrength = 0;
	public double mPullLeftStrength = 0;
	public double mPushRightStrength = 0;
	public double mPullRightStrength = 0;
	
	public StepBilanTestForce() {
		// Every step starts idle, whatever bilan it belongs to.
		mCurrentState = mStateIdle;
	}
	
	@Override
	public void initialisation() {
		// The current state decides the request. Idle and preparation ask for preparation, score
		// asks for the score, and instructions and acquisition send nothing.
		mCurrentState.sendCheckUpStepStart();
	}

	@Override
	public void garbage() {
		return;
	}

	@Override
	public void setMachine(MachineItem machineItem) {
		mMachineItem = machineItem;
        // Every request in this class is posted on this bus, so it must be set before
        // initialisation or any button click.
        mLocalBus = mMachineItem.mLocalBus;		
	}

	@Override
	public void setBilan(SeanceBilanState seanceBilan) {
		mBilanState = seanceBilan;
	}

	@Override
	public void Draw(Context context, ViewGroup container) {
		// The state draws first, then the context and container are stored so that changeState can
		// redraw later without being given them again.
		mCurrentState.Draw(context, container);
		mContext = context;
		mContainer = container;
	}

	@Override
	public void ProcessEvent(EventMachineComUpdate evt) {
		mCurrentState.ProcessEvt(evt);
	}

	/**
	 * Swiping is allowed only in idle, preparation and score, which locks it while instructions
	 * are shown or a measurement runs. The redraw reuses the last container given to Draw, so Draw
	 * must have been called at least once.
	 */
	public void changeState(StateStdBilanTestForce state) {
		// Is swipeable ?
		if (state == mStateIdle || state == mStatePreparation || state == mStateScore) {
			mBilanState.setSwipeable(true); 
		}
		else {
			mBilanState.setSwipeable(false);
		}
		
		mCurrentState = state;
		this.Draw(mContext, mContainer);
	}
		
	

	//**********************************************************************
	protected interface StateStdBilanTestForce {
		void Draw(Context context, ViewGroup container);
		void ProcessEvt(EventMachineComUpdate evt);				
		void sendCheckUpStepStart();
	}
	
	//**********************************************************************
	protected class StateIdleBilanTestForce implements StateStdBilanTestForce {
		@Override
		public void Draw(Context context, ViewGroup container) {
			// Each state's Draw follows the same pattern: it inflates without attaching, clears
			// the container, then inserts the new view at index 0, so only one state's view is
			// ever shown.
			ViewGroup newView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.bilan_idle_layout, container, false);
			container.removeAllViews();
			container.addView(newView, 0);				
		}
		@Override
		public void ProcessEvt(EventMachineComUpdate evt) {
			// Idle ignores every update except the preparation reply, which is the answer to its
			// own start request.
			if (evt.mEvtType == EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanTestForcePreparation)
			{
				changeState(mStatePreparation);
			}
		};		
		@Override
		public void sendCheckUpStepStart() {		
			mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanTestForcePreparation));			
		}
		
	};

	
	
	//**********************************************************************
	protected class StateConsignesBilanTestForce implements StateStdBilanTestForce {
		@Override
		public void Draw(Context context, ViewGroup container) {
			ViewGroup newView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.bilan_test_force_consignes_layout, container, false);

			TextView consignes = (TextView)newView.findViewById(R.id.consignes);
			// Index 0 shows the push text. Any other value, in practice 1 after the push result,
			// shows the pull text.
			if (mCurrentAcquisition == ACQUISITION_POUSSER) {
				consignes.setText(context.getString(R.string.remote_force_consignes_pousser));
			}
			else {
				consignes.setText(context.getString(R.string.remote_force_consignes_tirer));
			}

			ImageButton imageButton = (ImageButton)newView.findViewById(R.id.playButton);
			imageButton.setOnClickListener(new View.OnClickListener() {
			   	@Override
			    public void onClick(View arg0) {
                      // The start-sensor request is posted before the action request for the
                      // current index. The second argument is 1 here, while preparation and
                      // acquisition send 0.
                      mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_SendStartSensor));			   		
					  mLocalBus.post(new EventMachineComRequestSendBilanTestForceAction(mCurrentAcquisition, 1));					  									      	   		
				}
			});
			
			ImageButton stopButton = (ImageButton)newView.findViewById(R.id.stopButton);
			stopButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Stop only sends a request. The screen changes when the preparation reply
					// reaches the case below.
					mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanTestForcePreparation));						
				}
			});
						
			container.removeAllViews();
			container.addView(newView, 0);				
		};
		@Override
		public void ProcessEvt(EventMachineComUpdate evt) {
			switch (evt.mEvtType) {
				// The same Action update type has a context-dependent meaning: here it starts the
				// measurement, while in the acquisition state it ends it and returns here.
				case EventMachineComUpdateType_BilanTestForceAction: // started
					changeState(mStateAcquisition);
					break;

				case EventMachineComUpdateType_BilanTestForcePreparation: // Stop
					changeState(mStatePreparation);
					break;
					
				default:
					break;
			}
		};
		@Override
		public void sendCheckUpStepStart() {
		}
	};

	
	
	//**********************************************************************
	protected class StateAcquisitionBilanTestForce implements StateStdBilanTestForce {
		@Override
		public void Draw(Context context, ViewGroup container) {
			ViewGroup newView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.bilan_test_force_acquisition_layout, container, false);
			
			container.removeAllViews();
			container.addView(newView, 0);				
		}
		@Override
		public void ProcessEvt(EventMachineComUpdate evt) {
			switch (evt.mEvtType)
			{
				case EventMachineComUpdateType_BilanTestForceAction: // Stop
					changeState(mStateConsignes);
					break;
					
				case EventMachineComUpdateType_BilanTestForceScoreIntermediaire:
				{
			    	EventMachineComUpdateBilanTestForceScoreIntermediaire evtCpy = (EventMachineComUpdateBilanTestForceScoreIntermediaire)evt;

			    	// The counter is incremented before the test. On the push result it goes from
			    	// 0 to 1, which is not 2, so the push values are stored and the pull is
			    	// requested. On the pull result it goes from 1 to 2, so the pull values are
			    	// stored and everything is saved.
			    	mCurrentAcquisition++;
			    	
			    	if (mCurrentAcquisition == NB_ACQUISITION) {
   	     				mPullLeftStrength = evtCpy.mValueGauche;
   	     				mPullRightStrength = evtCpy.mValueDroite;
   	     				
   	     				// Save Bilan and goto score
    	     			BilanDataSource ds = new BilanDataSource(mMachineItem.mContext);
    	     			// The step mask and all four strengths are written into the bilan before
    	     			// saveBilan, so the saved record holds both push and pull results.
    	     			mMachineItem.mCurrentBilan.setStepMask(32);
    	     			// The int casts truncate rather than round; for example, 12.7 is stored
    	     			// and later displayed as 12.
    	     			mMachineItem.mCurrentBilan.mPushLeftStrength = (int)mPushLeftStrength;
    	     			mMachineItem.mCurrentBilan.mPushRightStrength = (int)mPushRightStrength;
    	     			mMachineItem.mCurrentBilan.mPullLeftStrength = (int)mPullLeftStrength;
    	     			mMachineItem.mCurrentBilan.mPullRightStrength = (int)mPullRightStrength;     				
    	     			ds.saveBilan(mMachineItem.mCurrentBilan);
    	     			
   	     				// Only the score is requested here. The switch to the score screen waits
   	     				// for the Score update handled below.
   	     				mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanTestForceScore));
			    	}
			    	else {
			    		mPushLeftStrength = evtCpy.mValueGauche;
			    		mPushRightStrength = evtCpy.mValueDroite;

			    		// Move to Acquisition tirer
			    		mLocalBus.post(new EventMachineComRequestSendBilanTestForceAction(mCurrentAcquisition, 0));						
			    	}
					break;
				}

				case EventMachineComUpdateType_BilanTestForceScore:
				{
					changeState(mStateScore);					
					break;
				}
				
				default:
					break;
			}
		};
		@Override
		public void sendCheckUpStepStart() {
		}
	};
	
	
	//**********************************************************************
	protected class StatePreparationBilanTestForce implements StateStdBilanTestForce {
		@Override
		public void Draw(Context context, ViewGroup container) {
			ViewGroup newView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.bilan_test_force_preparation_layout, container, false);
	
			ImageButton imageButton = (ImageButton)newView.findViewById(R.id.playButton);
			imageButton.setOnClickListener(new View.OnClickListener() {
					@Override
				    public void onClick(View arg0) {
						// Resetting to 0 makes every run start with push, even after a finished
						// test has left the counter at 2.
						mCurrentAcquisition = ACQUISITION_POUSSER;
						mLocalBus.post(new EventMachineComRequestSendBilanTestForceAction(mCurrentAcquisition, 0));										
						
					}
			});
			
			container.removeAllViews();
			container.addView(newView, 0);				
		}
		@Override
		public void ProcessEvt(EventMachineComUpdate evt) {
			// Preparation leaves only on the Action reply to its play request, and moves to the
			// instructions screen.
			if (evt.mEvtType == EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanTestForceAction)
			{
				changeState(mStateConsignes);
			}
		};		
		@Override
		public void sendCheckUpStepStart() {
			mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanTestForcePreparation));				
		}
	};

	
	//**********************************************************************
	protected class StateScoreBilanTestForce implements StateStdBilanTestForce {
		@Override
		public void Draw(Context context, ViewGroup container) {
			ViewGroup newView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.bilan_test_force_score_layout, container, false);
	
			ImageButton imageButton = (ImageButton)newView.findViewById(R.id.playButton);
			imageButton.setOnClickListener(new View.OnClickListener() {
					@Override
				    public void onClick(View arg0) {
				    	// Replaying sends a preparation request, and the reply brings this step
				    	// back to the preparation screen through ProcessEvt below.
				    	mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanTestForcePreparation));				
				    }
			});

			// Pousser
			TextView textView = (TextView)newView.findViewById(R.id.textFMaxGauchePousser);
	    	// The score reads the int copies stored in the current bilan, not the double fields,
	    	// which is why %d can format them.
	    	textView.setText(String.format("%d daN", mMachineItem.mCurrentBilan.mPushLeftStrength));
	    	
	    	textView = (TextView)newView.findViewById(R.id.textFMaxDroitePousser);
	    	textView.setText(String.format("%d daN", mMachineItem.mCurrentBilan.mPushRightStrength));
	    	
	    	ForceView forceView = (ForceView)newView.findViewById(R.id.graphGauchePousser);
	    	// The boolean is true for both push graphs and false for both pull graphs.
	    	forceView.setForceValue(mMachineItem.mCurrentBilan.mPushLeftStrength, true);
	    	forceView = (ForceView)newView.findViewById(R.id.graphDroitePousser);
	    	forceView.setForceValue(mMachineItem.mCurrentBilan.mPushRightStrength, true);
	    	
	    	// Tirer
	    	textView = (TextView)newView.findViewById(R.id.textFMaxGaucheTirer);
	    	textView.setText(String.format("%d daN", mMachineItem.mCurrentBilan.mPullLeftStrength));
	    	
	    	textView = (TextView)newView.findViewById(R.id.textFMaxDroiteTirer);
	    	textView.setText(String.format("%d daN", mMachineItem.mCurrentBilan.mPullRightStrength));
	    	
	    	forceView = (ForceView)newView.findViewById(R.id.graphGaucheTirer);
	    	forceView.setForceValue(mMachineItem.mCurrentBilan.mPullLeftStrength, false);
	    	forceView = (ForceView)newView.findViewById(R.id.graphDroiteTirer);
	    	forceView.setForceValue(mMachineItem.mCurrentBilan.mPullRightStrength, false);
	    			
			container.removeAllViews();
			container.addView(newView, 0);				
		}
		@Override
		public void ProcessEvt(EventMachineComUpdate evt) {
			if (evt.mEvtType == EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanTestForcePreparation)
			{
				changeState(mStatePreparation);
			}
		};
		@Override
		public void sendCheckUpStepStart() {			
			// Initialising while already in the score state asks for the score again instead of
			// restarting the test.
			mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanTestForceScore));				
		}
	};
	
}
