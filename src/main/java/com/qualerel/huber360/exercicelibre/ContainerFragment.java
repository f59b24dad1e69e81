/*
 * Page fragment that hosts a StdParamEtape form. newInstance stores the parameter object in a
 * field. onCreateView inflates a layout that holds the container view, and onViewCreated then lets
 * the parameter object draw its form into that container. The object lives only in a field, not in
 * the fragment arguments, so a fragment the system recreates has none and shows an empty
 * container.
 */
package com.qualerel.huber360.exercicelibre;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualerel.huber360.R;

public class ContainerFragment extends Fragment {
	public ViewGroup mContainerView;
	
    StdParamEtape mParamEtape;
    
    public static ContainerFragment newInstance(StdParamEtape paramEtape) {
    	ContainerFragment myFragment = new ContainerFragment();

        myFragment.setSomeObject(paramEtape);

        return myFragment;
    }

    public void setSomeObject(StdParamEtape paramEtape) {
        this.mParamEtape = paramEtape;
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.exercicelibre_fragment_container, container, false);
		// Kept in a field because onViewCreated, which runs after this method, draws the form into
		// it.
		mContainerView = (ViewGroup) view.findViewById(R.id.container);

		return view;
	}
	
	@Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
		if (mParamEtape != null) {
			mParamEtape.DrawDlg(getActivity(), mContainerView);
		}
    }
}
