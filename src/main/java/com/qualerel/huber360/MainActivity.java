/*
 * Runs the whole app from one activity. Startup waits for a disclaimer whose answer is stored in
 * shared preferences; once it is accepted, startApplication opens the database, starts the
 * foreground service, registers on the EventBus and builds the navigation drawer. All screens
 * share one container, R.id.fragment, and ReplaceFragment swaps what it holds: drawer choices
 * clear the back stack, while EventBus request events push onto it. Comparing the app's version
 * with the database's version decides whether startup shows the update screen or the patient list,
 * and mbUpdateEnCours blocks the drawer and Back until an update-done event arrives.
 * terminateApplication is guarded so its shutdown steps run once.
 */
package com.qualerel.huber360;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.qualerel.huber360.communication.EventAppRequest;
import com.qualerel.huber360.communication.EventAppRequestAfficherAnamnese;
import com.qualerel.huber360.communication.EventAppRequestAfficherBilan;
import com.qualerel.huber360.communication.EventAppRequestAfficherEtape;
import com.qualerel.huber360.communication.EventAppRequestAfficherHommeFemme;
import com.qualerel.huber360.communication.EventAppRequestAfficherPatient;
import com.qualerel.huber360.communication.EventAppRequestAfficherPositionsGrid;
import com.qualerel.huber360.communication.EventAppRequestAfficherProgramme;
import com.qualerel.huber360.communication.EventAppRequestAfficherProgressionCourbe;
import com.qualerel.huber360.communication.EventAppRequestAfficherProtocole;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.communication.EventAppUpdateCurrentPatient;
import com.qualerel.huber360.db.DataBaseHelper;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.VersionDataSource;
import com.qualerel.huber360.db.VersionInfos;
import com.qualerel.huber360.exercicelibre.EtapeFragment;
import com.qualerel.huber360.exercicelibre.ExercicesLibresFragment;
import com.qualerel.huber360.exercicelibre.PositionsGridFragment;
import com.qualerel.huber360.hotspot.HotspotMgr;
import com.qualerel.huber360.kine.KineFragment;
import com.qualerel.huber360.patient.ListPatientsFragment;
import com.qualerel.huber360.patient.PatientAnamneseFragment;
import com.qualerel.huber360.patient.PatientBilanFragment;
import com.qualerel.huber360.patient.PatientFicheFragment;
import com.qualerel.huber360.patient.PatientFragment;
import com.qualerel.huber360.patient.PatientProgrammeFragment;
import com.qualerel.huber360.patient.PatientProgressionCourbeFragment;
import com.qualerel.huber360.patient.RapportPanier;
import com.qualerel.huber360.protocole.ProtocoleFragment;
import com.qualerel.huber360.protocole.ProtocoleHommeFemmeFragment;
import com.qualerel.huber360.protocole.ProtocoleTypeSelMgr;
import com.qualerel.huber360.remote.RemoteMgr;
import com.qualerel.huber360.settings.SettingsFragment;
import com.qualerel.huber360.srv.LPGSoftMgrSrv;
import com.qualerel.huber360.update.UpdateFragment;
import com.qualerel.huber360.util.LogFileMgr;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements DisclaimerDlgListener so the dialog shown from onCreate can report its answer through
 * onFinishDisclaimerDlg.
 */
public class MainActivity extends Activity implements View.OnTouchListener, DisclaimerDlg.DisclaimerDlgListener
{
    // Constants
	public static String TAG = MainActivity.class.getSimpleName();

	/**
	 * selectItem switches on the clicked list position, so these values must follow the order of
	 * the entries in R.array.layers_array (0 to 7).
	 */
	private static final int INDEX_DRAWER_LISTE_CONTACT = 0;
	private static final int INDEX_DRAWER_PROTOCOLE = 		1;
	private static final int INDEX_DRAWER_SETTINGS = 		2;
	private static final int INDEX_DRAWER_TELECOMANDE = 	3;
	private static final int INDEX_DRAWER_KINE = 			4;
	private static final int INDEX_DRAWER_EXERCICE_LIBRE = 	5;
	private static final int INDEX_DRAWER_HELP = 			6;
	private static final int INDEX_DRAWER_QUIT = 			7;

