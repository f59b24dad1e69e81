/*
 * Runs a Romberg balance test as a state machine in which each nested state inflates its own
 * layout into a shared container, posts requests on the machine's local event bus, and switches
 * state only when the matching update event comes back through ProcessEvent. The normal path runs
 * idle, preparation, first instructions, a timed eyes-open acquisition, second instructions, a
 * timed eyes-closed acquisition, then results, and most later screens have a stop button that
 * leads back to preparation. All states share the outer fields: two barycentre point lists, the
 * weight, message counters, the heart-rate accumulator, the foot-wedge flag and one
 * CountDownTimer. setMachine and setBilan must be called before any state change. Draw must run
 * once before changeState, because changeState redraws with the stored context and container.
 */
package com.qualerel.huber360.bilan;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualerel.huber360.Huber360Application;
import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventMachineComRequest;
import com.qualerel.huber360.communication.EventMachineComRequest.EventMachineComRequestType;
import com.qualerel.huber360.communication.EventMachineComUpdate;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineSensorBoard;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineSensorHeartRate;
import com.qualerel.huber360.db.BilanDataSource;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.remote.BarycentreView;
import com.qualerel.huber360.srv.MachineItem;
import com.qualerel.huber360.srv.SeanceBilanState;
import com.qualerel.huber360.util.Vector2D;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class StepBilanRomberg implements StepBilanStd 
{
	/**
	 * Length of each acquisition countdown in milliseconds; with the 1000 ms tick this gives about
	 * fifty on-screen seconds.
	 */
	private static final int NB_MS_TIMER_ACQUISITION = 50000;
	/**
	 * Index of the board message whose weight is kept; the first 79 messages of an acquisition
	 * only feed the barycentre trace.
	 */
	private static final int NB_MSG_FILTER = 80;
	private MachineItem mMachineItem;
	private SeanceBilanState mBilanState;
	public Context mContext;
	public ViewGroup mContainer;
	public EventBus mLocalBus;
	/**
	 * Barycentre samples from the first acquisition, saved under the "StabilityEyesOpened_"
	 * prefix; the second list is filled in the second acquisition and saved under
	 * "StabilityEyesClosed_".
	 */
	protected ArrayList<Vector2D> mPointArrayEO = new ArrayList<>();
	protected ArrayList<Vector2D> mPointArrayEC = new ArrayList<>();
	/**
	 * Weight read from the board during the first acquisition; it is never reset, so it keeps its
	 * last value if fewer than NB_MSG_FILTER messages arrive.
	 */
	protected double mlfPoids = 0;
	/**
	 * Counts board messages in the first acquisition; reset to 0 by the first-instructions play
	 * button so that each run picks its own 80th message.
	 */
	protected int mCptMsgFilter = 0;
	/**
	 * Number of heart-rate samples summed into mHeartRateValue, which serves as the divisor when
	 * that sum becomes an average.
	 */
	protected long mCptMsgHeartRate = 0;
	protected boolean mbPresenceCalePied = true; // une cale est ajoutée vers les pieds du patient
	/**
	 * Holds a running sum during the first acquisition and, after its timer ends, the integer
	 * average that is stored in the current assessment.
	 */
	protected long mHeartRateValue = 0;

	/**
	 * Single timer shared by both acquisition states and cancelled by garbage; starting a new
	 * acquisition replaces the reference.
	 */
	CountDownTimer mTimer;
	
	/**
	 * Also caches the machine's local bus, which every state uses for its requests, so this must
	 * run before any state posts.
	 */
	public void setMachine(MachineItem machine) 
	{
		mMachineItem = machine;
		mLocalBus = mMachineItem.mLocalBus;  
	}

	/**
	 * Gives changeState the object whose swipe permission it toggles; changeState fails if this
	 * has not been set.
	 */
	public void setBilan(SeanceBilanState bilan) 
	{
		mBilanState = bilan;		
	}



	/**
	 * Initial state: shows the idle layout and leaves it only when the preparation update arrives.
	 */
	protected class StateIdleBilanRomberg implements StateStdBilanRomberg
	{
		Context contextCpy;

		@Override
		public void Draw(Context context, ViewGroup container) 
		{
			contextCpy = context;

			ViewGroup newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bilan_romberg_idle_layout, container, false);
			
			container.removeAllViews();
			container.addView(newView, 0);
		}

		@Override
		public void ProcessEvt(EventMachineComUpdate evt) 
		{
			// Every other event type is ignored here, so sensor messages that arrive while idle
			// are dropped.
			if (evt.mEvtType == EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanRombergPreparation)
			{
				changeState(mStatePreparation);
			}
		}

		/**
		 * Called through initialisation; it asks for the preparation step, and the state changes
		 * only when the reply event comes back.
		 */
		@Override
		public void sendCheckUpStepStart() 
		{
			mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanRombergPreparation));			
		}
	}
	public StateIdleBilanRomberg mStateIdle = new StateIdleBilanRomberg();
	


