/*
 * Runs as a sticky foreground service that holds a partial wake lock, listens on TCP port 52000
 * for machines and keeps them in a list with one current machine. A background thread accepts
 * sockets, wraps each in a MachineItem and hands it to the main thread through a Handler, where it
 * is added to the list; the first one added to an empty list becomes current. The UI and the
 * service talk over EventBus: requests arrive as EventAppRequest and related events, and the
 * service answers by posting update events. A receiver for hotspot state updates the notification,
 * and when the hotspot goes down it closes every machine socket and empties the list. onDestroy
 * closes the sockets, releases the wake lock and then kills the process.
 */
package com.qualerel.huber360.srv;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.qualerel.huber360.MainActivity;
import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppRequest;
import com.qualerel.huber360.communication.EventAppRequestUpdate;
import com.qualerel.huber360.communication.EventAppRequestWifiCnx;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.communication.EventAppUpdateAddMachine;
import com.qualerel.huber360.communication.EventAppUpdateCurrentMachine;
import com.qualerel.huber360.communication.EventAppUpdateMachine;
import com.qualerel.huber360.communication.EventAppUpdateMachineInitial;
import com.qualerel.huber360.communication.EventAppUpdateRemoveMachine;
import com.qualerel.huber360.communication.EventAppUpdateWifiStatus;
import com.qualerel.huber360.hotspot.HotspotMgr;
import com.qualerel.huber360.hotspot.WifiApManager;
import com.qualerel.huber360.update.UpdateThread;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Bound clients reach this instance through LocalBinder.getService; the rest of its work is driven
 * by the EventBus handlers below.
 */
public class LPGSoftMgrSrv extends Service {

    private static final String TAG = "BroadcastService";
    public static final String BROADCAST_ACTION = "com.qualerel.lpgsoft.displayevent";
    /**
     * The ServerThread binds this port; if the bind fails, the thread returns at once and no
     * machine can connect.
     */
    public static final int SERVERPORT = 52000;
    public static final String ACTION_FOREGROUND = "com.example.android.apis.FOREGROUND";
    public static final String ACTION_BACKGROUND = "com.example.android.apis.BACKGROUND";
    /**
     * The same id is used by startForeground and by every updateNotification call, so each update
     * replaces the foreground notification instead of adding a new one.
     */
    private static final int NOTIFICATION_ID = 1;

    private Timer timer;

    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    private int mNotificationId = 1;
    private boolean firstTime = true;
    Intent intent;

    private ServerSocket mServerSocket;
    /**
     * The accept thread never changes this list directly; it posts its change to the main thread
     * through myHandler.
     */
    private ArrayList<MachineItem> mMachineList;
    /**
     * Set to the first machine added to an empty list and moved to the head of the list when the
     * current one is removed. It is also replaced by any EventAppUpdateCurrentMachine whose sender
     * is not this service.
     */
    private MachineItem mCurrentMachine;
    private HotspotMgr mHotspotMgr;
    private WifiApManager mWifiMgr;

    private final IBinder mBinder = new LocalBinder();
    private Thread mServerThread = null;
    Context mContext = this;
    PowerManager.WakeLock mWakeLock;

    /**
     * Registers itself with EventBus, posts a TestDB request and unregisters. The empty onEvent
     * below gives it a subscriber method, which EventBus needs before register succeeds.
     */
    private TimerTask updateTask = new TimerTask() {
        @Override
        public void run() {
            EventBus.getDefault().register(this);
            EventBus.getDefault().post(new EventAppRequest(EventAppRequest.EventAppRequestType.EventAppRequestType_TestDB));
            EventBus.getDefault().unregister(this);
        }
        public void onEvent(EventAppRequest evt) {}
    };

    /**
     * Created during field initialisation, which happens on the main thread where the service is
     * constructed, so runnables posted to it run on the main thread.
     */
    final Handler myHandler = new Handler();
    final Runnable myRunnable = new Runnable() {
        public void run() {
        }
    };