	/**
	 * Values stored under KEY_DISCLAIMER. A missing key reads as DISCLAIMER_DECLINED, so the
	 * dialog appears on first launch and after any refusal.
	 */
	private static final int DISCLAIMER_DECLINED = 0;
	private static final int DISCLAIMER_ACCEPTED = 1;

	private static final String FILE_APP_PREFERENCES = "AppPreferences";
	private static final String KEY_DISCLAIMER = "Disclaimer";

	/**
	 * Initial value of mActivePointerId.
	 */
	private static final int INVALID_POINTER_ID = -1;
	private ScaleGestureDetector mScaleDetector;
	
	// Members 
	private RemoteMgr mRemoteMgr = new RemoteMgr();
	protected TextureView mTextureView;
	private boolean mModeApercu = true;
	/**
	 * Set from current-patient update events. It is copied into ProtocoleTypeSelMgr when a
	 * protocol screen opens in add-exercise or progression mode.
	 */
	private boolean mbCurrentSexeFemme = false;
	/**
	 * True from the moment the update screen is shown at startup until
	 * EventAppUpdateType_UpdateDone arrives. While it is true, drawer choices only close the
	 * drawer and Back does nothing.
	 */
	private boolean mbUpdateEnCours = false;
	/**
	 * Armed by the first Back press on an empty back stack and cleared by a Timer thread 2000 ms
	 * later. A second press while it is set lets the activity close.
	 */
	private boolean mCloseActivityEnabled = false;
	/**
	 * Quit can arrive through both EventAppRequest handlers and through the drawer. compareAndSet
	 * lets only the first caller run the shutdown.
	 */
	private final AtomicBoolean mbTerminated = new AtomicBoolean(false);
	private Timer mTimerCloseActivity;
	private TimerTask closeActivityTask = new TimerTask()
	{
		@Override
        public void run() 
		{ 
            mCloseActivityEnabled = false; 
        } 
    };
	/**
	 * Kept so that the second Back press can cancel the "press again" toast before the activity
	 * closes.
	 */
	Toast mCloseToast;

	public DrawerLayout drawerLayout;
	
	public ListView drawerList;
	public String[] layers;
	private ActionBarDrawerToggle drawerToggle;

