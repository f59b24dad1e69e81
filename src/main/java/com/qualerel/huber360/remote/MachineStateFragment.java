/*
 * Hosts the view of one MachineStdState: the state object lays itself out into this fragment's
 * container and is flagged active while the fragment exists. newInstance hands the state over
 * through a setter, not through the arguments bundle. A fragment that the system recreates through
 * its empty constructor therefore has a null state, which the null checks below tolerate.
 */
package com.qualerel.huber360.remote;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualerel.huber360.R;
import com.qualerel.huber360.srv.MachineStdState;

public class MachineStateFragment extends Fragment {

	 public MachineStdState 	     mMachineState;
	 public ViewGroup 	mContainerView;
	 

	    public static MachineStateFragment newInstance(MachineStdState machineState) {
	    	MachineStateFragment fragment = new MachineStateFragment();
	        fragment.setSomeObject(machineState);
	        return fragment;
	    }

	    public void setSomeObject(MachineStdState machineState) {
	        mMachineState = machineState;
	    }


	@Override
	public View onCreateView(LayoutInflater 	inflater,
							 ViewGroup 			container,
							 Bundle 			savedInstanceState) {
		View view = inflater.inflate(R.layout.remote_fragment_machine_state, container, false);
		// On récupère le viewgroup parent qui contient le layout de l'état de la machine
		mContainerView = (ViewGroup) view.findViewById(R.id.container);
		if (mMachineState != null)
			mMachineState.mbActif = true;
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Drawing waits until onViewCreated, so mContainerView, looked up in onCreateView, is
		// already set.
		if (mMachineState != null)
			mMachineState.Draw(getActivity(), mContainerView, this);
	}
	
	@Override
    public void onDestroy() {
		if (mMachineState != null)
			mMachineState.mbActif = false;
    	super.onDestroy();
	}
		

}
