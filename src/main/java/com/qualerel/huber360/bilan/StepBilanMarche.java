package com.qualerel.huber360.bilan;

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
import com.qualerel.huber360.communication.EventMachineComRequest.EventMachineComRequestType;
import com.qualerel.huber360.communication.EventMachineComUpdate;
import com.qualerel.huber360.communication.EventMachineComUpdate.EventMachineComUpdateType;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineSensorBoard;
import com.qualerel.huber360.db.BilanDataSource;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.remote.BarycentreView;
import com.qualerel.huber360.srv.MachineItem;
import com.qualerel.huber360.srv.SeanceBilanState;
import com.qualerel.huber360.util.Vector2D;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Step controller for the walking assessment, built as a state machine Idle → Preparation →
 * Acquisition → Score. Button clicks only post requests on the local bus; the state changes when
 * the matching update event comes back through ProcessEvent.
 */
public class StepBilanMarche implements StepBilanStd {

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Attributs & Constructor
	///////////////////////////////////////////////////////////////////////////////////////////////

	// La durée d'acquisition de la marche
	private static final int NB_MS_TIMER_ACQUISITION = 50000;

	// Le diviseur d'affichage
	private static final int DIVIDER_AFFICHAGE = 4;

	// Différent état possibles pour le bilan
	StateIdleBilanMarche mStateIdle 					= new StateIdleBilanMarche();
	StatePreparationBilanMarche mStatePreparation 		= new StatePreparationBilanMarche();
	StateAcquisitionBilanMarche mStateAcquisition 		= new StateAcquisitionBilanMarche();
	StateScoreBilanMarche mStateScore 					= new StateScoreBilanMarche();

	// Le context et le conteneur
	private Context mContext;
	private ViewGroup mContainer;

	// Tableau de point que l'on résouds pour les représenter graphique ensuite
	protected ArrayList<Vector2D> mPointArray = new ArrayList<Vector2D>();

	// C'est le state actuellement en cours
	private StateStdBilanMarche mCurrentState = mStateIdle;

	// Le timer de l'acquisition
	CountDownTimer mTimer;

	// Le MacheItem et le local bus
	private MachineItem mMachineItem;
	private EventBus    mLocalBus;

	// Et enfin le bilan en cours. Ceci nous permettra de garder et fixer les informations pour l'ensemble du bilan
	private SeanceBilanState mBilanState ;

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Fonction standards
	///////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Cette fonction permet d'envoyer une demande de mise à jour pour le diagnostic.
	 * Cette demande sera traitée de manière asynchrone et donc la vue sera affectée
	 * que plus tard.
	 */
	public void initialisation() {
		mCurrentState.sendCheckUpStepStart();
	}

	/**
	* Cette fonction annule le Timer à la fin des acquisitions
	*/
	public void garbage() {
		if (mTimer != null)
			mTimer.cancel();
	}


	/**
	 * Fixe la machine pour retrouver le DIAGNOSTIC Item
	 * @param machineItem
	 */
	public void setMachine(MachineItem machineItem) {
		// Must be called before initialisation() or any click, because every state posts its
		// requests on mLocalBus taken from this item.
		mMachineItem = machineItem;
		mLocalBus = mMachineItem.mLocalBus;
	}

	/**
	 * Fixe la SeanceBilan qui sert à stocker la définition du bilan
	 * @param seanceBilan
	 */
	public void setBilan(SeanceBilanState seanceBilan) {
		mBilanState = seanceBilan;
	}

	/**
	 * Cette fonction / son contrat, demande à ce que les vues soient affichées
	 * @param context context Android
	 * @param container container sur lequelle on ajoute son layout
	 */
	public void Draw(Context context, ViewGroup container) {
		// The new state is drawn first and context and container are kept afterwards, so
		// changeState() can redraw later with the same pair. Draw must therefore run once before
		// any changeState(), or the redraw gets null.
		mCurrentState.Draw(context, container);
		mContext = context;
		mContainer = container;
	}

	/**
	 * Fonction de traitement d'evenement
	 * @param evt l'evenement à poser au step
	 */
	public void ProcessEvent(EventMachineComUpdate evt) {
		mCurrentState.ProcessEvt(evt);
	}