/*---------------------------------------------------------------------------------------

F) PREPARATION DU BILAN ROMBERG

----------------------------------------------------------------------------------------*/	
	protected class StatePreparationBilanRomberg implements StateStdBilanRomberg 
	{
		Context contextCpy;
				
		@Override
		public void Draw(Context context, ViewGroup container) 
		{
			contextCpy = context;
			
			ViewGroup newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bilan_romberg_preparation_layout, container, false);

			ImageButton imageButton = (ImageButton) newView.findViewById(R.id.playButton);
			imageButton.setOnClickListener(new View.OnClickListener()
											{				
												@Override
												public void onClick(View arg0) 									
												{
													// Both traces are emptied here, before the first
													// instructions, so a new test never mixes with
													// samples from an earlier run.
													mPointArrayEO.clear();
													mPointArrayEC.clear();
													mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanRombergConsignes1));
												}
											});
			
			container.removeAllViews();
			container.addView(newView, 0);
		}

		@Override
		public void ProcessEvt(EventMachineComUpdate evt) 
		{
			// The state switches only on the update event and not on the click itself, which keeps
			// the screen in step with the machine's reply.
			if (evt.mEvtType == EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanRombergConsignes1)
			{
				changeState(mStateConsignes1);
			}
		}

		@Override
		public void sendCheckUpStepStart() 
		{
			mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanRombergPreparation));						
		}
	}
	public StatePreparationBilanRomberg mStatePreparation = new StatePreparationBilanRomberg();
	
	
/*---------------------------------------------------------------------------------------

F) CONSIGNES 1 DU BILAN dE ROMBERG

----------------------------------------------------------------------------------------*/	
	protected class StateConsignes1BilanRomberg implements StateStdBilanRomberg 
	{
		Context contextCpy;
				
		@Override
		public void Draw(Context context, ViewGroup container) 
		{
			contextCpy = context;
			ViewGroup newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bilan_romberg_consignes_1_layout, container, false);
			CheckBox chkIos = (CheckBox) newView.findViewById(R.id.chkCalePied);
			chkIos.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Records whether a wedge sits at the patient's feet; the second acquisition
					// subtracts 2 from the stored weight when this is true.
					mbPresenceCalePied = ((CheckBox) v).isChecked();
				}
			});
			
			ImageButton imageButton = (ImageButton) newView.findViewById(R.id.playButton);
			imageButton.setOnClickListener(new View.OnClickListener()
			{					
				@Override
				public void onClick(View arg0) 									
				{
					// Restarts the weight-message count before the acquisition request so that the
					// 80th board message of the new run sets the weight.
					mCptMsgFilter = 0;
					mMachineItem.mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanRombergAcquisition1));
				}
			});
			
			ImageButton stopButton = (ImageButton) newView.findViewById(R.id.stopButton);
			stopButton.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View arg0) 									
				{
					mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanRombergPreparation));
				}
			});
			
			container.removeAllViews();
			container.addView(newView, 0);
		}

		@Override
		public void ProcessEvt(EventMachineComUpdate evt) 
		{
			switch (evt.mEvtType)
			{
				// The stop button posts only the preparation request; this update is what actually
				// leaves the screen.
				case EventMachineComUpdateType_BilanRombergPreparation:
				{
					changeState(mStatePreparation);
					break;
				}
				case EventMachineComUpdateType_BilanRombergAcquisition1:
				{
					// The board and heart-rate sensors start only once the machine confirms the
					// acquisition, and the heart-rate totals are cleared before the state change
					// so no old samples get averaged in.
					mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_SendStartSensor));
					mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_SendStartSensorHeartRate));
					mCptMsgHeartRate = 0;
					mHeartRateValue = 0;
					changeState(mStateAcquisition1);
					break;
				}
			}
		}

		@Override
		public void sendCheckUpStepStart() 
		{
			mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanRombergConsignes1));						
		}
	}
	public StateConsignes1BilanRomberg mStateConsignes1 = new StateConsignes1BilanRomberg();


	