    @Override
    public void onCreate() {
        // Registering before anything else is posted lets the service answer requests such as
        // IsSrvReady from the moment it is created.
        EventBus.getDefault().register(this);

        Intent intentForeground = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendIntent = PendingIntent.getActivity(getApplicationContext(), 0, intentForeground, 0);
        mBuilder = new NotificationCompat.Builder(getApplicationContext())
        .setSmallIcon(R.drawable.machine)
        .setTicker("Service started...")
        .setContentTitle("HUBER 360")
        .setContentText("Initialisation...")
        .setContentIntent(pendIntent)
        .setDefaults(Notification.DEFAULT_ALL)
        .setAutoCancel(true)
        .setOnlyAlertOnce(true)
        .setOngoing(true);

        Notification notification = mBuilder.build();
        // Marks the notification as belonging to a running foreground service.
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Foreground status, together with START_STICKY in onStartCommand, makes the system less
        // likely to stop the service.
        startForeground(NOTIFICATION_ID, notification);

        intent = new Intent(BROADCAST_ACTION);

        mMachineList = new ArrayList<MachineItem>();

        mContext = this;

        mHotspotMgr = HotspotMgr.getInstance(this);
        // mbAutoStart is read right after this call, so the hotspot is started or stopped
        // according to whatever getDatas has set.
        mHotspotMgr.getDatas();
        mWifiMgr = new WifiApManager(this);

        if(mHotspotMgr.mbAutoStart){
            mHotspotMgr.startHotSpot();

        } else {
            mHotspotMgr.stopHotSpot();
        }

        IntentFilter filter = new IntentFilter();
        // This is the hotspot state broadcast; the receiver below reads its state from the
        // "wifi_state" extra.
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");

        registerReceiver(receiver, filter);

        // accept() blocks, so the listening loop runs on its own thread instead of the main
        // thread.
        mServerThread = new Thread(new ServerThread());
        mServerThread.start();


        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
        // Held from creation until onDestroy, so the CPU keeps running and the accept and client
        // threads continue with the screen off.
        mWakeLock.acquire();

        Toast.makeText(this, "Service Created", Toast.LENGTH_SHORT).show();
        // Posted once here; a subscriber that registers later can ask again with an IsSrvReady
        // request.
        EventBus.getDefault().post(new EventAppUpdate(EventAppUpdate.EventAppUpdateType.EventAppUpdateType_SrvReady));
    }