	/**
	 * Permet de changer l'etat du state et de redessiner la vue en fonction
	 * @param state nouveau state
	 */
	public void changeState(StateStdBilanMarche state) {
		// Verifie l'etat pour affixer le swippable
		if ((state == mStateIdle) || (state == mStatePreparation) || (state == mStateScore))
			mBilanState.setSwipeable(true);
		else
			mBilanState.setSwipeable(false);

		// Swiping is blocked only while acquiring (Acquisition is the one state not listed above),
		// so the step cannot be left while the timer and sensors run.
		mCurrentState = state;
		Draw(mContext, mContainer);
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	// Classes les diagnostics
	///////////////////////////////////////////////////////////////////////////////////////////////

    
	/**
	 * Classe permettant de faire les calculs nécéssaires à la MARCHE
	 */
	private class MarcheComputer {
		/**
		 * Both extremes start at 0, so mMax is never negative and mMin never positive. An empty
		 * point array leaves all three results at 0.
		 */
		public double 	mMax 		= 0;
		public double	mMin 		= 0;
		public long 	mNBAppuis 	= 0;
		
		/**
		 * Cette fonction permet de faire le calcul en lui même
		 * Le tableau de point nous permet d'en déduire les
		 * maximums gauches et droites 
		 */
		public void compute( ArrayList<Vector2D> pointArray) {
			
			double 	lfValue = 0;
			double 	lfLastValue = 0;
			
			// Seeding the last value with the first sample keeps the first iteration from counting
			// a change of support.
			if (mPointArray.size() != 0 )
				lfLastValue = mPointArray.get(0).mX;
			
			for ( int pnt = 0 ; pnt < mPointArray.size() ; pnt++ ) {
				lfValue = mPointArray.get(pnt).mX;
				
				if (lfValue > mMax)
					mMax = lfValue;
				else if (lfValue < mMin)
					mMin = lfValue;

				// Si le signe a changer, il y a eu un changement d'appuis souhaitez
				if ( lfValue * lfLastValue < 0 )
					mNBAppuis++;
								
				lfLastValue = lfValue;				
			}
		}
	}
	
    
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Interface principale utilisée pour tous les états
	///////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Cette interface permet de factorizer
	 * 
	 * - Le draw sur l'instance par délégation etc
	 * - La première transmition
	 *
	 */
	protected interface StateStdBilanMarche {
		
		/**
		 * Cette fonction dessine les vues
		 * @param context context Android
		 * @param container container sur lequelle on ajoute son layout
		 */
		public void Draw(Context context, ViewGroup container);
		
		public void ProcessEvt(EventMachineComUpdate evt);
				
		/**
		 * Une délégation pour la premier transmition à la machine 
		 */
		public void sendCheckUpStepStart();
	}

	/**
	 * Etat d'attente initial du bilan
	 */
	protected class StateIdleBilanMarche implements StateStdBilanMarche {

		///////////////////////////////////////////////////////////////////////////////////////////
		// Les fonctions associées au diagnostic
		///////////////////////////////////////////////////////////////////////////////////////////

		/**
		 * Cette fonction permet d'envoyer une demande de mise à jour pour le diagnostic.
		 * Cette demande sera traitée de manière asynchrone et donc la vue sera affectée
		 * que plus tard.
		 */
		public void sendCheckUpStepStart() {
			// The machine answers with a BilanMarchePreparation update, which ProcessEvt turns
			// into the move to Preparation.
			mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_BilanMarchePreparation));
		}

		
		/**
		 * Cette fonction affiche le diagnostic en lui même
		 * @param context  
		 * @param container 
		 */
		public void Draw(Context context, ViewGroup container) {
			// On fliate le layout
			ViewGroup  newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bilan_idle_layout, container, false);

