/*
 * Represents one connected machine: it holds the socket, a reader thread and a sender, and routes
 * traffic through two EventBus instances. Requests posted as EventMachineComRequest on either the
 * private mLocalBus or the default bus become MachineClientSender calls. EventMachineComUpdate
 * messages, delivered on the main thread, are relayed to the app as EventAppUpdate variants and
 * handed to the current MachineStdState. runClientThread must run before any request is sent,
 * since it creates the sender, enters the idle state and starts a ping watchdog. The watchdog and
 * the disconnect handler share a flag so removal is posted once per connection.
 */
package com.qualerel.huber360.srv;

import android.content.Context;

import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.communication.EventAppUpdateHandleTargetsParam;
import com.qualerel.huber360.communication.EventAppUpdateMachine;
import com.qualerel.huber360.communication.EventAppUpdateRemoveMachine;
import com.qualerel.huber360.communication.EventAppUpdateResetSensors;
import com.qualerel.huber360.communication.EventAppUpdateSensorBoard;
import com.qualerel.huber360.communication.EventAppUpdateSensorHandle;
import com.qualerel.huber360.communication.EventMachineComRequest;
import com.qualerel.huber360.communication.EventMachineComRequestDisplayScreen;
import com.qualerel.huber360.communication.EventMachineComRequestSendExercices;
import com.qualerel.huber360.communication.EventMachineComRequestSendProtocoleOpen;
import com.qualerel.huber360.communication.EventMachineComRequestSendPushFilePart;
import com.qualerel.huber360.communication.EventMachineComRequestSendPushFileProp;
import com.qualerel.huber360.communication.EventMachineComRequestSendSelectUserProgramme;
import com.qualerel.huber360.communication.EventMachineComUpdate;
import com.qualerel.huber360.communication.EventMachineComUpdateHandleTargetsParam;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineName;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineSensorBoard;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineSensorHandle;
import com.qualerel.huber360.communication.MachineComSimulator;
import com.qualerel.huber360.db.BilanInfos;
import com.qualerel.huber360.db.CurrentSeanceProgrammeInfos;
import com.qualerel.huber360.db.DefinitionProtocoleLibreInfos;
import com.qualerel.huber360.db.ExerciceInfos;
import com.qualerel.huber360.db.PatientInfos;
import com.qualerel.huber360.db.ProgrammeInfos;
import com.qualerel.huber360.db.SeanceExerciceInfos;
import com.qualerel.huber360.remote.RemoteMgr;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MachineItem {
	private static final String TAG = "MachineItem";
	/**
	 * Used as both the first delay and the period of the watchdog, so a ping has 6000 ms to be
	 * answered before the next check.
	 */
	private static final int NB_MS_TIMER_WATCHDOG = 6000;
	private static final boolean WATCHDOG_ENABLED = true;
	private static final boolean LOG_OUT_PING_PONG = false;
	public Context mContext;
	// Données
	public String mStrMachineName=new String();
	public String mStrMachineAddress=new String();
	public String mStrMachineStatus=new String();
	public String mSeanceName=new String();
	public String mSeancePatientName=new String();
	
	/**
	 * Receives every update not consumed here through ProcessEvtMachineUpdate; it stays null until
	 * runClientThread sets the idle state.
	 */
	public MachineStdState mCurrentState;
	public MachineStdState mLastState;
	private Timer mWatchDogTimer;
	private WatchdogTimerTask mWatchDogTimerTask;

	// Pour simulation
	public MachineComSimulator mMachineComSimulator;

	/**
	 * Private bus passed to the reader thread, the simulator and the file sender, which keeps one
	 * machine's traffic apart from the application-wide default bus.
	 */
	public EventBus mLocalBus = new EventBus();
	public IdleMachineState mIdleState = new IdleMachineState(this);
	public LoginMachineState mLoginState = new LoginMachineState(this);
	public ChoixSeanceState mChoixSeanceState = new ChoixSeanceState(this);
	public SeanceExerciceState mSeanceExerciceState = new SeanceExerciceState(
			this);
	public SeanceBilanState mSeanceBilanState = new SeanceBilanState(this);
	public ModeInviteMachineState mModeInviteState = new ModeInviteMachineState(this);
	public SettingsMachineState mSettingsState = new SettingsMachineState(this);
	public DownloadProtocolMachineState mDownloadProtocolState = new DownloadProtocolMachineState(this);

	private Socket mSocket;
	private MachineClientSender mClientSender;
	private Thread mClientThread;
	private static final boolean SIMULATION_CAPTEUR = false;
	private Timer mSimulationCapteurTimer;

	/**
	 * Written on the main thread by update handlers and read by the watchdog on its Timer thread,
	 * hence volatile.
	 */
	private volatile boolean mbPongReceived = false;
	/**
	 * Guards postRemoveMachineOnce; reset by runClientThread so each new connection can be removed
	 * once.
	 */
	private volatile boolean mbRemovePosted = false;

	public PatientInfos mCurrentPatient;
	public ProgrammeInfos mCurrentProgramme;
	public SeanceExerciceInfos mCurrentSeanceInfos;
	/**
	 * Read when requests are serialised, so they must be filled before the matching request is
	 * posted.
	 */
	public long mIDCurrentSeance;
	public ArrayList<ExerciceInfos> mCurrentListExercices;
	public ArrayList<CurrentSeanceProgrammeInfos> mListProgrammes;
	public ArrayList<DefinitionProtocoleLibreInfos> mListProtocoleLibres;
	/**
	 * Four progression slots, sent together with the programme list in the SendProgrammes request.
	 */
	public float[] marProgressionPercent = new float[4];
	public long[] marProgressionTime = new long[4];
	public BilanInfos mCurrentBilan;

	// Timer
	class SimulationTimerTask extends TimerTask {
		private static final float X_MAX = 350;
		private static final float Y_MAX = 100;
		float fValueX = 0.0f;
		float fValueY = 0.0f;
		boolean mbSensPositif = true;

		@Override
		public void run() {
			if (mbSensPositif) {
				fValueX = fValueX + 10f;
				fValueY = (float) (Y_MAX * Math.sin(fValueX * 3.14f / X_MAX));
			} else {
				fValueX = fValueX - 10f;
				fValueY = -(float) (Y_MAX * Math.sin(fValueX * 3.14f / X_MAX));
			}
			// Direction flips once x reaches 350 going up or -350 going down, so x sweeps the
			// range [-350, 350].
			if (fValueX >= X_MAX)
				mbSensPositif = false;
			if (fValueX <= -X_MAX)
				mbSensPositif = true;

			// Posted on the local bus like a real board reading, so it takes the same path through
			// onEventMainThread.
			mLocalBus.post(new EventMachineComUpdateMachineSensorBoard(fValueX,
					fValueY, 0.0));
		}

	}

	// Remplissage de la datas
	public MachineItem(Context context) {
		mContext = context;
		// Registered on both buses, so a request posted on either reaches the handlers below.
		mLocalBus.register(this);
		EventBus.getDefault().register(this);

		mMachineComSimulator = new MachineComSimulator(mLocalBus);

		// Remplissage de la data
		new Random();
		mStrMachineName = "";
		mStrMachineAddress = "10:25:A4:59:EF:1C";// TODO : à changer pour la
													// vrai adresse.
		mStrMachineStatus = "Non connectée";
	}

	/**
	 * Order matters: the sender must exist before startWatchDog, because startWatchDog pings at
	 * once through it.
	 */
	public void runClientThread(Socket socket) {
		mSocket = socket;
		mClientThread = new Thread(new MachineClientThread(mLocalBus, socket));
		mClientThread.start();
		mClientSender = new MachineClientSender(socket);
		mCurrentState = mIdleState;
		mCurrentState.initialisation();
		mbRemovePosted = false;
		startWatchDog();
		
	}

	/**
	 * Only the input side is shut; output stays open, and an IOException is printed and swallowed.
	 */
	public void closeSocket() {
		try {
			mSocket.shutdownInput();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	FileSenderThreadEx mFileSenderThread;

	/**
	 * EventBus delivers this on the main thread, in addition to onEvent for the same event type;
	 * only the two push-file messages are handled here and every other type is ignored.
	 */
	public void onEventMainThread(EventMachineComRequest evt)
	{
		switch (evt.mEvtType) {
		case EventMachineComRequestType_SendPushFileProp:
		{			
			mClientSender.sendPushFileProp((EventMachineComRequestSendPushFileProp)evt);
		}
		break;
		case EventMachineComRequestType_SendPushFilePart:
		{
			mClientSender.sendPushFilePart((EventMachineComRequestSendPushFilePart)evt);
		}
		break;
		default:
			break;
		}
	}

	/**
	 * Runs on the posting thread and maps each request type to one or more sender calls; the
	 * push-file types fall to the default branch because the main-thread handler sends them.
	 */
	public void onEvent(EventMachineComRequest evt) {
		switch (evt.mEvtType) {
		case EventMachineComRequestType_MachineState:
			mClientSender.sendRequestState();
			break;
		case EventMachineComRequestType_DisplayLogin:
			mClientSender.sendRequestDisplayScreen();
			break;
		case EventMachineComRequestType_AllowUser_KO:
			mClientSender.sendLoginAllowUserKO();
			break;
		case EventMachineComRequestType_SendProgrammes: {
			// The allow-user message precedes the programme list, and only then does the file
			// sender start on the free-protocol list.
			mClientSender.sendLoginAllowUser(mCurrentPatient);
			mClientSender.sendListProgrammesUserEx(mCurrentPatient, 
					mListProgrammes, 
					mListProtocoleLibres,
					marProgressionPercent, marProgressionTime);
			
			// Each PushFilePropAck update calls nextFile on this instance, so this request must
			// come before any acknowledgement.
			mFileSenderThread = new FileSenderThreadEx(mLocalBus, mListProtocoleLibres);
			Thread thSender = new Thread(mFileSenderThread);
			thSender.start();
			
		}
			break;
		case EventMachineComRequestType_SendSelectUserProgramme: {
			EventMachineComRequestSendSelectUserProgramme cpyEvt = (EventMachineComRequestSendSelectUserProgramme) evt;
			mClientSender.sendSelectUserProgram(cpyEvt.mIDProgramme,
					cpyEvt.mStrNom);
		}
			break;
		case EventMachineComRequestType_SendExercices: {
			EventMachineComRequestSendExercices cpyEvt = (EventMachineComRequestSendExercices) evt;
			mClientSender.sendListExercicesSeance(mCurrentPatient,
					mCurrentProgramme, mCurrentSeanceInfos,
					cpyEvt.mListExercices);
		}
			break;
		case EventMachineComRequestType_SendExercicePlay:
			mClientSender.sendExercicePlay();
			break;
		case EventMachineComRequestType_SendExercicePause:
			mClientSender.sendExercicePause();
			break;
		case EventMachineComRequestType_SendExerciceStop:
			mClientSender.sendExerciceStop();
			break;
		case EventMachineComRequestType_Test:
			mClientSender.sendRequestState();
			break;
		case EventMachineComRequestType_SendProtocoleOpen: {
			EventMachineComRequestSendProtocoleOpen cpyEvt = (EventMachineComRequestSendProtocoleOpen) evt;
			// mIndexExercice is used both as the sent index and as a position in
			// mCurrentListExercices, so it must be within that list's size.
			mClientSender.sendProtocolOpen(cpyEvt.mIndexExercice,
					mCurrentListExercices.get(cpyEvt.mIndexExercice));
		}
			break;
		case EventMachineComRequestType_SendStartSensor:
			mClientSender.sendSensorStart();
			break;
		case EventMachineComRequestType_SendStopSensor:
			mClientSender.sendSensorStop();
			break;
		case EventMachineComRequestType_SendLoginUnlog:
			mClientSender.sendLoginUnlog();
			break;
		case EventMachineComRequestType_SendStartCheckUp:
			// Same order as SendProgrammes: the user is allowed before the check-up start is sent.
			mClientSender.sendLoginAllowUser(mCurrentPatient);
			mClientSender.sendCheckUpStart(mCurrentPatient);
			break;
		case EventMachineComRequestType_BilanLimitesStabilitesPreparation:
		case EventMachineComRequestType_BilanLimitesStabilitesConsignes:
		case EventMachineComRequestType_BilanLimitesStabilitesAcquisition:
		case EventMachineComRequestType_BilanLimitesStabilitesScore:
			// Each check-up family groups its step types into one sender call; the whole event is
			// passed so the sender can read its step type.
			mClientSender.sendCheckUpStepStart_LimitesStabilites(evt);
			break;
		case EventMachineComRequestType_BilanUnipodalPreparation:
		case EventMachineComRequestType_BilanUnipodalAction:
		case EventMachineComRequestType_BilanUnipodalScore:
			mClientSender.sendCheckUp_Unipodal(evt);
			break;
		case EventMachineComRequestType_BilanMarchePreparation:
		case EventMachineComRequestType_BilanMarcheAction:
		case EventMachineComRequestType_BilanMarcheScore:
			mClientSender.sendCheckUp_Marche(evt);
			break;
		case EventMachineComRequestType_BilanRombergPreparation:
		case EventMachineComRequestType_BilanRombergConsignes1:
		case EventMachineComRequestType_BilanRombergConsignes2:
		case EventMachineComRequestType_BilanRombergAcquisition1:
		case EventMachineComRequestType_BilanRombergAcquisition2:
		case EventMachineComRequestType_BilanRombergScore:
			// Unlike the other check-up families, only the step type is passed here.
			mClientSender.sendCheckUp_Romberg(evt.mEvtType);
			break;
		case EventMachineComRequestType_BilanRestrictionMobilitePreparation:
		case EventMachineComRequestType_BilanRestrictionMobiliteConsignes:
		case EventMachineComRequestType_BilanRestrictionMobiliteAcquisition:
		case EventMachineComRequestType_BilanRestrictionMobilitePainBoard:
		case EventMachineComRequestType_BilanRestrictionMobiliteScore:
			mClientSender.sendCheckUpStepStart_RestrictionMobilite(evt);
			break;
		case EventMachineComRequestType_BilanTestForcePreparation:
		case EventMachineComRequestType_BilanTestForceAction:
		case EventMachineComRequestType_BilanTestForceScore:
			mClientSender.sendCheckUp_TestForce(evt);
			break;
		case EventMachineComRequestType_BilanTestCoordinationPreparation:
		case EventMachineComRequestType_BilanTestCoordinationAction:
		case EventMachineComRequestType_BilanTestCoordinationScore:
			mClientSender.sendCheckUp_TestCoordination(evt);
			break;
		case EventMachineComRequestType_SendStartSensorHeartRate:
			mClientSender.sendSensorStartHeartRate();
			break;
		case EventMachineComRequestType_SendStopSensorHeartRate:
			mClientSender.sendSensorStopHeartRate();
			break;
		case EventMachineComRequestType_SendGetCustomProtocols:
			mClientSender.sendGetCustomProtocols();
			break;		
		case EventMachineComRequestType_DisplayScreen:
			mClientSender.sendDisplayScreen((EventMachineComRequestDisplayScreen)evt);
			break;		
		default:
			break;
		}
	}

	/**
	 * The flag is cleared before sending, so any inbound message handled from here on counts as the
	 * answer, not only a Pong.
	 */
	public void ping() {
		// Clearing before sending means a reply that arrives between these two lines can still
		// count.
		mbPongReceived = false;
		mClientSender.sendPing();
	}

	/**
	 * A fresh Timer is made per call; the first check runs 6000 ms after this initial ping.
	 */
	public void startWatchDog() {
		mWatchDogTimer = new Timer("WatchDogTimer");
		mWatchDogTimerTask = new WatchdogTimerTask();
		mWatchDogTimer.schedule(mWatchDogTimerTask, NB_MS_TIMER_WATCHDOG,
				NB_MS_TIMER_WATCHDOG);
		ping();
	}

	/**
	 * Synchronized and null-checked, so the disconnect handler and the watchdog's own run can both
	 * call it; later calls do nothing.
	 */
	public synchronized void stopWatchDog() {
		if (mWatchDogTimer != null) {
			// Cancelling the timer stops future runs, and purge drops cancelled tasks from its
			// queue.
			mWatchDogTimer.cancel();
			mWatchDogTimer.purge();
			mWatchDogTimerTask.cancel();
			mWatchDogTimerTask = null;
			mWatchDogTimer = null;
		}
	}

	/**
	 * Most branches set mbPongReceived, so any such traffic keeps the watchdog satisfied;
	 * Disconnect, ResetSensors, PushFilePropAck and UpdateCustomProtocol do not.
	 */
	public void onEventMainThread(EventMachineComUpdate evt) {
		switch (evt.mEvtType) {
		case EventMachineComUpdateType_Disconnect:
			// Stopping the watchdog first keeps its timer from posting a removal after this one.
			stopWatchDog();
			postRemoveMachineOnce();
			break;
		case EventMachineComUpdateType_MachineName:
			EventMachineComUpdateMachineName evtCpy = (EventMachineComUpdateMachineName) evt;
			// Copies the name, then posts EventAppUpdateMachine so listeners can refresh the
			// displayed name.
			mStrMachineName = new String(evtCpy.mStrMachineName);
			EventBus.getDefault().post(new EventAppUpdateMachine(this));
			mbPongReceived = true;
			break;
		case EventMachineComUpdateType_SensorHandle:
			// Sensor data goes to the app bus first and is then given to the current state, so
			// both displays and state logic see each reading.
			EventBus.getDefault().post(
					new EventAppUpdateSensorHandle(
							(EventMachineComUpdateMachineSensorHandle) evt));
			mCurrentState.ProcessEvtMachineUpdate(evt);
			mbPongReceived = true;
			// Affichage Service + Affichage Remote
			break;
		case EventMachineComUpdateType_SensorBoard:
			EventBus.getDefault().post(
					new EventAppUpdateSensorBoard(
							(EventMachineComUpdateMachineSensorBoard) evt));
			mCurrentState.ProcessEvtMachineUpdate(evt);
			mbPongReceived = true;
			break;
		case EventMachineComUpdateType_Ping:
			// An incoming ping is answered at once and also counts as proof that the machine is
			// alive.
			mClientSender.sendPong();
			mbPongReceived = true;
			break;
		case EventMachineComUpdateType_Pong:
			mbPongReceived = true;
			break;
		case EventMachineComUpdateType_SeanceDone: {
			EventBus.getDefault().post(new EventAppUpdate(
					EventAppUpdate.EventAppUpdateType.EventAppUpdateType_SeanceDone));
			mbPongReceived = true;
		}
			break;
		case EventMachineComUpdateType_ExerciceDone: {
			EventBus.getDefault().post(new EventAppUpdate(
					EventAppUpdate.EventAppUpdateType.EventAppUpdateType_ExerciceDone));
			mbPongReceived = true;
		}
			break;
		case EventMachineComUpdateType_HandleTargetsParam: {
			EventBus.getDefault().post(new EventAppUpdateHandleTargetsParam((EventMachineComUpdateHandleTargetsParam)evt));
			mbPongReceived = true;
			mCurrentState.ProcessEvtMachineUpdate(evt);
		}
			break;
		case EventMachineComUpdateType_ResetSensors:
		{
			EventBus.getDefault().post(new EventAppUpdateResetSensors());
			
		}
			break;
		case EventMachineComUpdateType_PushFilePropAck:
		{
			// Advances the file sender created by the SendProgrammes request to its next file
			// after the machine acknowledges a file's properties.
			mFileSenderThread.nextFile();
		}
			break;
		case EventMachineComUpdateType_UpdateCustomProtocol:
		{
			EventBus.getDefault().post(new EventAppUpdate(
					EventAppUpdate.EventAppUpdateType.EventAppUpdateType_UpdateCustomProtocol));
		}break;
		default:
			// Any other update counts as a sign of life and is left to the current state.
			mbPongReceived = true;
			mCurrentState.ProcessEvtMachineUpdate(evt);
			break;
		}
	}

	public void postRemoveMachine() {
		EventBus.getDefault().post(new EventAppUpdateRemoveMachine(this));
	}

	/**
	 * Synchronized because both the Timer thread (watchdog) and the main thread (disconnect) may
	 * call it at nearly the same time; the flag lets only the first post the removal event.
	 */
	private synchronized void postRemoveMachineOnce() {
		if (!mbRemovePosted) {
			mbRemovePosted = true;
			postRemoveMachine();
		}
	}

	public void connect() {
		mLocalBus.post(new EventMachineComRequest(
				EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_Cnx));
	}

	/**
	 * The previous state is kept in mLastState, and the new state is initialised before the app is
	 * notified, so listeners see it already set up.
	 */
	public void ChangeState(MachineStdState State) {
		mLastState = mCurrentState;
		mCurrentState = State;
		mCurrentState.initialisation();
		EventBus.getDefault().post(new EventAppUpdateMachine(this));
	}

	public MachineStdState.MachineStateType GetStatusType() {
		return mCurrentState.GetStatusType();
	}

	public void agrandirEcran(RemoteMgr remoteMgr) {
		// Hands the current state to the remote manager, so the panel shown depends on where the
		// machine is in its state flow.
		remoteMgr.AfficherPanelRemote(mCurrentState);
	}

	public void reduireEcran(RemoteMgr remoteMgr) {

	}

	/**
	 * Every 6000 ms: if nothing set mbPongReceived since the last ping, the machine is removed
	 * once and the watchdog stops; otherwise the next ping is sent. Example: ping at 0 ms with no
	 * reply gives removal at the 6000 ms check.
	 */
	private class WatchdogTimerTask extends TimerTask {

		@Override
		public void run() {
			if (!mbPongReceived) { // Pas de Pong reçu alors qu'un ping a été
									// émis il y a plus de 6 secondes : on
									// considère la kiné décédée -> on la vire.
				postRemoveMachineOnce();
				stopWatchDog();
			} else {
				ping();
			}
		}
	};

	public boolean isSameState(MachineItem machineToCompare) {
		// Compares states only through MachineStdState.isSameState, so two items match when their
		// current states match by that test.
		return this.mCurrentState.isSameState(machineToCompare.mCurrentState);
	}

}