/*---------------------------------------------------------------------------------------

F) ACQUISITION DU BILAN DE ROMBERG

----------------------------------------------------------------------------------------*/		
	protected class StateAcquisition1BilanRomberg implements StateStdBilanRomberg 
	{
		BarycentreView mBarycentreView;
		TextView mTempsTextView;
		/**
		 * Guards against a second timer when Draw runs again while this state is current; it is
		 * cleared on finish or stop so that a later entry starts a fresh countdown.
		 */
		boolean mbTimerRunning = false;
		
		@Override
		public void Draw(Context context, ViewGroup container) 
		{			
			ViewGroup newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bilan_romberg_acquisition_1_layout, container, false);
			mTempsTextView = (TextView) newView.findViewById(R.id.consignes);

			ImageButton stopButton = (ImageButton) newView.findViewById(R.id.stopButton);
			stopButton.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View arg0) 									
				{
					// Stop cancels the countdown before posting, so onFinish cannot post the
					// second-instructions request after the test has been abandoned.
					if (mTimer != null)
					{
						mTimer.cancel();
					}

					mbTimerRunning = false;
					mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_SendStopSensor));	
					mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_SendStopSensorHeartRate));	
					mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanRombergPreparation));	
				}
			});

			mBarycentreView = (BarycentreView) newView.findViewById(R.id.barycentreView);

			container.removeAllViews();
			container.addView(newView, 0);
			
			// The view references above are refreshed on every Draw, while the running timer keeps
			// writing to mTempsTextView, which by then points at the newest layout.
			if (!mbTimerRunning)
			{
				mTimer = new CountDownTimer(NB_MS_TIMER_ACQUISITION, 1000) 
				{
					public void onTick(long millisUntilFinished) 
					{		     
						// Shows whole seconds left using integer division, for example 37800 ms
						// displays 37.
						mTempsTextView.setText("" + Huber360Application.getContext().getString(R.string.remote_bilan_acquisition_en_cours) + " " + millisUntilFinished / 1000);
					}

					public void onFinish() 
					{
						mTempsTextView.setText("done!");
						// onFinish runs once, after the last tick, and requests the second
						// instructions; the state switches when that update returns.
						mMachineItem.mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanRombergConsignes2));
						mbTimerRunning = false;
						// Turns the heart-rate sum into an integer average, for example samples
						// 70, 72 and 75 sum to 217, and 217 / 3 gives 72; with no samples the
						// value stays 0 and nothing is divided.
						if (mCptMsgHeartRate != 0)
							mHeartRateValue /= mCptMsgHeartRate;
						
						// arret de l acquisition barycentre
						mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_SendStopSensor));	
						mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_SendStopSensorHeartRate));	
					}
				}.start();			
				mbTimerRunning = true;
			}
		}

		@Override
		public void ProcessEvt(EventMachineComUpdate evt) 
		{
			switch (evt.mEvtType)
			{
				case EventMachineComUpdateType_BilanRombergPreparation:
				{
					changeState(mStatePreparation);
					break;
				}
				
				case EventMachineComUpdateType_BilanRombergConsignes2:
				{
					changeState(mStateConsignes2);
					break;
				}
				
				case EventMachineComUpdateType_SensorBoard:
				{				
					EventMachineComUpdateMachineSensorBoard evtCpy = (EventMachineComUpdateMachineSensorBoard) evt;
					// The weight is taken only when the counter equals NB_MSG_FILTER, so later
					// messages in the same run never overwrite it.
					mCptMsgFilter++;
					if (mCptMsgFilter==NB_MSG_FILTER)
					{
						mlfPoids = evtCpy.mlfWeight;
					}
					// Every board message adds one point to the eyes-open trace, including the
					// first 79 that are skipped for weight.
					mPointArrayEO.add(new Vector2D(evtCpy.mlfValueBarycentreX, evtCpy.mlfValueBarycentreY));

					// update gui
					if (mBarycentreView != null)
					{
						mBarycentreView.SetBarycentre((float)evtCpy.mlfValueBarycentreX, (float)evtCpy.mlfValueBarycentreY) ;
					}					
					
					break;
				}
				case EventMachineComUpdateType_SensorHeartRate:
				{
					// The cast depends on the update type; each sample adds to the sum and the
					// count, and onFinish averages them.
					EventMachineComUpdateMachineSensorHeartRate evtCpy = (EventMachineComUpdateMachineSensorHeartRate)evt;
					mCptMsgHeartRate += 1;
					mHeartRateValue += evtCpy.mHearRateValue;
					break;
				}
			}
		}

		@Override
		public void sendCheckUpStepStart() 
		{
			// Re-entry asks for the first acquisition again, and the update reply starts the
			// sensors through the first-instructions handler path.
			mMachineItem.mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanRombergAcquisition1));			
		}
	}
	public StateAcquisition1BilanRomberg mStateAcquisition1 = new StateAcquisition1BilanRomberg();
	
	
