/*
 * Drives one test step of a session as a four-state machine (idle, preparation, acquisition,
 * score), where the current state both draws the step's screen and reacts to machine updates.
 * Requests go out on the machine's local EventBus, and update events come back through
 * ProcessEvent, which hands them to the current state. A matching update calls changeState, which
 * sets swiping on the session and redraws. setMachine and setBilan must run before initialisation
 * or any event, and Draw must run before the first state change.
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
import com.qualerel.huber360.communication.EventMachineComRequestSendBilanTestCoordinationPreparation;
import com.qualerel.huber360.communication.EventMachineComUpdate;
import com.qualerel.huber360.communication.EventMachineComUpdateBilanTestCoordinationScoreIntermediaire;
import com.qualerel.huber360.db.BilanDataSource;
import com.qualerel.huber360.srv.MachineItem;
import com.qualerel.huber360.srv.SeanceBilanState;

import de.greenrobot.event.EventBus;

public class StepBilanTestCoordination implements StepBilanStd {

    private Context mContext;
    private ViewGroup mContainer;

    private MachineItem mMachineItem;
    private SeanceBilanState mBilanState;
    private EventBus mLocalBus;

    /**
     * Level and time copied from the last intermediate score update; the score screen reads the
     * copies saved on the current bilan instead.
     */
    int mNiveau;
    int mTemps;

    /**
     * One instance per state, kept for the life of the step; changeState compares states by
     * identity against these fields.
     */
    StateIdleBilanTestCoordination mStateIdle = new StateIdleBilanTestCoordination();
    StatePreparationBilanTestCoordination mStatePreparation = new StatePreparationBilanTestCoordination();
    StateAcquisitionBilanTestCoordination mStateAcquisition = new StateAcquisitionBilanTestCoordination();
    StateScoreBilanTestCoordination mStateScore = new StateScoreBilanTestCoordination();

    /**
     * Default push and pull levels, sent in the preparation request when the current bilan does
     * not supply its own.
     */
    static final int VALUE_PUSH = 10;
    static final int VALUE_PULL = -10;
    private int mValuePushLeft = VALUE_PUSH;
    private int mValuePushRight = VALUE_PUSH;
    private int mValuePullLeft = VALUE_PULL;
    private int mValuePullRight = VALUE_PULL;

    /**
     * Starts idle, so the first initialisation posts the preparation request from the idle state.
     */
    StateStdBilanTestCoordination mCurrentState = mStateIdle;

    protected interface StateStdBilanTestCoordination {
        void Draw(Context aViewGroup, ViewGroup aContainer);
        void ProcessEvt(EventMachineComUpdate aEvent);
        void sendCheckUpStepStart();
    }

    protected class StateIdleBilanTestCoordination implements StateStdBilanTestCoordination {

        public void Draw(Context aContext, ViewGroup aContainer) {
            ViewGroup newView = (ViewGroup) LayoutInflater.from(aContext).inflate(R.layout.bilan_idle_layout, aContainer, false);
            aContainer.removeAllViews();
            aContainer.addView(newView, 0);
        }

        public void ProcessEvt(EventMachineComUpdate aEvt) {
            // Only a preparation update leaves idle; every other update is ignored here.
            if (aEvt.mEvtType == EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanTestCoordinationPreparation) {
                changeState(mStatePreparation);
            }
        }

        public void sendCheckUpStepStart() {

            // Si le bilan a été fait, on charge les niveaux correspondant
            // Sinon, on garde la valeur par défaut
            if ((mMachineItem.mCurrentBilan.mStepMask & 0x20) != 0) {
                // Replaces the defaults with the four strengths stored on the current bilan when
                // bit 0x20 of its mStepMask is set; later states keep sending these values.
                mValuePushLeft = mMachineItem.mCurrentBilan.mPushLeftStrength;
                mValuePushRight = mMachineItem.mCurrentBilan.mPushRightStrength;
                mValuePullLeft = mMachineItem.mCurrentBilan.mPullLeftStrength;
                mValuePullRight = mMachineItem.mCurrentBilan.mPullRightStrength;
            }
            mLocalBus.post(new EventMachineComRequestSendBilanTestCoordinationPreparation(mValuePushLeft, mValuePushRight, mValuePullLeft, mValuePullRight));
        }

    }

    protected class StatePreparationBilanTestCoordination implements StateStdBilanTestCoordination {

        public void Draw(Context aContext, ViewGroup aContainer) {
            // Inflated without attaching, so the container can be emptied first and the new view
            // inserted at index 0; every state draws this way.
            ViewGroup newView = (ViewGroup) LayoutInflater.from(aContext).inflate(R.layout.bilan_test_coordination_preparation_layout, aContainer, false);
            ImageButton imageButton = (ImageButton) newView.findViewById(R.id.playButton);

            // The play button only posts the action request; the move to acquisition waits for the
            // matching action update.
            imageButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View arg0) {
                            mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_BilanTestCoordinationAction));
                        }
                    });

            aContainer.removeAllViews();
            aContainer.addView(newView, 0);
        }

        public void ProcessEvt(EventMachineComUpdate aEvt) {

            if (aEvt.mEvtType == EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanTestCoordinationAction) {
                changeState(mStateAcquisition);
            }
        }

        public void sendCheckUpStepStart() {
            // Resends the preparation request with the levels already held, without rereading the
            // bilan.
            mLocalBus.post(new EventMachineComRequestSendBilanTestCoordinationPreparation(mValuePushLeft, mValuePushRight, mValuePullLeft, mValuePullRight));
        }

    }

    protected class StateAcquisitionBilanTestCoordination implements StateStdBilanTestCoordination {

        public void Draw(Context aContext, ViewGroup aContainer) {
            ViewGroup newView = (ViewGroup) LayoutInflater.from(aContext).inflate(R.layout.bilan_test_coordination_acquisition_layout, aContainer, false);
            aContainer.removeAllViews();
            aContainer.addView(newView, 0);
        }

        public void ProcessEvt(EventMachineComUpdate aEvt) {
            // A final score update only switches to the score state; an intermediate one records
            // the result and then asks for the score.
            switch (aEvt.mEvtType) {
                case EventMachineComUpdateType_BilanTestCoordinationScore: {
                    changeState(mStateScore);
                } break;
                case EventMachineComUpdateType_BilanTestCoordinationScoreIntermediaire: {
                    EventMachineComUpdateBilanTestCoordinationScoreIntermediaire evtCpy = (EventMachineComUpdateBilanTestCoordinationScoreIntermediaire)aEvt;
                    mNiveau = evtCpy.mNiveau;
                    mTemps = evtCpy.mTemps;
                    // Stores level and time on the current bilan, passes 64 to setStepMask and
                    // saves the bilan through a new BilanDataSource before requesting the score,
                    // so the score screen, which reads these bilan fields, shows this result.
                    BilanDataSource bds = new BilanDataSource(mMachineItem.mContext);
                    mMachineItem.mCurrentBilan.setStepMask(64);
                    mMachineItem.mCurrentBilan.mCoordinationNiveau = mNiveau;
                    mMachineItem.mCurrentBilan.mCoordinationTemps = mTemps;
                    bds.saveBilan(mMachineItem.mCurrentBilan);
                    mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_BilanTestCoordinationScore));
                } break;
                default:
                    break;
            }
        }

        /**
         * Posts nothing when initialisation happens during acquisition.
         */
        public void sendCheckUpStepStart() {

        }

    }

    protected class StateScoreBilanTestCoordination implements StateStdBilanTestCoordination {

        public void Draw(Context aContext, ViewGroup aContainer) {
            ViewGroup newView = (ViewGroup) LayoutInflater.from(aContext).inflate(R.layout.bilan_test_coordination_score_layout, aContainer, false);

            ImageButton imageButton = (ImageButton) newView.findViewById(R.id.playButton);
            // Replaying sends a fresh preparation request with the same levels; the screen stays
            // on the score until the preparation update arrives.
            imageButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View arg0) {
                            mLocalBus.post(new EventMachineComRequestSendBilanTestCoordinationPreparation(mValuePushLeft, mValuePushRight, mValuePullLeft, mValuePullRight));
                        }
                    });

            TextView textView = (TextView) newView.findViewById(R.id.textViewNiveau);
            // Level is shown as a bare integer and time with an s suffix, so 12 and 45 display as
            // "12" and "45 s".
            textView.setText(String.format("%d", mMachineItem.mCurrentBilan.mCoordinationNiveau));

            textView = (TextView) newView.findViewById(R.id.textViewTemps);
            textView.setText(String.format("%d s", mMachineItem.mCurrentBilan.mCoordinationTemps));

            CoordinationView coordonnationView = (CoordinationView) newView.findViewById(R.id.graphCoordination);
            coordonnationView.setValue(mMachineItem.mCurrentBilan.mCoordinationNiveau, mMachineItem.mCurrentBilan.mCoordinationTemps);

            aContainer.removeAllViews();
            aContainer.addView(newView, 0);
        }

        public void ProcessEvt(EventMachineComUpdate aEvt) {
            if (aEvt.mEvtType == EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanTestCoordinationPreparation) {
                changeState(mStatePreparation);
            }
        }

        /**
         * Re-entering this state asks the machine for the score again.
         */
        public void sendCheckUpStepStart() {
            mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_BilanTestCoordinationScore));
        }
    }

    /**
     * Swiping is turned off only in acquisition and on in the other three states; the new state is
     * then drawn into the context and container kept from the last Draw call.
     */
    public void changeState(StateStdBilanTestCoordination aNewState) {
        if ((aNewState != mStateIdle) && (aNewState != mStatePreparation) && (aNewState != mStateScore)) {
            mBilanState.setSwipeable(false);
        } else {
            mBilanState.setSwipeable(true);
        }
        mCurrentState = aNewState;

        Draw(mContext, mContainer);
    }

    @Override
    public void initialisation() {
        // Delegates to whichever state is current, so re-entering the step resumes from that
        // state's request.
        mCurrentState.sendCheckUpStepStart();
    }

    @Override
    public void garbage() {
    }

    @Override
    public void setMachine(MachineItem machineItem) {
        // The bus is taken from the machine, so every state's requests go to that machine's bus.
        mMachineItem = machineItem;
        mLocalBus = mMachineItem.mLocalBus;
    }

    @Override
    public void setBilan(SeanceBilanState aSeanceBilan) {
        mBilanState = aSeanceBilan;
    }

    @Override
    public void Draw(Context aViewGroup, ViewGroup aContainer) {
        mCurrentState.Draw(aViewGroup, aContainer);
        // Saved after drawing so that changeState can later redraw into the same container.
        mContext = aViewGroup;
        mContainer = aContainer;
    }

    @Override
    public void ProcessEvent(EventMachineComUpdate evt) {
        // Events reach only the current state, so an update that state does not expect is dropped.
        mCurrentState.ProcessEvt(evt);
    }

}