	/**
	 * mRemoteMgr is initialised on both paths, whether startApplication runs now or later from the
	 * disclaimer callback.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		LogFileMgr logFileMgr = LogFileMgr.getInstance();
		logFileMgr.Initialize(this);
		      
		// The application starts once the disclaimer has been accepted.
		SharedPreferences settings = getSharedPreferences(FILE_APP_PREFERENCES, Context.MODE_PRIVATE);
		if (settings.getInt(KEY_DISCLAIMER, DISCLAIMER_DECLINED) == DISCLAIMER_ACCEPTED)
		{
			startApplication();
		}
		else
		{
			// Back does not dismiss it: the DialogFragment's own flag governs, not the builder's.
			DisclaimerDlg disclaimerDlg = new DisclaimerDlg();
			disclaimerDlg.setCancelable(false);
			// The activity stays without content until onFinishDisclaimerDlg is called.
			disclaimerDlg.show(getFragmentManager(), "disclaimer");
		}
		
		mRemoteMgr.Initialisation(this);
		
		RapportPanier.getInstance().garbage();
	}
	
	/**
	 * Runs after the disclaimer is accepted. The database is created and opened first, because the
	 * version check at the end reads its version through VersionDataSource.
	 */
	void startApplication()
	{
	    DataBaseHelper myDbHelper = DataBaseHelper.getInstance(this);
	    
	    try 
	    {
	    	myDbHelper.createDataBase();
	    } 
	    catch (IOException ioe) 
	    {
	    	// The IOException is rethrown as an unchecked Error, which nothing catches, so startup
	    	// stops here if the database cannot be created.
	    	throw new Error("Unable to create database");
	    }
	   
	    myDbHelper.openDataBase();
	       	    
	    FileDataBaseMgr fileDataBaseMgr = FileDataBaseMgr.getInstance();
        fileDataBaseMgr.Initialize(this);
        
        HotspotMgr hotspotMgr = HotspotMgr.getInstance(MainActivity.this);
		hotspotMgr.getDatas();
		
		// Start the Forground Service
		StartForgroundService();
		
		// Unregistered in onDestroy. startApplication runs once: from onCreate when the disclaimer
		// was accepted before, otherwise from onFinishDisclaimerDlg.
		EventBus.getDefault().register(this);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
				
		// Both description string resources are 0. The open and close callbacks are empty, so the
		// toggle only animates the icon and handles the home button.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, 0, 0) 
		{
            public void onDrawerClosed(View view)
            {

            }
            
            public void onDrawerOpened(View drawerView)
            {

            }
		};
			
	    // onPostCreate may already have run while drawerToggle was still null (disclaimer
	    // pending), so the state is synced here as well.
	    drawerToggle.syncState();
	    drawerLayout.setDrawerListener(drawerToggle);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    getActionBar().setHomeButtonEnabled(true);
			
	    layers = getResources().getStringArray(R.array.layers_array);
			
	    drawerList = (ListView) findViewById(R.id.left_drawer);
	    // List positions map directly onto the INDEX_DRAWER_ constants.
	    drawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, android.R.id.text1, layers));
	    drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	        public void onItemClick(AdapterView parent, View view, final int position, long id)
	        {	
	        	// The drawer starts closing at once, and selectItem runs 300 ms later on the main
	        	// thread.
	        	drawerLayout.closeDrawer(drawerList);

	        	// Let the drawer close before switching content
	        	new Handler().postDelayed(new Runnable()
				{
            		@Override
            		public void run()
            		{
            			selectItem(position);
            		}
	        	}, 300);	
	        }
	    });
	    	

		VersionInfos appVersion = new VersionInfos();
		try 
		{
			// If the package lookup fails, appVersion keeps whatever VersionInfos holds by default
			// and the comparison below uses that.
			appVersion.setVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} 
		catch (PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}
			    
		VersionDataSource versionDataSrc = new VersionDataSource(this);
		VersionInfos dbVersion = versionDataSrc.getDataBaseVersion();
			    
		// Only the exact results -1, 0 and 1 are tested, and compareTo is called again for each
		// test. A result of 1, or any other value, adds no fragment, so the container stays empty.
		if (appVersion.compareTo(dbVersion) == -1)
		{
			Fragment newFragment = new UpdateFragment();
			Bundle bundle = new Bundle();
			// The update screen receives the database version as "VersionFrom" and the app version
			// as "VersionTo".
			bundle.putString("VersionFrom", dbVersion.mStrVersion);
			bundle.putString("VersionTo", appVersion.mStrVersion);
				
			newFragment.setArguments(bundle);
				
			// Clearing the back stack means no entry is pushed, so Back has nothing to pop while
			// the update is shown.
			ReplaceFragment(newFragment, "rootFrag", true);
				
			mbUpdateEnCours = true;
		}
		else if (appVersion.compareTo(dbVersion) == 1)
		{
				
		}
		else if (appVersion.compareTo(dbVersion) == 0)
		{
			        	
			Fragment newFragment = new ListPatientsFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
					
			// The first patient list is added without animation and without a back-stack entry, so
			// it is the root screen.
			ft.add(R.id.fragment, newFragment);
			ft.commit();
		}
	}
	
    /**
     * An accept stores 1 and starts the app. A refusal stores 0 so the dialog returns on the next
     * launch, then runs the shutdown steps even though startApplication never ran.
     */
    public void onFinishDisclaimerDlg(boolean bAccept)
    {
        SharedPreferences settings = getSharedPreferences(FILE_APP_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
                                
        if (bAccept == true)
        {
        	// On sauvegarde la nouvelle valeur
        	editor.putInt(KEY_DISCLAIMER, DISCLAIMER_ACCEPTED);
        	// commit writes synchronously, so the answer is on disk before startApplication
        	// begins.
        	editor.commit();
        	        	
        	startApplication();
        }
        else
        {
    		editor.putInt(KEY_DISCLAIMER, DISCLAIMER_DECLINED);
    		editor.commit();
        	terminateApplication();
        	// No service runs yet whose end would end the app, so the activity finishes itself.
        	finish();
        }
    }

	@Override
    public void onPause()
	{
		super.onPause();
		
		// If the remote view is open, it is shrunk before the remote manager pauses.
		if (mRemoteMgr.mbActif == true)
		{
			mRemoteMgr.reduireEcran();
		}
		
		mRemoteMgr.onPause();
	}
	
	@Override
    public void onResume()
	{
		super.onResume();
		// The data is fetched again on every resume, not only at startup.
		HotspotMgr hotspotMgr = HotspotMgr.getInstance(MainActivity.this);
		hotspotMgr.getDatas();
		
		// This activity also receives the request through its own EventAppRequest handlers, where
		// the CurrentMachine type falls through to default.
		EventBus.getDefault().post(new EventAppRequest(EventAppRequest.EventAppRequestType.EventAppRequestType_CurrentMachine));
		
		// The remote manager is resumed only when it is not active.
		if (mRemoteMgr.mbActif == false)
		{
			mRemoteMgr.onResume();
		}
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Retrait du bus EventBus
		EventBus.getDefault().unregister(this);
	}
	
	public void StartForgroundService()
    {
     // Demande au services de passer en premier plan
    	Intent intent = new Intent("com.example.android.apis.FOREGROUND");
        // The explicit class selects the service, so the action string only travels with the
        // intent.
        intent.setClass(getApplicationContext(), LPGSoftMgrSrv.class);
        startService(intent);
    }

    public void stopForgroundService()
    {
    	Intent intent = new Intent("com.example.android.apis.FOREGROUND");
        intent.setClass(getApplicationContext(), LPGSoftMgrSrv.class);
        stopService(intent);
    }
	
	// Gestion des Events
		
	public void onEvent(EventAppRequest evt) 
	{
		switch(evt.mEvtType)
		{
			case EventAppRequestType_AfficherFragment_NewPatient:
			{
				Fragment newFragment = new PatientFicheFragment();
				Bundle bundle = new Bundle();
				// The patient form is opened with PatientID 0 for the new-patient request. The
				// form is pushed onto the back stack so Back returns to the previous screen.
				bundle.putLong("PatientID", 0);
				newFragment.setArguments(bundle);
				
				ReplaceFragment(newFragment, "NewPatient", false);
				break;
			}
			case EventAppRequestType_Quit:
			{
				terminateApplication();
				break;
			}
			default:
			{
				break;
			}
		}
	}
	
	public void onEventMainThread(EventAppRequest evt) 
	{
		switch(evt.mEvtType)
		{
			case EventAppRequestType_Quit:
			{
				terminateApplication();
				break;
			}
			default:
			{
				break;
			}
		}
	}

	public void onEvent(EventAppUpdate evt) 
	{
		switch(evt.mEvtType)
		{
			case EventAppUpdateType_CurrentPatient:
			{
				// The cast relies on every event of type CurrentPatient being an
				// EventAppUpdateCurrentPatient.
				EventAppUpdateCurrentPatient evtCpy = (EventAppUpdateCurrentPatient) evt;
				mbCurrentSexeFemme = evtCpy.mbSexeFemme;
				break;
			}
			default:
			{
				break;
			}
		}
	}
	
	public void onEventMainThread(EventAppUpdate evt) 
	{
		switch(evt.mEvtType)
		{
			case EventAppUpdateType_UpdateDone:
			{
				// The flag is cleared before the swap, so the drawer and Back work again once the
				// patient list becomes the new root.
				mbUpdateEnCours = false;
				Fragment newFragment = new ListPatientsFragment();
				ReplaceFragment(newFragment, "rootFrag", true);
				break;
			}
			default:
			{
				break;
			}
		}
	}
	
	public void onEvent(EventAppRequestAfficherPatient evt) 
	{
		Fragment newFragment = new PatientFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("PatientID", evt.mID);
		newFragment.setArguments(bundle);
		
		ReplaceFragment(newFragment, "patient", false);
	}
	
	public void onEvent(EventAppRequestAfficherProtocole evt) 
	{
		ProtocoleTypeSelMgr protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
		
		// In other modes, such as Viewer set from the drawer, the stored sex is left as it was.
		if ((protocoleTypeMgr.mType == ProtocoleTypeSelMgr.ProtocoleTypeSel.ProtocoleTypeSel_AjoutExercice) || 
			(protocoleTypeMgr.mType == ProtocoleTypeSelMgr.ProtocoleTypeSel.ProtocoleTypeSel_Progression))
		{
			protocoleTypeMgr.mbSexeFemme = mbCurrentSexeFemme;
		}

		
		Fragment newFragment = new ProtocoleFragment();
		
		ReplaceFragment(newFragment, "Selection", false);
	}
	
	public void onEvent(EventAppRequestAfficherHommeFemme evt)
	{
		Fragment newFragment = new ProtocoleHommeFemmeFragment();
		ReplaceFragment(newFragment, "HommeFemme", false);
	}
	
	public void onEvent(EventAppRequestAfficherEtape evt)
	{
		Fragment newFragment = new EtapeFragment();
		ReplaceFragment(newFragment, "Etape", false);
	}
	
	public void onEvent(EventAppRequestAfficherPositionsGrid evt)
	{
		Fragment newFragment = new PositionsGridFragment();
		ReplaceFragment(newFragment, "PositionsGrid", false);
	}
	
	public void onEvent(EventAppRequestAfficherProgramme evt)
	{
		Fragment newFragment = new PatientProgrammeFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("ProgrammeID", evt.mIDProgramme);
		bundle.putLong("SeanceID", evt.mIDSeance);
		bundle.putLong("PatientID", evt.mIDPatient);
		newFragment.setArguments(bundle);
		
		// This screen shares the back-stack name "Selection" with the protocol screen.
		ReplaceFragment(newFragment, "Selection", false);
	}
	
	public void onEvent(EventAppRequestAfficherProgressionCourbe evt)
	{
		Fragment newFragment = new PatientProgressionCourbeFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("ExerciceType", evt.mExerciceType);
		bundle.putLong("ProtocoleID", evt.mIDProtocole);
		bundle.putLong("PatientID", evt.mIDPatient);
		newFragment.setArguments(bundle);
		
		ReplaceFragment(newFragment, "ProgressionCourbe", false);
	}

	public void onEvent(EventAppRequestAfficherBilan evt)
	{
		Fragment newFragment = new PatientBilanFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("PatientID", evt.mIDPatient);
		// The bilan id is passed under the "ProtocoleID" key.
		bundle.putLong("ProtocoleID", evt.mIDBilan);
		newFragment.setArguments(bundle);
		
		ReplaceFragment(newFragment, "Bilan", false);
	}
	
	public void onEvent(EventAppRequestAfficherAnamnese evt)
	{
		Fragment newFragment = new PatientAnamneseFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("PatientID", evt.mIDPatient);
		bundle.putLong("AnamneseID", evt.mIDAnamnese);
		newFragment.setArguments(bundle);
		
		ReplaceFragment(newFragment, "Anamnese", false);
	}
	
	@Override
	public void onBackPressed()
	{
		// The current fragment is looked up before the remote check, but it is only used in the
		// normal Back path.
		Fragment current_fragment = getFragmentManager().findFragmentById(R.id.fragment);
		
		// Back is handled in this order: an active remote view is shrunk; during an update Back is
		// ignored; otherwise the current fragment may veto it.
		if (mRemoteMgr.mbActif == true)
		{
			mRemoteMgr.reduireEcran();
		}
		else if (!mbUpdateEnCours)
		{
			{
				boolean bback_pressed = true;
				
				if (current_fragment instanceof BackPressedCallback)
				{
					BackPressedCallback callback = (BackPressedCallback) current_fragment;
					// A fragment implementing BackPressedCallback returns false to consume Back
					// itself, which skips both the exit check and the default pop.
					bback_pressed = callback.onBackPressedCallback();
				}

				if (bback_pressed)
				{
					// Example: a press at t=0 s arms the flag and shows the toast; a press at
					// t=1.5 s cancels the toast and finishes the activity; a press at t=2.5 s
					// would arm the flag again instead.
					if (getFragmentManager().getBackStackEntryCount() == 0)
					{
						// Require a second back press within 2 seconds to leave
						if (!mCloseActivityEnabled)
						{
							mCloseActivityEnabled = true;
							// A new Timer is created on each arming press.
							mTimerCloseActivity = new Timer();
							mTimerCloseActivity.schedule(new TimerTask()
							{
								@Override
						        public void run()
								{ 
						            mCloseActivityEnabled = false; 
						        } 
						    }, 2000); 
	
							mCloseToast = Toast.makeText(this, getString(R.string.commun_press_back_again), Toast.LENGTH_SHORT);
							mCloseToast.show();
							return;
						}
						else
						{
							if (mCloseToast != null)
							{
								mCloseToast.cancel();
							}
						}
					}
					
					super.onBackPressed();
				}
			}
		}
	}
	
	/**
	 * With bClearBackstack, every entry is popped synchronously before the new transaction starts,
	 * so the new fragment becomes the root with no entry to return to. Otherwise the replacement
	 * is pushed under strTag.
	 */
	private void ReplaceFragment(Fragment newFragment, String strTag, boolean bClearBackstack)
	{
		if (bClearBackstack)
		{
			getFragmentManager().popBackStackImmediate((String)null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// The first two animators play when moving forward, and the last two play when a
		// back-stack pop reverses the transaction.
		ft.setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_left_exit, R.animator.fragment_slide_right_enter, R.animator.fragment_slide_right_exit);
		ft.replace(R.id.fragment, newFragment);
		
		if (!bClearBackstack)
		{
			ft.addToBackStack(strTag);
		}
		
		ft.commit();
	}
	
	private void selectItem(int position)
	{	
		if (mbUpdateEnCours)
		{
			drawerLayout.closeDrawer(drawerList);
		}
		else
		{
			switch (position)
			{
				case INDEX_DRAWER_LISTE_CONTACT:
				{
					Fragment newFragment = new ListPatientsFragment();
					ReplaceFragment(newFragment, "rootFrag", true);
					break;
				}
				case INDEX_DRAWER_PROTOCOLE:
				{
					Fragment newFragment = new ProtocoleHommeFemmeFragment();
					ProtocoleTypeSelMgr protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
					// Viewer mode is set before the sex-choice screen opens, so
					// onEvent(EventAppRequestAfficherProtocole) will not overwrite the stored sex
					// in this flow.
					protocoleTypeMgr.mType = ProtocoleTypeSelMgr.ProtocoleTypeSel.ProtocoleTypeSel_Viewer;
					ReplaceFragment(newFragment, "rootFrag", true);
					break;
				}
				case INDEX_DRAWER_SETTINGS:
				{
					Fragment newFragment = new SettingsFragment();
					ReplaceFragment(newFragment, "rootFrag", true);
					break;
				}
				case INDEX_DRAWER_TELECOMANDE:
				{	
					// Toggles the remote view without changing the fragment container or the back
					// stack.
					mRemoteMgr.showHideTextureView();
					break;
				}
				case INDEX_DRAWER_KINE:
				{
					Fragment newFragment = new KineFragment();
					ReplaceFragment(newFragment, "rootFrag", true);
					break;
				}
				case INDEX_DRAWER_EXERCICE_LIBRE:
				{
					Fragment newFragment = new ExercicesLibresFragment();
					ReplaceFragment(newFragment, "rootFrag", true);
					break;
				}
				case INDEX_DRAWER_HELP:
				{
					displayHelp();
					break;
				}
				case INDEX_DRAWER_QUIT:
				{
					// Runs the shutdown steps only; the activity itself is not finished here.
					terminateApplication();
					break;
				}		
			}
		
			// The clicked row is marked checked for every choice, including Help, Quit and the
			// remote toggle.
			drawerList.setItemChecked(position, true);
			drawerLayout.closeDrawer(drawerList);
			
			if (mRemoteMgr.mbActif == true)
			{
				mRemoteMgr.reduireEcran();
			}
		}
	}
	
	protected void terminateApplication()
	{
		// Only the first call gets past this check. Later calls from any thread return at once.
		if (!mbTerminated.compareAndSet(false, true))
		{
			return;
		}
		
		// On stop les Mgr
		mRemoteMgr.stopMgr();
		
		// On ferme la BDD
		DataBaseHelper myDbHelper = DataBaseHelper.getInstance(MainActivity.this);
		myDbHelper.close();
		
		// On stop le Forground Service
		stopForgroundService();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
	    super.onPostCreate(savedInstanceState);
	    // drawerToggle is still null here while the disclaimer is pending, because it is created
	    // in startApplication.
	    if (drawerToggle != null) drawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	    drawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // The toggle consumes taps on the home icon and opens or closes the drawer.
	    if (drawerToggle.onOptionsItemSelected(item))
	    {
			return true;
	    }
			
		switch(item.getItemId())
		{
			case R.id.action_new_customer:
			// These two menu items are consumed without any action.
			case R.id.action_edit_customer:
			{
				return true;
			}
		}
			
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Copies the database file from its fixed internal path to Huber360.db at the root of external
	 * storage, overwriting any existing copy.
	 */
	public static void backupDatabase() throws IOException
	{
	    // Archive de la base de donnée
	    final String inFileName = "/data/data/com.qualerel.huber360/databases/Huber360.db";
	    File dbFile = new File(inFileName);
	    FileInputStream fis = new FileInputStream(dbFile);
	    try
	    {
	    // Emplacement du fichier de destination
	    String outFileName = Environment.getExternalStorageDirectory() +"/Huber360.db";

	    // Ouverture du fichier vierge comme définie en destination
	    OutputStream output = new FileOutputStream(outFileName);
	    try
	    {
	    // Transférer les octets depuis le fichier d'entrée vers le fichier de sortie
	    byte[] buffer = new byte[1024];
	    int length;
	    // read returns -1 at the end of the file, which ends the loop. Each pass writes only the
	    // bytes actually read, at most 1024.
	    while ((length = fis.read(buffer))>0)
	    {
	    	output.write(buffer, 0, length);
	    }

	    // Fermeture et libération des blocages
	    output.flush();
	    }
	    finally
	    {
	    // The nested finally blocks close the output and then the input, even when opening the
	    // output or copying fails.
	    output.close();
	    }
	    }
	    finally
	    {
	    fis.close();
	    }
	}
	
	public void displayHelp()
	{
		// Only the French help PDF path is used.
		File file = new File(FileDataBaseMgr.getInstance().getHelpPdfFileFr());
		
		if (file.exists()) 
	    {       
		   Intent target = new Intent(Intent.ACTION_VIEW);
		   target.setDataAndType(Uri.fromFile(file),"application/pdf");
		   // NO_HISTORY keeps the PDF viewer out of the back history once the user leaves it.
		   target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		   
		   Intent intent = Intent.createChooser(target, getString(R.string.help_help));
		   
		   try 
		   {
			   // If no app can show the PDF, the chooser launch throws ActivityNotFoundException,
			   // which becomes the toast below.
			   startActivity(intent); 
		   } 
		   catch (ActivityNotFoundException e) 
		   {
			   Toast.makeText(getApplicationContext(), getString(R.string.help_lecteur_pdf), Toast.LENGTH_LONG).show();
		   }
	    } 
	    else 
	    {
	    	Toast.makeText(getApplicationContext(), "File path is incorrect.", Toast.LENGTH_LONG).show();
	    	// The logged line includes the path that was checked, so a wrong location can be seen
	    	// in the log file.
	    	LogFileMgr.getInstance().logOut(TAG, String.format("displayHelp(): File path is incorrect. %1s", file.getPath()));
	    }
	}
	
	private float _xDelta;
    private float _yDelta;
    private int mActivePointerId = INVALID_POINTER_ID;
    
    /**
     * Raw screen coordinates are read, but the switch only has a default branch. Returning true
     * consumes every event delivered to the view this listener is attached to.
     */
    public boolean onTouch(View view, MotionEvent event)
	{
	    final int X = (int) event.getRawX();
	    final int Y = (int) event.getRawY();
	    
	    switch (event.getAction() & MotionEvent.ACTION_MASK)
	    {
	        default:
	        {
	        	break;
	        }
	    }
	    
	    return true;
	}
}
