/*
 * Shows a man button and a woman button before the protocol pages. A tap records in the
 * ProtocoleTypeSelMgr singleton whether the woman button was chosen, then posts
 * EventAppRequestAfficherProtocole for a subscriber to show the protocol.
 */
package com.qualerel.huber360.protocole;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppRequestAfficherProtocole;

import de.greenrobot.event.EventBus;

/**
 * Man / woman choice before the protocol pages.
 */
public class ProtocoleHommeFemmeFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// effacer les onglets laisses par ProtocoleFragment
		getActivity().getActionBar().removeAllTabs();

		View view = inflater.inflate(R.layout.protocole_fragment_homme_femme, container, false);
		view.findViewById(R.id.buttonHomme).setOnClickListener(this);
		view.findViewById(R.id.buttonFemme).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The flag is set before the event is posted, so a handler of the event reads the new
		// value. buttonHomme gives false.
		ProtocoleTypeSelMgr.getInstance().mbSexeFemme = (v.getId() == R.id.buttonFemme);
		EventBus.getDefault().post(new EventAppRequestAfficherProtocole());
	}
}
