/*
 * Runs a balance-assessment session on one machine. Initialisation asks the machine to start the
 * check-up, saves a new assessment record for the current patient, builds the seven step objects
 * and starts waiting. Machine-state updates either end the session and return to the login state,
 * or start the current step once the machine reports the check-up work state; updates of any other
 * type go to the current step. Draw builds a tab strip and a view pager whose adapter wraps each
 * step in a StepBilanFragment. mIndexCurrentStep is shared between the event path and the pager:
 * selecting a page sets it and initialises that step.
 */
package com.qualerel.huber360.srv;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.qualerel.huber360.Huber360Application;
import com.qualerel.huber360.R;
import com.qualerel.huber360.RemotePlayStopFragment;
import com.qualerel.huber360.bilan.StepBilanFragment;
import com.qualerel.huber360.bilan.StepBilanLimitesStabilites;
import com.qualerel.huber360.bilan.StepBilanMarche;
import com.qualerel.huber360.bilan.StepBilanRestrictionMobilite;
import com.qualerel.huber360.bilan.StepBilanRomberg;
import com.qualerel.huber360.bilan.StepBilanStd;
import com.qualerel.huber360.bilan.StepBilanTestCoordination;
import com.qualerel.huber360.bilan.StepBilanTestForce;
import com.qualerel.huber360.bilan.StepBilanUnipodal;
import com.qualerel.huber360.communication.EventMachineComRequest;
import com.qualerel.huber360.communication.EventMachineComUpdate;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineState;
import com.qualerel.huber360.db.BilanDataSource;
import com.qualerel.huber360.db.BilanInfos;
import com.qualerel.huber360.remote.RemoteMgr;
import com.qualerel.huber360.util.CustomTabStrip;
import com.qualerel.huber360.util.CustomViewPager;
import com.qualerel.huber360.util.FragmentStatePagerWithCurrentAdapter;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class SeanceBilanState extends MachineStdState {

    private static final String TAG = "SeanceBilanState";

    /**
     * The machine this state belongs to; its local bus, context and current patient are read here,
     * and its current assessment is replaced here.
     */
    private MachineItem mMachineItem;

    /**
     * Taken from the machine in the constructor; every request to the machine is posted on this
     * bus.
     */
    private EventBus mLocalBus;

    /**
     * Null until the first Draw; setSwipeable checks it to know whether the views exist yet.
     */
    private CustomViewPager mViewPager;
    private SectionsStatePagerAdapter mSectionsStatePagerAdapter;
    /**
     * Assigned in Draw together with mViewPager, so it is non-null whenever mViewPager is.
     */
    private CustomTabStrip tabs;

    /**
     * Last requested swipe state, kept so that Draw can apply it to newly built views.
     */
    private boolean mbSwipeable = true;
    /**
     * True only while Draw runs, so a page selection fired while the pager is being built does not
     * initialise the step.
     */
    private boolean mbOnDrawMode = false;

    /**
     * Must match the seven INDEX_BILAN_* constants (0 to 6) and the entries filled in
     * initialisation; both adapters report it as their page count.
     */
    private static final int NB_STEPS_BILAN = 7;

    /**
     * Index into mArrayStepBilan of the step that is shown and receives events, from 0 to
     * NB_STEPS_BILAN - 1; onPageSelected writes it, and Draw and event handling read it.
     */
    public int mIndexCurrentStep = 0;
    private static final int INDEX_BILAN_ROMBERG = 0;
    private static final int INDEX_BILAN_UNIPODAL = 1;
    private static final int INDEX_BILAN_MARCHE = 2;
    private static final int INDEX_BILAN_LIMITE_STABILITE = 3;
    private static final int INDEX_BILAN_RESTRICTION_MOBILITE = 4;
    private static final int INDEX_BILAN_TEST_FORCE = 5;
    private static final int INDEX_BILAN_TEST_COORDINATION = 6;

    /**
     * Entries stay null until initialisation runs, and the event handler, garbage and the pager
     * adapter index into it unchecked, so initialisation must come first.
     */
    public StepBilanStd[] mArrayStepBilan = new StepBilanStd[NB_STEPS_BILAN];

    public SeanceBilanState(MachineItem machineToAttach) {
        mIndexCurrentStep = 0;
        mMachineItem = machineToAttach;
        mLocalBus = mMachineItem.mLocalBus;
    }

    @Override
    public void initialisation() {
        // Only the start request goes out here; the current step is started later, when the
        // machine answers with the check-up work state.
        mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_SendStartCheckUp));

        BilanDataSource dts = new BilanDataSource(mMachineItem.mContext);
        mMachineItem.mCurrentBilan = new BilanInfos();
        // The current patient must already be set on the machine, or this dereference fails.
        mMachineItem.mCurrentBilan.mIDPatient = mMachineItem.mCurrentPatient.mID;
        mMachineItem.mCurrentBilan.mDateTime = new Date();
        dts.saveBilan(mMachineItem.mCurrentBilan);

        mArrayStepBilan[INDEX_BILAN_ROMBERG] = new StepBilanRomberg();
        mArrayStepBilan[INDEX_BILAN_UNIPODAL] = new StepBilanUnipodal();
        mArrayStepBilan[INDEX_BILAN_MARCHE] = new StepBilanMarche();
        mArrayStepBilan[INDEX_BILAN_LIMITE_STABILITE] = new StepBilanLimitesStabilites();
        mArrayStepBilan[INDEX_BILAN_RESTRICTION_MOBILITE] = new StepBilanRestrictionMobilite();
        mArrayStepBilan[INDEX_BILAN_TEST_FORCE] = new StepBilanTestForce();
        mArrayStepBilan[INDEX_BILAN_TEST_COORDINATION] = new StepBilanTestCoordination();

        // Each step is linked back to the machine and to this state, which lets it call back, for
        // example setSwipeable.
        for (int i=0 ; i<NB_STEPS_BILAN ; i++) {
            mArrayStepBilan[i].setMachine(mMachineItem);
            mArrayStepBilan[i].setBilan(this);
        }

        // Each initialisation starts again at the first step, Romberg.
        mIndexCurrentStep = 0;

        startWaiting();
    }

    /**
     * Releases every step, then asks the machine to stop the sensor and the heart-rate sensor; it
     * assumes initialisation has filled the array.
     */
    public void garbage() {
        for (int i=0 ; i<NB_STEPS_BILAN ; i++) {
            mArrayStepBilan[i].garbage();
        }

        mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_SendStopSensor));
        mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_SendStopSensorHeartRate));
    }

    /**
     * Two-level dispatch: machine-state updates are handled here, and any other update type goes
     * to the current step.
     */
    @Override
    public void ProcessEvtMachineUpdate(EventMachineComUpdate event) {

        // On intercepte d'abord les calls standards
        switch (event.mEvtType) {
            case EventMachineComUpdateType_MachineState:
                EventMachineComUpdateMachineState evtIHMState = (EventMachineComUpdateMachineState) event;

                switch (evtIHMState.mState) {

                    // Retour à l'écran d'accueil, fin de la séance
                    case IHMStateType_Login_WaitDisplayScreen:
                        // garbage runs before ChangeState, so the steps and sensors are stopped
                        // while this state is still current.
                        garbage();
                        mMachineItem.ChangeState(mMachineItem.mLoginState);
                        return;

                    case IHMStateType_Checkup_Work:
                        // Ends the wait begun in initialisation and then starts the step at
                        // mIndexCurrentStep, which is index 0 right after initialisation.
                        stopWaiting();
                        mArrayStepBilan[mIndexCurrentStep].initialisation();
                        return;
                }
                // Other machine-state values end here and reach neither the steps nor any other
                // handler.
                break;

            default:
                mArrayStepBilan[mIndexCurrentStep].ProcessEvent(event);
                return;
        }

    }

    /**
     * The pager and tabs are created by Draw. A step can change state before the first Draw (the
     * machine answers first): the value is kept, and the next Draw applies it.
     */
    public void setSwipeable(boolean swipeable) {
        mbSwipeable = swipeable;
        // Before the first Draw, only the flag is stored. Afterwards the pager and the tab strip
        // are updated together, with the tabs set to the inverse, so passing false both locks
        // swiping and disables the tabs.
        if (mViewPager != null) {
            mViewPager.setSwipeable(swipeable);
            tabs.setDisabled(!swipeable);
        }
    }

    @Override
    public MachineStateType GetStatusType() {
        return MachineStateType.MachineStateType_SeanceBilan;
    }

    public void agrandirEcran(RemoteMgr remoteMgr) {
    }

    /**
     * Any SeanceBilanState counts as the same state, whatever its current step or machine.
     */
    @Override
    public boolean isSameState(MachineStdState stateToCompare) {
        if (stateToCompare instanceof SeanceBilanState) {
            return true;
        }
        return false;
    }

    /**
     * Builds new views on each call, restores the current page and swipe state, then inserts the
     * panel at index 0 of rootView, so it comes first in drawing order among the existing
     * children.
     */
    @Override
    public void Draw(final Context context, ViewGroup rootView, Fragment fragmentParent) {
        mbOnDrawMode = true;
        final Context contextCpy = context;

        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.remote_fragment_panel_bilan_wizard, rootView, false);

        tabs = (CustomTabStrip) view.findViewById(R.id.tabsRemoteBilanWizard);
        mViewPager = (CustomViewPager) view.findViewById(R.id.viewPagerRemoteBilanWizard);

        // Using the child fragment manager ties the step fragments to the lifecycle of
        // fragmentParent.
        mSectionsStatePagerAdapter = new SectionsStatePagerAdapter(fragmentParent.getChildFragmentManager());

        mViewPager.setAdapter(mSectionsStatePagerAdapter);

        tabs.setViewPager(mViewPager);

        tabs.setIndicatorColor(0xff99cc00);

        // The adapter itself listens to page changes through the tab strip; this is how
        // onPageSelected keeps mIndexCurrentStep in step with the visible tab.
        tabs.setOnPageChangeListener(mSectionsStatePagerAdapter);

        // Reopens the step in use when the view is rebuilt; because mbOnDrawMode is true, a
        // selection triggered here does not initialise the step again.
        mViewPager.setCurrentItem(mIndexCurrentStep);

        ImageButton buttonLogOut = (ImageButton) view.findViewById(R.id.buttonLogOut);
        buttonLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogOutDialog.gererLogout(contextCpy, mLocalBus);
            }
        });

        // Pour prendre en compte la non agilité du swipe tant qu'il y a un courant ?
        setSwipeable(mbSwipeable);

        gererWaiting(context);

        rootView.addView(view, 0);
        mbOnDrawMode = false;
    }

    // Sert uniquement pour à fournir le bon titre de fragment
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new RemotePlayStopFragment();
            return fragment;
        }

        @Override
        public int getCount() {
            return NB_STEPS_BILAN;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 to 6 matches no case and returns a null title.
            String titreIndex = null;
            switch (position) {
                case INDEX_BILAN_ROMBERG:
                    titreIndex = Huber360Application.getContext().getString(R.string.bilan_titre_romberg).toUpperCase();
                    break;
                case INDEX_BILAN_UNIPODAL:
                    titreIndex = Huber360Application.getContext().getString(R.string.bilan_titre_unipodal).toUpperCase();
                    break;
                case INDEX_BILAN_MARCHE:
                    titreIndex = Huber360Application.getContext().getString(R.string.bilan_titre_marche).toUpperCase();
                    break;
                case INDEX_BILAN_LIMITE_STABILITE:
                    titreIndex = Huber360Application.getContext().getString(R.string.bilan_titre_limites_stabilite).toUpperCase();
                    break;
                case INDEX_BILAN_RESTRICTION_MOBILITE:
                    titreIndex = Huber360Application.getContext().getString(R.string.bilan_titre_restrictions_mobilite).toUpperCase();
                    break;
                case INDEX_BILAN_TEST_FORCE:
                    titreIndex = Huber360Application.getContext().getString(R.string.bilan_titre_force).toUpperCase();
                    break;
                case INDEX_BILAN_TEST_COORDINATION:
                    titreIndex = Huber360Application.getContext().getString(R.string.bilan_titre_coordination).toUpperCase();
                    break;

            }

            return titreIndex;
        }
    }

    /**
     * Holds one page per step. Each page wraps the matching object from mArrayStepBilan, so
     * initialisation must have run before Draw creates this adapter.
     */
    public class SectionsStatePagerAdapter extends FragmentStatePagerWithCurrentAdapter {

        public SectionsStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItemAtIndex(int position) {
            // A new fragment is built on each call, but it wraps the same shared step object, so
            // step state lives in the array and not in the fragment.
            return StepBilanFragment.newInstance(mArrayStepBilan[position]);
        }

        @Override
        public int getCount() {
            return NB_STEPS_BILAN;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the application context, so they do not depend on the context
            // passed to Draw; a position outside 0 to 6 returns null.
            String titreIndex = null;
            switch (position) {
                case INDEX_BILAN_ROMBERG:
                    titreIndex = Huber360Application.getContext().getString(R.string.bilan_titre_romberg).toUpperCase();
                    break;
                case INDEX_BILAN_UNIPODAL:
                    titreIndex = Huber360Application.getContext().getString(R.string.bilan_titre_unipodal).toUpperCase();
                    break;
                case INDEX_BILAN_MARCHE:
                    titreIndex = Huber360Application.getContext().getString(R.string.bilan_titre_marche).toUpperCase();
                    break;
                case INDEX_BILAN_LIMITE_STABILITE:
                    titreIndex = Huber360Application.getContext().getString(R.string.bilan_titre_limites_stabilite).toUpperCase();
                    break;
                case INDEX_BILAN_RESTRICTION_MOBILITE:
                    titreIndex = Huber360Application.getContext().getString(R.string.bilan_titre_restrictions_mobilite).toUpperCase();
                    break;
                case INDEX_BILAN_TEST_FORCE:
                    titreIndex = Huber360Application.getContext().getString(R.string.bilan_titre_force).toUpperCase();
                    break;
                case INDEX_BILAN_TEST_COORDINATION:
                    titreIndex = Huber360Application.getContext().getString(R.string.bilan_titre_coordination).toUpperCase();
                    break;

            }

            return titreIndex;
        }

        /**
         * Records the selected step and starts it. For example, swiping from tab 0 to tab 2 sets
         * mIndexCurrentStep to 2 and initialises StepBilanMarche.
         */
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            mIndexCurrentStep = position;

            // This is skipped during Draw, so rebuilding the view does not restart the step that
            // is already running.
            if (!mbOnDrawMode) {
                mArrayStepBilan[mIndexCurrentStep].initialisation();
            }
        }
    }
}