/*---------------------------------------------------------------------------------------

F) CONSIGNES 2 DU BILAN DE ROMBERG

----------------------------------------------------------------------------------------*/		
	protected class StateConsignes2BilanRomberg implements StateStdBilanRomberg 
	{				
		@Override
		public void Draw(Context context, ViewGroup container) 
		{
			ViewGroup newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bilan_romberg_consignes_2_layout, container, false);
			
			ImageButton imageButton = (ImageButton) newView.findViewById(R.id.playButton);
			imageButton.setOnClickListener(new View.OnClickListener()
											{					
												@Override
												public void onClick(View arg0) 									
												{
													mMachineItem.mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanRombergAcquisition2));
												}
											});
			
			ImageButton stopButton = (ImageButton) newView.findViewById(R.id.stopButton);
			stopButton.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View arg0) 									
				{
					mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanRombergPreparation));
				}
			});
			
			container.removeAllViews();
			container.addView(newView, 0);
		}

		@Override
		public void ProcessEvt(EventMachineComUpdate evt) 
		{
			switch (evt.mEvtType)
			{
				case EventMachineComUpdateType_BilanRombergPreparation:
				{
					changeState(mStatePreparation);
					break;
				}
				// Only the board sensor is started for the second run, so mHeartRateValue keeps
				// the average from the first run.
				case EventMachineComUpdateType_BilanRombergAcquisition2:
				{
					mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_SendStartSensor));
					changeState(mStateAcquisition2);
					break;
				}
			}
		}

		@Override
		public void sendCheckUpStepStart() 
		{
			mMachineItem.mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanRombergConsignes2));			
		}
	}
	public StateConsignes2BilanRomberg mStateConsignes2 = new StateConsignes2BilanRomberg();
	
	
		
