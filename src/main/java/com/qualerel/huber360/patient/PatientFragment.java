/*
 * Shows one patient's file. On view creation it reads the patient ID from the arguments, sets the
 * action-bar title from the patient's mPrenom and mNom, and posts EventAppUpdateCurrentPatient
 * with mbSexeFemme. It then builds five pages in a ViewPager kept in step with action-bar tabs.
 * The options menu opens the edit, report and progression-report dialogs, each given the patient
 * ID and this fragment as target so that results come back through the listener methods. The
 * shared RapportPanier singleton is emptied on create and after a generated report.
 */
package com.qualerel.huber360.patient;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppUpdateCurrentPatient;
import com.qualerel.huber360.db.PatientDataSource;
import com.qualerel.huber360.db.PatientInfos;

import de.greenrobot.event.EventBus;

/**
 * The patient file: the patient's name as the title and the patient pages as action-bar tabs.
 */
public class PatientFragment extends Fragment implements ActionBar.TabListener,
		PatientEditDlg.PatientEditDlgListener, RapportDlg.RapportDlgListener {
	private ViewPager mViewPager;
	private long mIDPatient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new patient file starts with an empty report basket, which then holds this patient's
		// records only; returning from a sub-screen rebuilds the view, not the file.
		RapportPanier.getInstance().garbage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The ID must be in the arguments under "PatientID". It is read on each view creation and
		// passed on to every page and dialog.
		mIDPatient = getArguments().getLong("PatientID");
		setHasOptionsMenu(true);

		final View view = inflater.inflate(R.layout.patient_fragment_patient, container, false);
		final ActionBar actionBar = getActivity().getActionBar();
		// The action bar belongs to the activity. Old tabs are removed before this fragment adds
		// its own, so tabs do not pile up when the view is rebuilt.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.removeAllTabs();
		updateTitle();

		// The child fragment manager makes the pages belong to this fragment.
		SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager());
		mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		mViewPager.setAdapter(adapter);
		// A swipe selects the matching tab, and onTabSelected does the reverse, so the pager and
		// the tabs stay in step by position.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// One tab is added per page, in page order, so a tab's position equals its page index.
		for (int i = 0; i < adapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab().setText(adapter.getPageTitle(i)).setTabListener(this));
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		// The tabs live on the activity's action bar, so they are removed here or the next screen
		// would still show them.
		getActivity().getActionBar().removeAllTabs();
		super.onDestroyView();
	}

	private void updateTitle() {
		// The patient is read from the database on each call, so after an edit the title and the
		// posted flag reflect the saved record.
		PatientInfos patient = new PatientDataSource(getActivity()).getPatient(mIDPatient);
		getActivity().getActionBar().setTitle(patient.mPrenom + " " + patient.mNom);
		EventBus.getDefault().post(new EventAppUpdateCurrentPatient(patient.mbSexeFemme));
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions 0 to 4 only, matching getCount. Each page gets its own arguments Bundle
			// holding the patient ID.
			Fragment fragment = null;
			switch (position) {
				case 0:
					fragment = new PatientSeancesFragment();
					break;
				case 1:
					fragment = new PatientBilansFragment();
					break;
				case 2:
					fragment = new PatientAnamnesesFragment();
					break;
				case 3:
					fragment = new PatientQuestionnairesFragment();
					break;
				case 4:
					fragment = new PatientProgressionFragment();
					break;
			}
			Bundle bundle = new Bundle();
			bundle.putLong("PatientID", mIDPatient);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			// This must match the cases of getItem and the length of the titles array in
			// getPageTitle.
			return 5;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The array is indexed by position in the same order as getItem. For example, position
			// 2 gives anamnese_anamnese, upper-cased, for the third tab.
			int[] titles = { R.string.patient_seance, R.string.remote_bilan, R.string.anamnese_anamnese,
					R.string.questionnaire_questionnaire, R.string.patient_progression };
			return getString(titles[position]).toUpperCase();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.patient, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DialogFragment dlg;
		switch (item.getItemId()) {
			case R.id.action_patient_edit:
				dlg = new PatientEditDlg();
				break;
			case R.id.action_rapport:
				// On an empty basket no report dialog opens. A short toast is shown and the item
				// still counts as handled.
				if (RapportPanier.getInstance().isEmpty()) {
					Toast.makeText(getActivity(), R.string.commun_no_records_found, Toast.LENGTH_SHORT).show();
					return true;
				}
				dlg = new RapportDlg();
				break;
			case R.id.action_rapport_progression:
				dlg = new RapportProgressionDlg();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		// All three dialogs get the same arguments and target. The target is how PatientEditDlg
		// and RapportDlg reach onFinishPatientEditDlg and onFinishRapportDlg.
		Bundle bundle = new Bundle();
		bundle.putLong("PatientID", mIDPatient);
		dlg.setArguments(bundle);
		dlg.setTargetFragment(this, 0);
		dlg.show(getFragmentManager(), "patient");
		return true;
	}

	@Override
	public void onFinishPatientEditDlg(boolean bValid) {
		// Only a validated edit reloads the title and reposts the patient's flag.
		if (bValid) {
			updateTitle();
		}
	}

	@Override
	public void onFinishRapportDlg(boolean bGenerate) {
		// A generated report empties the basket.
		if (bGenerate) {
			RapportPanier.getInstance().garbage();
		}
	}

	// TabListener
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// A tab tap moves the pager. The pager's listener then selects the same tab again, which
		// lands in the empty onTabReselected.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}
}
