/*
 * Runs the single-leg stance step of an assessment as a five-state machine, measuring the left
 * side first and then the right. The host passes machine updates to ProcessEvent and redraw calls
 * to Draw, and both go to mCurrentState. Each state answers some update types by calling
 * changeState, which redraws the saved container with the new state's layout. Buttons never switch
 * state directly: they post requests on the machine's local bus, and the update that comes back
 * moves the state. setMachine, setBilan and a first Draw must come before any state change. The
 * outer fields hold the side index, the seconds per side and the barycentre points, and all states
 * share them.
 */
package com.qualerel.huber360.bilan;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualerel.huber360.Huber360Application;
import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventMachineComRequest;
import com.qualerel.huber360.communication.EventMachineComRequest.EventMachineComRequestType;
import com.qualerel.huber360.communication.EventMachineComRequestSendBilanUnipodalAction;
import com.qualerel.huber360.communication.EventMachineComUpdate;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineSensorBoard;
import com.qualerel.huber360.db.BilanDataSource;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.remote.BarycentreView;
import com.qualerel.huber360.srv.MachineItem;
import com.qualerel.huber360.srv.SeanceBilanState;
import com.qualerel.huber360.util.Vector2D;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class StepBilanUnipodal implements StepBilanStd {


	/**
	 * Contract each state implements: Draw replaces the whole container content, ProcessEvt may
	 * call changeState, and sendCheckUpStepStart is the request sent when the step is
	 * (re)initialised in that state.
	 */
	protected interface StateStdBilanUnipodal
	{		
		public void Draw(Context context, ViewGroup container);
		public void ProcessEvt(EventMachineComUpdate evt);
		public void sendCheckUpStepStart();
	};
	
	//States
	StateIdleBilanUnipodal mStateIdle = new StateIdleBilanUnipodal();
	StatePreparationBilanUnipodal mStatePreparation = new StatePreparationBilanUnipodal();
	StateConsigneBilanUnipodal mStateConsigne = new StateConsigneBilanUnipodal();
	StateAcquisitionBilanUnipodal mStateAcquisition = new StateAcquisitionBilanUnipodal();
	StateResultatsBilanUnipodal mStateScore = new StateResultatsBilanUnipodal();
	
	/**
	 * Saved by Draw so changeState can redraw without the caller passing the views again; both
	 * stay null until the first Draw.
	 */
	private Context mContext;
	private ViewGroup mContainer;

	private static final int NB_ACQUISITION = 2;	
	private static final int INDEX_UNIPODAL_GAUCHE = 0;
	private static final int INDEX_UNIPODAL_DROITE = 1;
	/**
	 * Index of the side being measured, used to pick the time slot, the point list and the
	 * instruction text; StopAcquisition raises it to NB_ACQUISITION once both sides are done.
	 */
	private int mCurrentAcquisition = 0;
	
	private static final int NB_SECONDS_MAX_ACQUISITION = 30;
	/**
	 * Elapsed whole seconds per side, indexed like mCurrentAcquisition and stored in the bilan
	 * when both sides are finished.
	 */
	private long [] mArrayTempsAcq;
	
	/**
	 * Barycentre samples per side, filled by sensor-board updates during acquisition and saved,
	 * then shown in the results.
	 */
	private ArrayList<Vector2D> mPointArrayGauche = new ArrayList<Vector2D>();	
	private ArrayList<Vector2D> mPointArrayDroite = new ArrayList<Vector2D>();
	
	private MachineItem mMachineItem;
	
	/**
	 * Starts in the idle state, so the first initialisation posts the preparation request.
	 */
	StateStdBilanUnipodal mCurrentState = mStateIdle;
	
	private SeanceBilanState mBilanState;
	
	private EventBus mLocalBus;
	
	/**
	 * The time array is sized from NB_ACQUISITION, so it has one slot for each side index.
	 */
	public StepBilanUnipodal() {
		mArrayTempsAcq = new long[NB_ACQUISITION];
	}
	
	@Override
	public void initialisation()
	{
		// Sends whatever request the current state defines; in idle or preparation this asks the
		// machine for the preparation phase.
		mCurrentState.sendCheckUpStepStart();
	}
	
	@Override
	public void garbage()
	{
		// Stops the acquisition tick if a timer was ever created; a cancelled Timer cannot be
		// reused, which is why acquisition creates a new one each time.
		if(mTimerTimeCount!=null)
			mTimerTimeCount.cancel();
	}
	
	@Override
	public void setMachine(MachineItem machine) {
		mMachineItem = machine;
		// All requests from every state go out on this bus, so setMachine must be called before
		// initialisation or any button press.
		mLocalBus = mMachineItem.mLocalBus;
	}
	@Override
	public void setBilan(SeanceBilanState seanceBilan) {
		mBilanState = seanceBilan;
		
	}
	
	@Override
	public void Draw(Context context, ViewGroup container) {		
		// The state draws first; the container is then saved for later redraws by changeState.
		mCurrentState.Draw(context, container);
		
		mContext = context;
		mContainer = container;	
	}	
	
	@Override
	public void ProcessEvent(EventMachineComUpdate evt) {
		mCurrentState.ProcessEvt(evt);
	}		
	
	public void changeState(StateStdBilanUnipodal state) {
		
		// Swiping between steps is allowed only in idle, preparation and results; during
		// instructions and acquisition it is locked so a running measurement is not left.
		if(state == mStateIdle || state == mStatePreparation || state == mStateScore)
			mBilanState.setSwipeable(true);
		else
			mBilanState.setSwipeable(false);

		mCurrentState = state;
		// Redraws with the saved context and container, so Draw must already have been called
		// once.
		Draw(mContext,mContainer);
	}
	
	/**
	 * Shared between the acquisition state, which creates it, and garbage, which cancels it.
	 */
	Timer mTimerTimeCount;
	
	protected class StateIdleBilanUnipodal implements StepBilanUnipodal.StateStdBilanUnipodal
	{
		
		@Override
		public void Draw(Context context, ViewGroup container)
		{		
			ViewGroup newView = (ViewGroup)LayoutInflater.from(context).inflate(
					R.layout.bilan_idle_layout, container, false);	
			container.removeAllViews();
			container.addView(newView,0);
		}		
		@Override
		public void ProcessEvt(EventMachineComUpdate evt)
		{
			// Only the preparation update leaves idle; every other update is ignored here.
			switch(evt.mEvtType) {
			case EventMachineComUpdateType_BilanUnipodalPreparation:
				changeState(mStatePreparation);
				break;
			default:
				break;
			}
		}
		
		@Override
		public void sendCheckUpStepStart() {
			mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanUnipodalPreparation));
		}
	};
	
	protected class StatePreparationBilanUnipodal implements StepBilanUnipodal.StateStdBilanUnipodal {
		
		@Override
		public void Draw(Context context, ViewGroup container) {		
			ViewGroup newView = (ViewGroup)LayoutInflater.from(context).inflate(
					R.layout.bilan_unipodal_preparation_layout, container, false);		
			
			ImageButton imageButton = (ImageButton)newView.findViewById(R.id.playButton);		
			imageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A new run always starts from the left side, whatever was measured before.
					mCurrentAcquisition = INDEX_UNIPODAL_GAUCHE;
					// The second argument is 0 here and 1 when the instruction screen's play
					// button starts recording; the machine's action update then moves to
					// instructions.
					mLocalBus.post(new EventMachineComRequestSendBilanUnipodalAction(mCurrentAcquisition,0));
				}
			});		
			container.removeAllViews();
			container.addView(newView,0);
		}		
		
		@Override
		public void ProcessEvt(EventMachineComUpdate evt) {
			switch(evt.mEvtType) {
			case EventMachineComUpdateType_BilanUnipodalAction:
				changeState(mStateConsigne);
				break;		
			default:
				break;
			}
		}
		
		@Override
		public void sendCheckUpStepStart() {
			mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanUnipodalPreparation));
		}	
	
	};
	
	protected class StateConsigneBilanUnipodal implements StepBilanUnipodal.StateStdBilanUnipodal {
		
		@Override
		public void Draw(Context context, ViewGroup container)
		{		
			ViewGroup newView = (ViewGroup)LayoutInflater.from(context).inflate(
					R.layout.bilan_unipodal_consignes_layout, container, false);
			
			TextView consignes = (TextView)newView.findViewById(R.id.consignes);
			// Index 0 is the left side, so the first instruction text goes with the left
			// measurement and the second with the right.
			if(mCurrentAcquisition == 0)
				consignes.setText(context.getString(R.string.remote_unipodal_consignes_1));
			else
				consignes.setText(context.getString(R.string.remote_unipodal_consignes_2));
					

			ImageButton imageButton = (ImageButton)newView.findViewById(R.id.playButton);		
			imageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_SendStartSensor));				
					// Resets the counter and the points of the current side before recording, so a
					// repeated side starts from zero samples and zero seconds.
					mArrayTempsAcq[mCurrentAcquisition] = 0;
					if(mCurrentAcquisition == INDEX_UNIPODAL_GAUCHE)
						mPointArrayGauche.clear();
					else
						mPointArrayDroite.clear();
					mLocalBus.post(new EventMachineComRequestSendBilanUnipodalAction(mCurrentAcquisition,1));
				}
			});
			
			ImageButton stopButton = (ImageButton)newView.findViewById(R.id.stopButton);		
			stopButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Going back is done by asking for preparation; the preparation update handled
					// below then changes state.
					mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanUnipodalPreparation));
				}
			});
		    
			container.removeAllViews();
			container.addView(newView,0);
		}
		
		@Override
		public void ProcessEvt(EventMachineComUpdate evt)
		{
			switch(evt.mEvtType) {
			// A preparation update returns to the start screen, and an action update (answering
			// the play request) starts acquisition.
			case EventMachineComUpdateType_BilanUnipodalPreparation:
				changeState(mStatePreparation);
				break;
			case EventMachineComUpdateType_BilanUnipodalAction:
				changeState(mStateAcquisition);
				break;		
			default:
				break;
			}
		}		
		
		@Override
		public void sendCheckUpStepStart() {			
		}
		
	};

	protected class StateAcquisitionBilanUnipodal implements StepBilanUnipodal.StateStdBilanUnipodal {
		
		TextView mTempsTextView;
		BarycentreView mBarycentreView;
		/**
		 * Guards against a second Timer when this state is redrawn while one is already running,
		 * and lets StopAcquisition act only once.
		 */
		boolean mbTimerRunning = false;
		
		@Override
		public void Draw(Context context, ViewGroup container) {		
			
			ViewGroup newView = (ViewGroup)LayoutInflater.from(context).inflate(
					R.layout.bilan_unipodal_acquisition_layout, container, false);			
			
			mTempsTextView = (TextView)newView.findViewById(R.id.consignes);
			// Shows the current side's seconds, which are 0 right after the play button reset
			// them.
			mTempsTextView.setText(Huber360Application.getContext().getString(R.string.remote_bilan_acquisition_en_cours) +
					" " +
					mArrayTempsAcq[mCurrentAcquisition]);
			
			ImageButton imageButton = (ImageButton)newView.findViewById(R.id.stopButton);		
			imageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {					
					StopAcquisition();
				}
			});
			
			mBarycentreView = (BarycentreView) newView.findViewById(R.id.barycentreView);
			container.removeAllViews();
			container.addView(newView,0);
			if(!mbTimerRunning)
			{	
				// A fresh Timer each time, because StopAcquisition cancels the previous one and a
				// cancelled Timer rejects new tasks.
				mTimerTimeCount = new Timer();
				mTimerTimeCount.schedule(new TimerTask() {
					public void run() 
					{
						// This runs on the Timer thread once per second after a one-second delay.
						// It only posts a message, so counting, ending the side at 30 s and
						// updating the label all happen on the handler's thread.
						
						mHandler.obtainMessage(1).sendToTarget();
					}
				}, 1000L,1000L);				
				mbTimerRunning = true;
			}
		}
		
		/**
		 * The handler is created with the enclosing step, so it is bound to that thread's Looper.
		 * It counts the elapsed seconds of the current side, ends the side at the limit and
		 * otherwise refreshes the elapsed-time label.
		 */
		private Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	// Timer.cancel does not stop a tick already posted, so a late message after
	        	// StopAcquisition is dropped here.
	        	if(!mbTimerRunning)
	        		return;
	        	mArrayTempsAcq[mCurrentAcquisition]++;
	        	// The 30th tick ends the side without updating the label, so the label shows at
	        	// most 29 while the stored time becomes 30.
	        	if(mArrayTempsAcq[mCurrentAcquisition]==NB_SECONDS_MAX_ACQUISITION)
	        	{
	        		StopAcquisition();
	        		return;
	        	}
	        	mTempsTextView.setText(Huber360Application.getContext().getString(R.string.remote_bilan_acquisition_en_cours) +
	        			" " +
	        			mArrayTempsAcq[mCurrentAcquisition]);
	        }
		};		
		
		@Override
		public void ProcessEvt(EventMachineComUpdate evt)
		{			
			switch(evt.mEvtType) {
			case EventMachineComUpdateType_SensorBoard:			
				// The sensor-board update type is read as the sensor-board event class to get the
				// barycentre coordinates.
				EventMachineComUpdateMachineSensorBoard evtCpy = (EventMachineComUpdateMachineSensorBoard)evt;	
				// Samples go to the left list while the index is 0 and to the right list
				// otherwise.
				if(mCurrentAcquisition == 0)
					mPointArrayGauche.add(new Vector2D(evtCpy.mlfValueBarycentreX,evtCpy.mlfValueBarycentreY));	
				else
					mPointArrayDroite.add(new Vector2D(evtCpy.mlfValueBarycentreX,evtCpy.mlfValueBarycentreY));	
				// The view is null until this state has been drawn, so updates arriving earlier
				// are only recorded.
				if(mBarycentreView!=null) {
					mBarycentreView.SetBarycentre((float)evtCpy.mlfValueBarycentreX, (float)evtCpy.mlfValueBarycentreY);
				}
				break;
			// After the first side, StopAcquisition asks for the next action; its update brings
			// back the instruction screen for the right side.
			case EventMachineComUpdateType_BilanUnipodalAction:
				changeState(mStateConsigne);
				break;		
			case EventMachineComUpdateType_BilanUnipodalScore:				
				changeState(mStateScore);
				break;
			case EventMachineComUpdateType_BilanMarcheLegDown:				
				// A leg-down update ends the current side just as the stop button or the time
				// limit does.
				StopAcquisition();
				break;			
			default:
				break;
			}
		}		
		
		@Override
		public void sendCheckUpStepStart() {			
		}

		private void StopAcquisition()
		{			
			// Stop button, time limit and leg-down update can all call this; the flag makes only
			// the first call act, so the side index is raised once.
			if(!mbTimerRunning)
				return;
			if(mTimerTimeCount!=null)
			{
				mTimerTimeCount.cancel();
				mTimerTimeCount.purge();
			}
			mbTimerRunning = false;
			// Removes ticks already queued with what code 1, the code the timer task posts.
			mHandler.removeMessages(1);
			
			mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_SendStopSensor));
			
			// Example: after the left side the index goes 0 to 1 and the right side is requested;
			// after the right side it goes 1 to 2, equal to NB_ACQUISITION, and the results are
			// saved.
			mCurrentAcquisition++;
			
			if(mCurrentAcquisition==NB_ACQUISITION)
			{
				FileDataBaseMgr fileDataBaseMgr = FileDataBaseMgr.getInstance();
				// Both point lists are written to files under the current bilan's ID, with
				// separate name prefixes for left and right.
				fileDataBaseMgr.setPointsBilan(mMachineItem.mCurrentBilan.mID, "UnipodalLeft_", mPointArrayGauche);
				fileDataBaseMgr.setPointsBilan(mMachineItem.mCurrentBilan.mID, "UnipodalRight_", mPointArrayDroite);	

				BilanDataSource bilanDataSource = new BilanDataSource(mMachineItem.mContext);				
				mMachineItem.mCurrentBilan.setStepMask(2);
				mMachineItem.mCurrentBilan.mTempsUnipodalGauche = mArrayTempsAcq[INDEX_UNIPODAL_GAUCHE];
				mMachineItem.mCurrentBilan.mTempsUnipodalDroite = mArrayTempsAcq[INDEX_UNIPODAL_DROITE];
				bilanDataSource.saveBilan(mMachineItem.mCurrentBilan);
				
				// The results screen appears only when the machine answers this score request with
				// a score update.
				mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanUnipodalScore));
			}
			else
			{
				mLocalBus.post(new EventMachineComRequestSendBilanUnipodalAction(mCurrentAcquisition,0));
				// Before the right side starts, its point list is emptied; the left list is kept
				// for saving.
				mPointArrayDroite.clear();
			}
		}		
	};	
	
	
	protected class StateResultatsBilanUnipodal implements StepBilanUnipodal.StateStdBilanUnipodal
	{
		@Override
		public void Draw(Context context, final ViewGroup container)  	{				
			ViewGroup newView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.bilan_unipodal_resultats_layout, container, false);						

			TextView tempsGauche = (TextView) newView.findViewById(R.id.textDureeGauche);
			// Times are shown whole seconds; a side with no samples still shows its time but keeps
			// the layout's default figures.
			tempsGauche.setText(String.format("%d s", mArrayTempsAcq[0]));			
			RombergView rombergViewGauche = (RombergView)newView.findViewById(R.id.unipodalGauche);
			if(mPointArrayGauche.size()!=0) {
				// compute runs only on non-empty lists, and its center, path length and area feed
				// the three labels below.
				rombergViewGauche.compute(mPointArrayGauche);
				TextView centreTextView = (TextView) newView.findViewById(R.id.centreGauche);
				centreTextView.setText(String.format(context.getString(R.string.bilan_romberg_centre), (rombergViewGauche.mEllipsoidCenter.mX), (rombergViewGauche.mEllipsoidCenter.mY)));
				TextView longueurTextView = (TextView) newView.findViewById(R.id.longueurGauche);
				longueurTextView.setText(String.format(context.getString(R.string.bilan_romberg_longueur), (rombergViewGauche.mlfLongueurVermicelle)));
				TextView areaTextView = (TextView) newView.findViewById(R.id.areaGauche);
				areaTextView.setText(String.format(context.getString(R.string.bilan_romberg_aire), (rombergViewGauche.mlfArea)));			
			}

			TextView tempsDroite = (TextView) newView.findViewById(R.id.textDureeDroite);
			tempsDroite.setText(String.format("%d s", mArrayTempsAcq[1]));
			RombergView rombergViewDroite = (RombergView)newView.findViewById(R.id.unipodalDroite);
			if(mPointArrayDroite.size()!=0) {
				rombergViewDroite.compute(mPointArrayDroite);
				TextView centreTextView = (TextView) newView.findViewById(R.id.centreDroite);
				centreTextView.setText(String.format(context.getString(R.string.bilan_romberg_centre), (rombergViewDroite.mEllipsoidCenter.mX), (rombergViewDroite.mEllipsoidCenter.mY)));
				TextView longueurTextView = (TextView) newView.findViewById(R.id.longueurDroite);
				longueurTextView.setText(String.format(context.getString(R.string.bilan_romberg_longueur), (rombergViewDroite.mlfLongueurVermicelle)));
				TextView areaTextView = (TextView) newView.findViewById(R.id.areaDroite);
				areaTextView.setText(String.format(context.getString(R.string.bilan_romberg_aire), (rombergViewDroite.mlfArea)));					
			}	
			
			// Both plots get the larger of the two window radii so they share one scale; for
			// example radii 3.0 and 5.0 both become 5.0.
			double lfRayon1 = rombergViewGauche.getRayonCmFenetre();
			double lfRayon2 = rombergViewDroite.getRayonCmFenetre();
			if(lfRayon1<lfRayon2){
				rombergViewGauche.setRayonCmFenetre(lfRayon2);
				rombergViewDroite.setRayonCmFenetre(lfRayon2);
			}
			else {				
				rombergViewGauche.setRayonCmFenetre(lfRayon1);
				rombergViewDroite.setRayonCmFenetre(lfRayon1);
			}

			ImageButton imageButton = (ImageButton)newView.findViewById(R.id.playButton);
			imageButton.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					// Starting over goes through a preparation request; the preparation update
					// then returns to the preparation state, whose play button resets the side
					// index to left.
					mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanUnipodalPreparation));					
					}
			});			
						
			container.removeAllViews();
			container.addView(newView,0);
		};
		
		@Override
		public void ProcessEvt(EventMachineComUpdate evt)
		{			
			switch(evt.mEvtType) {
			// Only the preparation update leaves the results; sensor or score updates are ignored
			// here.
			case EventMachineComUpdateType_BilanUnipodalPreparation:
				changeState(mStatePreparation);
				break;		
			default:
				break;
			}			
		}
		
		@Override
		public void sendCheckUpStepStart() {
			// Re-initialising while on the results asks again for the score rather than for
			// preparation.
			mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanUnipodalScore));
		}
		
	};	
}