/*---------------------------------------------------------------------------------------

F) ACQUISITION DU BILAN DE ROMBERG 2

----------------------------------------------------------------------------------------*/		
	protected class StateAcquisition2BilanRomberg implements StateStdBilanRomberg 
	{
		BarycentreView mBarycentreView;
		TextView mTempsTextView;
		/**
		 * Per-state guard with the same role as in the first acquisition: it stops a redraw from
		 * starting a second countdown.
		 */
		boolean mbTimerRunning = false;

		@Override
		public void Draw(Context context, ViewGroup container) 
		{			
			ViewGroup newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bilan_romberg_acquisition_2_layout, container, false);
			mTempsTextView = (TextView) newView.findViewById(R.id.consignes);

			ImageButton stopButton = (ImageButton) newView.findViewById(R.id.stopButton);
			stopButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					if (mTimer != null)
					{
						mTimer.cancel();
					}

					mbTimerRunning = false;
					mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_SendStopSensor));
					mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_SendStopSensorHeartRate));
					mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanRombergPreparation));
				}
			});
			
			mBarycentreView = (BarycentreView) newView.findViewById(R.id.barycentreView);

			container.removeAllViews();
			container.addView(newView, 0);
			
			// Redraws while the countdown is running reuse the existing timer and only rebind the
			// stop button and the views.
			if (!mbTimerRunning)
			{
				mTimer = new CountDownTimer(NB_MS_TIMER_ACQUISITION, 1000) 
				{
					public void onTick(long millisUntilFinished) 
					{		     
						mTempsTextView.setText("" + Huber360Application.getContext().getString(R.string.remote_bilan_acquisition_en_cours) + " " + millisUntilFinished / 1000);
					}

					public void onFinish() 
					{
						mTempsTextView.setText("done!");
						// Requests the score step first; the rest of onFinish saves data, so the
						// results screen may be built while saving is still in progress.
						mMachineItem.mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanRombergScore));
						mbTimerRunning = false;

						// Both traces are written under the current assessment's ID with separate
						// prefixes; the results screen later reads the same lists from memory.
						FileDataBaseMgr fileDataBaseMgr = FileDataBaseMgr.getInstance();
						fileDataBaseMgr.setPointsBilan(mMachineItem.mCurrentBilan.mID, "StabilityEyesOpened_", mPointArrayEO);
						fileDataBaseMgr.setPointsBilan(mMachineItem.mCurrentBilan.mID, "StabilityEyesClosed_", mPointArrayEC);

						// mise à jour du poids
						BilanDataSource bilanDataSource = new BilanDataSource(mMachineItem.mContext);
						// The weight and heart rate are set on the assessment object before
						// saveBilan, so one save stores both of them.
						mMachineItem.mCurrentBilan.setStepMask(1);
						// si presence cale, on retranche 2Kg
						if (mbPresenceCalePied)
						{
							mlfPoids -= 2;
						}
						// Example: 74.6 read with a wedge becomes 72.6 and rounds to 73; without a
						// wedge it rounds to 75.
						mMachineItem.mCurrentBilan.mPoids = Math.round(mlfPoids);
						// This is the average computed when the first acquisition finished,
						// because the second acquisition collects no heart-rate samples.
						mMachineItem.mCurrentBilan.mHeartRate = mHeartRateValue;
						bilanDataSource.saveBilan(mMachineItem.mCurrentBilan);

						// arret de l acquisition barycentre
						mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_SendStopSensor));
					}
				}.start();			
				mbTimerRunning = true;
			}
		}

		@Override
		public void ProcessEvt(EventMachineComUpdate evt) 
		{
			switch (evt.mEvtType)
			{
				case EventMachineComUpdateType_BilanRombergPreparation:
				{
					changeState(mStatePreparation);
					break;
				}
				
				case EventMachineComUpdateType_BilanRombergScore:
				{
					changeState(mStateResultats);
					break;
				}
				
				case EventMachineComUpdateType_SensorBoard:
				{				
					EventMachineComUpdateMachineSensorBoard evtCpy = (EventMachineComUpdateMachineSensorBoard) evt;
	
					// Eyes-closed samples go to the second list and do not affect the weight
					// counter.
					mPointArrayEC.add(new Vector2D(evtCpy.mlfValueBarycentreX, evtCpy.mlfValueBarycentreY));

					// update gui
					if (mBarycentreView != null)
					{
						mBarycentreView.SetBarycentre((float)evtCpy.mlfValueBarycentreX, (float)evtCpy.mlfValueBarycentreY) ;
					}					
					
					break;
				}
			}
		}

		@Override
		public void sendCheckUpStepStart() 
		{
			mMachineItem.mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanRombergAcquisition2));			
		}
	}
	public StateAcquisition2BilanRomberg mStateAcquisition2 = new StateAcquisition2BilanRomberg();
	
	
	
