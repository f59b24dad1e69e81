/*
 * Fragment that hosts one StepBilanStd. newInstance stores the step and registers the fragment on
 * the default EventBus, and onDestroy unregisters it. The step first draws once the view exists,
 * then redraws on each Bilan-type app update, always into the container found in the inflated
 * layout.
 */
package com.qualerel.huber360.bilan;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppUpdate;

import de.greenrobot.event.EventBus;

public class StepBilanFragment extends Fragment {

    // Variables d'instances.
    public StepBilanStd mStepBilan;
    public ViewGroup mContainerView;

    public static StepBilanFragment newInstance(StepBilanStd StepBilan ) {
        StepBilanFragment fragment = new StepBilanFragment();
        fragment.setSomeObject(StepBilan);
        return fragment;
    }

    // Mandatory constructor for instantiating the fragment
    public StepBilanFragment() {
    }

    /**
     * Registers on the default bus, so a StepBilanFragment receives EventAppUpdate events from
     * this call until onDestroy.
     */
    public void setSomeObject(StepBilanStd StepBilan ) {
        this.mStepBilan = StepBilan;

        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        // The check avoids unregistering a fragment that never passed through setSomeObject.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View RootView = inflater.inflate(R.layout.fragment_step_bilan, container, false);
        mContainerView = ( ViewGroup ) RootView.findViewById(R.id.container);

        return RootView;

    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
             // The first draw of the step, into the container that onCreateView looked up.
             mStepBilan.Draw(getActivity(), mContainerView);

    }

    /**
     * Skips the redraw until onCreateView has run, because mContainerView is null until then.
     */
    public void onEvent(EventAppUpdate evt) {

        switch (evt.mEvtType) {

            case EventAppUpdateType_Bilan:
                // getActivity() is also checked, because a detached fragment has no Context to
                // inflate with.
                if (mContainerView != null && getActivity() != null) {
                    mStepBilan.Draw(getActivity(), mContainerView);
                }
                break;

            default:

                break;
        }
    }
}