			// Remplace le container de la vue avec le resultat de celui inclus de la vue
			container.removeAllViews();
			container.addView(newView, 0);
		}

		public void ProcessEvt(EventMachineComUpdate evt) {
			if ( evt.mEvtType == EventMachineComUpdateType.EventMachineComUpdateType_BilanMarchePreparation ) {
				changeState(mStatePreparation);
			}
		}		
	}

	/**
	 * Etat de préparation avant l'acquisition
	 */
	protected class StatePreparationBilanMarche implements StateStdBilanMarche {

		///////////////////////////////////////////////////////////////////////////////////////////
		// Les fonctions associées au diagnostic
		///////////////////////////////////////////////////////////////////////////////////////////

		/**
		 * Cette fonction permet d'envoyer une demande de mise à jour pour le diagnostic.
		 * Cette demande sera traitée de manière asynchrone et donc la vue sera affectée
		 * que plus tard.
		 */
		public void sendCheckUpStepStart() {
			mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_BilanMarchePreparation));
		}

		
		/**
		 * Cette fonction affiche le diagnostic en lui même
		 * @param context  
		 * @param container 
		 */
		public void Draw	(Context context, ViewGroup container) {
			// On fliate le layout
			ViewGroup  newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bilan_marche_preparation_layout, container, false);

			// On ajoute les actions sur les boutons
			ImageButton imageButton = (ImageButton) newView.findViewById(R.id.playButton);
			// Clearing here makes each new walk start from an empty array. The state changes only
			// when the BilanMarcheAction update comes back, not on the click itself.
			imageButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On remet à zero le tableau
					mPointArray.clear();

					// On demande à la machine de demarrer les capteurs.
					mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_SendStartSensor));

					// On demande au telecommande d'écouter les machines
					mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_BilanMarcheAction));
				}
			});
			
			// Remplace le container de la vue avec le resultat de celui inclus de la vue
			container.removeAllViews();
			container.addView(newView, 0);
		}

		public void ProcessEvt(EventMachineComUpdate evt) {
			if ( evt.mEvtType == EventMachineComUpdateType.EventMachineComUpdateType_BilanMarcheAction ) {
				changeState(mStateAcquisition);
			}
		}		
	}

	/**
	 * Etat représentant l'acquisition des données lors du diagnostic: il est géré par un timer
	 * Un appuis sur btn stop arrête le timer, stoppe les capteurs et envoie
	 * un EventMachineComRequestType.EventMachineComRequestType_BilanMarchePreparation
	 *
	 */
	protected class StateAcquisitionBilanMarche implements StateStdBilanMarche {

		// Le champ text qui permet d'afficher le temps restant
		TextView mTempsTextView;

		// C'est le barycentreView qui reçoit et affiche les positionnements en cours
		BarycentreView mBarycentreView;

		// Indique que le timer à été lancer
		boolean mbTimerRunning = false;

		///////////////////////////////////////////////////////////////////////////////////////////
		// Les fonctions associées au diagnostic
		///////////////////////////////////////////////////////////////////////////////////////////

		/**
		 * Aucune demande n'est envoyée à la machine dans cet état.
		 */
		public void sendCheckUpStepStart() {

		}

		
		/**
		 * Cette fonction affiche le diagnostic en lui même
		 * @param context  
		 * @param container 
		 */
		public void Draw(Context context, ViewGroup container) {
			// On fliate le layout
			ViewGroup  newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bilan_marche_acquisition_layout, container, false);

			// On ajoute les actions sur les boutons & co
			mTempsTextView = (TextView) newView.findViewById(R.id.consignes);

			// On ajoute les actions sur les boutons
			ImageButton stopButton = (ImageButton) newView.findViewById(R.id.stopButton);
			stopButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dans tous les cas on arrête le timer et on stoppe les capteurs en étant certain de les arrêter
					if (mTimer != null) mTimer.cancel();
					// The cancelled timer never reaches onFinish, so an interrupted walk is
					// neither computed nor saved. The flag is reset so the next Draw of this state
					// starts a fresh timer.
					mbTimerRunning = false;
					mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_SendStopSensor));

					// On demande au telecommande de rester à l'écoute des machines
					mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_BilanMarchePreparation));
				}
			});

			// Permet d'affiché les information temps reel
			mBarycentreView = (BarycentreView) newView.findViewById(R.id.barycentreView);

			// Remplace le container de la vue avec le resultat de celui inclus de la vue
			container.removeAllViews();
			container.addView(newView, 0);

			// On déclenche le timer autonome si il n'est pas déjà lancé:
			if (!mbTimerRunning) {
				// 50 000 ms with 1 s ticks. The display divides by 1000 with integer division, so
				// 49 500 ms remaining shows 49.
				mTimer = new CountDownTimer(NB_MS_TIMER_ACQUISITION, 1000) {

					public void onTick(long millisUntilFinished) {
						mTempsTextView.setText(
								Huber360Application.getContext().getString(
										R.string.remote_bilan_acquisition_en_cours) + " " + millisUntilFinished / 1000);
					}
					public void onFinish() {
						mTempsTextView.setText("done!");

						// On demande au cinésiso d'afficher les résultats
						mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_BilanMarcheScore));

						// L'acquisition n'est plus lancée
						mbTimerRunning = false;

						// Dans tous les cas on arrête les capteurs en étant certain de les arrêter
						mLocalBus.post(new EventMachineComRequest(EventMachineComRequestType.EventMachineComRequestType_SendStopSensor));

						//////////////////////////////////////////////////////////////////////////////
						// Demarrer l'analyse des resultats et les sauvegardes associées ici
						//////////////////////////////////////////////////////////////////////////////

						// On calcule les valeurs de la marche à partir du tableau de points
						MarcheComputer computer = new MarcheComputer();
						// The points are saved before the summary fields so the file and the bilan
						// row refer to the same array.
						computer.compute(mPointArray);

						// On stocke le tableau de points avec son ID de bilan associé
						FileDataBaseMgr fileDataBaseMgr = FileDataBaseMgr.getInstance();
						fileDataBaseMgr.setPointsBilan(mMachineItem.mCurrentBilan.mID, "Walk_", mPointArray);

						// Maintenant que l'on a les points, on met le tableau à jour pour les bilan
						BilanDataSource bilanDataSource = new BilanDataSource(mMachineItem.mContext);

						mMachineItem.mCurrentBilan.setStepMask(4);

						// The casts truncate toward zero: a max of 3.7 is stored as 3 and a min of
						// -2.9 as -2.
						mMachineItem.mCurrentBilan.mMarcheMax 			= (long)computer.mMax;
						mMachineItem.mCurrentBilan.mMarcheMin 			= (long)computer.mMin;
						mMachineItem.mCurrentBilan.mMarcheNBAppuis 		= 		computer.mNBAppuis;

						// The saved bilan also feeds the score view, which reads mMarcheNBAppuis
						// from mCurrentBilan.
						bilanDataSource.saveBilan(mMachineItem.mCurrentBilan);
					}
				}.start();

				mbTimerRunning = true;
			}
		}

		public void ProcessEvt(EventMachineComUpdate evt) {

			// SWITCH sur le type d'event entrant
			switch (evt.mEvtType) {

				// Sensor points are recorded only in this state, so samples arriving in Idle,
				// Preparation or Score are dropped. The cast relies on every SensorBoard update
				// being an EventMachineComUpdateMachineSensorBoard.
				case EventMachineComUpdateType_SensorBoard:
					EventMachineComUpdateMachineSensorBoard evtCpy = (EventMachineComUpdateMachineSensorBoard)evt;
					mPointArray.add(new Vector2D(evtCpy.mlfValueBarycentreX, evtCpy.mlfValueBarycentreY));

					// Sensor updates can arrive before the acquisition layout has been drawn, when
					// the view is still null; the point is kept in the array regardless.
					if (mBarycentreView != null)
						mBarycentreView.SetBarycentre((float)evtCpy.mlfValueBarycentreX ,(float)evtCpy.mlfValueBarycentreY);
					break;

				// This update follows a click on stop; it returns to Preparation without computing
				// or saving anything.
				case EventMachineComUpdateType_BilanMarchePreparation:
					changeState(mStatePreparation);
					break;

				case EventMachineComUpdateType_BilanMarcheScore:
					changeState(mStateScore);
					break;

				// Other update types are ignored while acquiring.
				default:
					break;
			}
		}
	}

	/**
	 * Cette classe permet d'afficher les résultats du diagnostic en question
	 *
	 */
	protected class StateScoreBilanMarche implements StateStdBilanMarche {

		/**
		 * Cette fonction permet d'envoyer une demande de mise à jour pour le diagnostic.
		 * Cette demande sera traitée de manière asynchrone et donc la vue sera affectée
		 * que plus tard.
		 */
		public void sendCheckUpStepStart() {
			mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_BilanMarcheScore));
		}


		/**
		 * Cette fonction affiche le diagnostic en lui même
		 * @param context  
		 * @param container 
		 */
		public void Draw(Context context, ViewGroup container) {
			// On fliate le layout
			ViewGroup  newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bilan_marche_score_layout, container, false);
			ImageButton imageButton = (ImageButton) newView.findViewById(R.id.playButton);
			imageButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On remet à zero le tableau
					mPointArray.clear();

					mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_BilanMarchePreparation));
				}
			});

			// On rempli la vue du graph avec les points provenant du capteurs...
			MarcheView marcheView = (MarcheView) newView.findViewById(R.id.graph);
			// The graph receives the shared point array, which holds the points of the walk just
			// recorded until the next play click.
			marcheView.setArray(mPointArray);

			TextView AppuiTextView = (TextView) newView.findViewById(R.id.textNBAppui);
			// The count is read from the saved bilan, not recomputed from mPointArray.
			AppuiTextView.setText(String.format("%d", mMachineItem.mCurrentBilan.mMarcheNBAppuis));

			// Remplace le container de la vue avec le resultat de celui inclus de la vue
			container.removeAllViews();
			container.addView(newView, 0);
		}

		public void ProcessEvt(EventMachineComUpdate evt) {
			// Only a return to Preparation is handled here; a new walk goes through Preparation
			// again before acquiring.
			if (evt.mEvtType == EventMachineComUpdateType.EventMachineComUpdateType_BilanMarchePreparation) {
				changeState(mStatePreparation);
			}
		}
	}	
}