/*---------------------------------------------------------------------------------------

F) RESULTATS DU BILAN DE ROMBERG

----------------------------------------------------------------------------------------*/	
	protected class StateResultatsBilanRomberg implements StateStdBilanRomberg 
	{				
		@Override
		public void Draw(Context context, ViewGroup container) 
		{
			ViewGroup newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bilan_romberg_resultats_layout, container, false);
			
			RombergView rombergViewYO = (RombergView) newView.findViewById(R.id.rombergViewYO);
			// compute fills the center, length, area and mean speed fields that are read just
			// below, so it must run before those fields are formatted.
			rombergViewYO.compute(mPointArrayEO);

			TextView centreTextView = (TextView) newView.findViewById(R.id.centreYO);
			// The format strings come from resources, and each one must have as many placeholders
			// as the values passed here.
			centreTextView.setText(String.format(context.getString(R.string.bilan_romberg_centre), rombergViewYO.mEllipsoidCenter.mX, rombergViewYO.mEllipsoidCenter.mY));

			TextView longueurTextView = (TextView) newView.findViewById(R.id.longueurYO);
			longueurTextView.setText(String.format(context.getString(R.string.bilan_romberg_longueur), rombergViewYO.mlfLongueurVermicelle));

			TextView areaTextView = (TextView) newView.findViewById(R.id.areaYO);
			areaTextView.setText(String.format(context.getString(R.string.bilan_romberg_aire), rombergViewYO.mlfArea));

			TextView vitesseTextView = (TextView) newView.findViewById(R.id.vitesseYO);
			vitesseTextView.setText(String.format(context.getString(R.string.bilan_romberg_vitesse), rombergViewYO.mlfVitesseMoyenne));
			
			RombergView rombergViewYF = (RombergView) newView.findViewById(R.id.rombergViewYF);
			rombergViewYF.compute(mPointArrayEC);

			TextView centreTextView1 = (TextView) newView.findViewById(R.id.centreYF);
			centreTextView1.setText(String.format(context.getString(R.string.bilan_romberg_centre), rombergViewYF.mEllipsoidCenter.mX, rombergViewYF.mEllipsoidCenter.mY));

			TextView longueurTextView1 = (TextView) newView.findViewById(R.id.longueurYF);
			longueurTextView1.setText(String.format(context.getString(R.string.bilan_romberg_longueur), rombergViewYF.mlfLongueurVermicelle));

			TextView areaTextView1 = (TextView) newView.findViewById(R.id.areaYF);
			areaTextView1.setText(String.format(context.getString(R.string.bilan_romberg_aire), rombergViewYF.mlfArea));

			TextView vitesseTextView1 = (TextView) newView.findViewById(R.id.vitesseYF);
			vitesseTextView1.setText(String.format(context.getString(R.string.bilan_romberg_vitesse), rombergViewYF.mlfVitesseMoyenne));
			
			// Ratio of eyes-closed area to eyes-open area, for example 3.0 / 2.0 gives 1.5; it
			// stays 0 when the eyes-open area is zero or negative, which avoids dividing by zero.
			double lfQ = 0;
			if (rombergViewYO.mlfArea > 0)
				lfQ = rombergViewYF.mlfArea / rombergViewYO.mlfArea;
			
			TextView QTextView = (TextView) newView.findViewById(R.id.textQ);
			QTextView.setText(String.format(context.getString(R.string.bilan_romberg_quotient_valeur), lfQ));
			
			// calcul de fenetre minimum
			double lfRayon1 = rombergViewYO.getRayonCmFenetre();
			// Both plots get the larger of the two window radii, for example 3.5 and 5.0 set both
			// to 5.0, so the two traces are drawn in the same window.
			double lfRayon2 = rombergViewYF.getRayonCmFenetre();
			if (lfRayon1 < lfRayon2)
			{
				rombergViewYO.setRayonCmFenetre(lfRayon2);
				rombergViewYF.setRayonCmFenetre(lfRayon2);
			}
			else
			{
				rombergViewYO.setRayonCmFenetre(lfRayon1);
				rombergViewYF.setRayonCmFenetre(lfRayon1);				
			}
			
			ImageButton imageButton = (ImageButton) newView.findViewById(R.id.playButton);
			imageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) 									
				{
					// Restarting from results clears both traces before asking for preparation, so
					// the next test starts empty.
					mPointArrayEO.clear();
					mPointArrayEC.clear();
					mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanRombergPreparation));
				}
			});

			container.removeAllViews();
			container.addView(newView, 0);
		}

		@Override
		public void ProcessEvt(EventMachineComUpdate evt) 
		{
			// Preparation is the only way out of results, so every other update is ignored here.
			if (evt.mEvtType == EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanRombergPreparation)
			{
				changeState(mStatePreparation);
			}
		}

		@Override
		public void sendCheckUpStepStart() 
		{
			// Re-entry posts the score request, which the machine answers with an update that this
			// state ignores.
			mMachineItem.mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanRombergScore));			
		}
	}
	public StateResultatsBilanRomberg mStateResultats = new StateResultatsBilanRomberg();
	
	
	
	
	
	
	// internal machine state 
	public StateStdBilanRomberg mCurrentState = mStateIdle; 	
	
	/**
	 * Swiping is allowed only on the idle, preparation and results screens and is locked during
	 * instructions and acquisition; the new state is then drawn into the stored container.
	 */
	public void changeState(StateStdBilanRomberg newState)
	{
		if ((newState == mStateIdle) || (newState == mStatePreparation) || (newState == mStateResultats))
		{
			mBilanState.setSwipeable(true);			
		}
		else
		{
			mBilanState.setSwipeable(false);
		}

		// The state is set before Draw, so redrawing inflates the new state's layout.
		mCurrentState = newState;
		Draw(mContext, mContainer);		
	}
	
	
	/**
	 * Delegates to the current state first and only then stores the arguments, so the first call
	 * must supply a valid context and container itself.
	 */
	public void Draw(Context context, ViewGroup container) 
	{
		mCurrentState.Draw(context, container);
		mContext = context;
		mContainer = container;
	}

	/**
	 * Every update goes only to the current state, and each state handles just the types it
	 * expects.
	 */
	public void ProcessEvent(EventMachineComUpdate evt) 
	{
		mCurrentState.ProcessEvt(evt);
	}
	
	/**
	 * Lets the current state repeat its step request, so calling this again re-requests the same
	 * step.
	 */
	public void initialisation()
	{
		mCurrentState.sendCheckUpStepStart();
	}

	/**
	 * Cancels only the shared timer; the sensors are not stopped here.
	 */
	public void garbage() 
	{
		if (mTimer != null)
		{
			mTimer.cancel();
		}		
	}
	
	
	/**
	 * Contract for each step: Draw builds its screen, ProcessEvt reacts to bus updates, and
	 * sendCheckUpStepStart posts the request that belongs to that step.
	 */
	protected interface StateStdBilanRomberg
	{
		public void Draw(Context context, ViewGroup container);
		public void ProcessEvt(EventMachineComUpdate evt);
		public void sendCheckUpStepStart();
	}
}