    /**
     * Sets the new text and picks the online or offline icon from the hotspot state. It then
     * reposts the notification under NOTIFICATION_ID.
     */
    private void updateNotification( String strAction ){
        mBuilder.setContentText(strAction);
        if (mHotspotMgr.isOnline())
            mBuilder.setSmallIcon(R.drawable.machine);
        else
            mBuilder.setSmallIcon(R.drawable.machine_off);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // runs again and binds the port again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.d("Srv onDestroy()","****");

        // Unregistering first means no hotspot broadcast can change the list while it is being
        // closed and cleared.
        unregisterReceiver(receiver);

        for (int i=0; i < mMachineList.size(); i++){
            mMachineList.get(i).closeSocket();
        }
        mMachineList.clear();
        try {
            if (mServerSocket != null) {
                // Closing the listening socket makes the blocked accept() throw, which clears
                // mbRunning and ends the ServerThread loop.
                mServerSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mWakeLock.release();
        // Ends the whole app process after cleanup, including any threads still running.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public class LocalBinder extends Binder {
        LPGSoftMgrSrv getService() {
            // Return this instance so clients can call public methods
            return LPGSoftMgrSrv.this;
        }
    }

    /**
     * Runs on the thread that posted the request. The session start and stop cases switch the
     * current machine's state object and then post a Machine update so that views refresh.
     */
    public void onEvent(EventAppRequest evt) {
        switch (evt.mEvtType){
            case EventAppRequestType_Cnx_Initial:
                EventBus.getDefault().post(new EventAppUpdateMachineInitial(mMachineList));
                break;
            case EventAppRequestType_CurrentMachine:
                EventBus.getDefault().post(new EventAppUpdateCurrentMachine(this, mCurrentMachine));
                break;
            case EventAppRequestType_DemarrerChoixSeanceExercice:
                mCurrentMachine.ChangeState(mCurrentMachine.mChoixSeanceState);
                EventBus.getDefault().post(new EventAppUpdate(EventAppUpdate.EventAppUpdateType.EventAppUpdateType_Machine));
                break;
            case EventAppRequestType_DemarrerSeanceExercice:
                EventBus.getDefault().post(new EventAppUpdate(EventAppUpdate.EventAppUpdateType.EventAppUpdateType_Machine));
                break;
            case EventAppRequestType_DemarrerSeanceBilan:
                EventBus.getDefault().post(new EventAppUpdate(EventAppUpdate.EventAppUpdateType.EventAppUpdateType_Machine));
                break;
            case EventAppRequestType_StopSeance:
                mCurrentMachine.ChangeState(mCurrentMachine.mLoginState);
                EventBus.getDefault().post(new EventAppUpdate(EventAppUpdate.EventAppUpdateType.EventAppUpdateType_Machine));
                break;
            case EventAppRequestType_Simulation_AjouterMachine:
                // The simulated machine has no socket. If the list is empty, it becomes current in
                // the exercise session state before it is added, so the list size goes from 0 to 1
                // with this machine current.
                MachineItem machine = new MachineItem(this);
                if (mMachineList.size() == 0) {
                        mCurrentMachine = machine;
                        mCurrentMachine.mCurrentState = mCurrentMachine.mSeanceExerciceState;
                        EventBus.getDefault().post(new EventAppUpdateCurrentMachine(this, mCurrentMachine));
                }
                mMachineList.add(machine);
                EventBus.getDefault().post(new EventAppUpdate(EventAppUpdate.EventAppUpdateType.EventAppUpdateType_Machine));
                break;
            case EventAppRequestType_Simulation_SupprimerMachine:
                if (mMachineList.size() != 0){
                    // Removes the last machine and compares it by reference with the current one.
                    // For example, with [A, B] and B current, B is removed and A becomes current;
                    // with only [A] and A current, the current machine becomes null.
                    if ( mCurrentMachine == mMachineList.remove(mMachineList.size()-1)){
                        if (mMachineList.size() == 0)
                            mCurrentMachine = null;
                        else
                            mCurrentMachine = mMachineList.get(0);

                        EventBus.getDefault().post(new EventAppUpdateCurrentMachine(this, mCurrentMachine));
                    }

                    EventBus.getDefault().post(new EventAppUpdate(EventAppUpdate.EventAppUpdateType.EventAppUpdateType_Machine));
                }
                break;
            case EventAppRequestType_Update:
                // The cast relies on Update requests always being posted as EventAppRequestUpdate.
                EventAppRequestUpdate evtCpy = (EventAppRequestUpdate) evt;
                // The update work gets its own thread and is given the version string carried by
                // the request.
                Thread updateThread = new Thread(new UpdateThread(evtCpy.mStrVersionFrom,this) );
                updateThread.start();
                break;
            case EventAppRequestType_IsSrvReady:
                EventBus.getDefault().post(new EventAppUpdate(EventAppUpdate.EventAppUpdateType.EventAppUpdateType_SrvReady));
                break;
        }
    }

    public void onEvent(EventAppUpdateCurrentMachine evt) {
        Log.d(TAG,"***Srv EventAppUpdateCurrentMachine "+ mCurrentMachine);
        // Events this service posts itself are skipped, because it has already set
        // mCurrentMachine. Events from any other sender, including the ServerThread and the
        // receiver, overwrite it.
        if (evt.mSender != this) {
            mCurrentMachine = evt.mMachineItem;
        }
    }

    public void onEvent(EventAppRequestWifiCnx evt) {
        if (evt.mbWifiCnxOn){
            // Builds a WPA2-PSK configuration (RSN protocol, TKIP and CCMP ciphers) from the
            // requested SSID and password and enables the access point with it.
            WifiConfiguration wc = new  WifiConfiguration();
            wc.SSID = evt.mStrSSID;
            wc.preSharedKey = evt.mStrPassWord;
            wc.hiddenSSID = false;
            wc.status = WifiConfiguration.Status.ENABLED;

            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

            mWifiMgr.setWifiApEnabled(wc, true );

            // Posts the requested state; it is not a result read back from the hotspot.
            EventBus.getDefault().post(new EventAppUpdateWifiStatus(true));
        } else {
            // A null configuration with false turns the access point off.
            mWifiMgr.setWifiApEnabled(null, false);
            EventBus.getDefault().post(new EventAppUpdateWifiStatus(false));
        }
    }

    /**
     * Runs on the main thread, so additions here happen in order with the Handler-posted additions
     * from the accept thread.
     */
    public void onEventMainThread(EventAppUpdateAddMachine evt) {
        mMachineList.add(evt.mMachineItemToAdd);
        EventBus.getDefault().post(new EventAppUpdate(EventAppUpdate.EventAppUpdateType.EventAppUpdateType_Machine));
    }

    public void onEventMainThread(EventAppUpdateRemoveMachine evt) {
        // The socket is closed before removal. The removed machine is then announced so listeners
        // can drop it, and if it was current, the head of the list or null takes its place.
        evt.mMachineItemToRemove.closeSocket();
        mMachineList.remove(evt.mMachineItemToRemove);
        EventBus.getDefault().post(new EventAppUpdateMachine(evt.mMachineItemToRemove));
        if ( mCurrentMachine == evt.mMachineItemToRemove){
            if (mMachineList.size() == 0)
                mCurrentMachine = null;
            else
                mCurrentMachine = mMachineList.get(0);

            EventBus.getDefault().post(new EventAppUpdateCurrentMachine(this, mCurrentMachine));
        }
    }

    public void onEvent(EventAppUpdate evt) {
        switch (evt.mEvtType) {
            case EventAppUpdateType_HotSpotStatus:
                break;
            case EventAppUpdateType_Machine:
                break;
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to 0 if the extra is missing; checkBroadcastStatus maps the raw value to a
            // state.
            int state = intent.getIntExtra("wifi_state", 0);
            switch (mHotspotMgr.checkBroadcastStatus(state)){
                case WIFI_AP_STATE_ENABLED:
                    EventBus.getDefault().post(new EventAppUpdate(EventAppUpdate.EventAppUpdateType.EventAppUpdateType_HotSpotStatus));

                    updateNotification("on" );

                    break;
                case WIFI_AP_STATE_DISABLED:
                    EventBus.getDefault().post(new EventAppUpdate(EventAppUpdate.EventAppUpdateType.EventAppUpdateType_HotSpotStatus));

                    updateNotification("off" );
                    // With the hotspot off, every machine link is closed and the list is emptied.
                    for (int i=0; i < mMachineList.size(); i++){
                        mMachineList.get(i).closeSocket();
                    }
                    mMachineList.clear();
                    // The sender is the receiver, not the service, so the service's own handler
                    // also receives this event and sets mCurrentMachine to null.
                    EventBus.getDefault().post(new EventAppUpdateCurrentMachine(this, null));
                    break;
            }
        }
    };

    class ServerThread implements Runnable
    {
        /**
         * Cleared when accept() fails, which ends the loop.
         */
        private boolean mbRunning = true;

        public void run()
        {
            Socket socket = null;
            try
            {
                // The socket listens on all local interfaces; a failure here leaves mServerSocket
                // unset.
                mServerSocket = new ServerSocket(LPGSoftMgrSrv.SERVERPORT);
            } catch (IOException e)
            {
                e.printStackTrace();
                // No listening socket: nothing to accept
                return;
            }
            // Loops until the thread is interrupted or accept() throws.
            while (!Thread.currentThread().isInterrupted() && mbRunning)
            {
                try
                {
                    socket = mServerSocket.accept();
                    final MachineItem machine = new MachineItem(mContext);
                    SocketAddress add = socket.getRemoteSocketAddress();
                    machine.mStrMachineAddress = add.toString();
                    // The socket is handed to the machine on this thread, before the main-thread
                    // insertion below runs.
                    machine.runClientThread(socket);
                    Log.d("Accept",machine.mStrMachineAddress);
                    // Changes to the list and the current machine are moved to the main thread,
                    // next to the other handlers that change them.
                    myHandler.post(new Runnable() {
                        public void run() {
                            if (mMachineList.size() == 0){
                                mCurrentMachine = machine;
                                // The sender is the ServerThread, so the service's onEvent also
                                // adopts this machine as current.
                                EventBus.getDefault().post(new EventAppUpdateCurrentMachine(ServerThread.this, mCurrentMachine));
                            }
                            mMachineList.add(machine);
                            EventBus.getDefault().post(new EventAppUpdateMachine(machine));
                        }
                    });


                } catch (IOException e)
                {
                    e.printStackTrace();
                    // Any accept failure, including the socket being closed in onDestroy, stops
                    // the loop and lets the thread exit.
                    mbRunning = false;
                }
            }
        }
    }
}
