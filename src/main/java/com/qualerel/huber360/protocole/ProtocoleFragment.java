package com.qualerel.huber360.protocole;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualerel.huber360.R;

/**
 * Hosts the protocol pages. ActionBar tabs and ViewPager pages are kept in step both ways: a swipe
 * selects the tab, and a tab selects the page.
 */
public class ProtocoleFragment extends Fragment implements ActionBar.TabListener{
  	private ViewPager mViewPager;
	private SectionsPagerAdapter mSectionsPagerAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		
		int nb_fragments = 0;
		ProtocoleTypeSelMgr protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
		// determiner le nombre de fragments a afficher
		if((protocoleTypeMgr.mType == ProtocoleTypeSelMgr.ProtocoleTypeSel.ProtocoleTypeSel_AjoutExercice) || (protocoleTypeMgr.mType == ProtocoleTypeSelMgr.ProtocoleTypeSel.ProtocoleTypeSel_Progression)) {
			nb_fragments = 5;
		} else {
			nb_fragments = 4;
		}

		
		final ActionBar actionBar;
		final View view = inflater.inflate(R.layout.protocole_fragment_protocole, container, false);
		setHasOptionsMenu(true);
		actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Clears tabs left by an earlier view, so re-creating this view doesn't add a second set.
		actionBar.removeAllTabs();

		// Create the adapter that will return a fragment for each of the
		// sections of the fragment.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), nb_fragments);

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager)view.findViewById(R.id.viewPagerRemote);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// When swiping between different sections, select the corresponding
				// tab.
				actionBar.setSelectedNavigationItem(position);
			}
		});
		
		// For each of the sections, add a tab to the action bar.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title defined by
			// the adapter. Also specify this fragment, which implements
			// the TabListener interface, as the callback (listener) for when
			// this tab is selected.
			actionBar.addTab(actionBar.newTab()
							 .setText(mSectionsPagerAdapter.getPageTitle(i))
							 .setTabListener(this));
		}
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		getActivity().getActionBar().removeAllTabs();
		super.onDestroyView();
	}
	
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		
		/**
		 * The default of 4 is always replaced by the constructor argument.
		 */
		private int mNbFragments = 4;
		
		public SectionsPagerAdapter(FragmentManager fm, int nb_fragments) {
			super(fm);
			mNbFragments = nb_fragments;
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// getItem is called to instantiate the fragment for the given page.
			switch (position){
				// The names passed as "ProtocoleNom" are looked up in the database by the
				// receiving fragment. Page 4 gets no arguments.
				case 0:
					fragment = new ProtocoleCorpsFragment();
					Bundle args0 = new Bundle();
					args0.putString("ProtocoleNom", "FlexibilityAndMobility");
					fragment.setArguments(args0);
					break;
				case 1:
					fragment = new ProtocoleCorpsFragment();
					Bundle args1 = new Bundle();
					args1.putString("ProtocoleNom", "DynamicReinforcement");
					fragment.setArguments(args1);
					break;
				case 2:
					fragment = new ProtocolePostureEquilibreFragment();
					Bundle args2 = new Bundle();
					args2.putString("ProtocoleNom", "PostureAndBalance");
					fragment.setArguments(args2);
					break;
				case 3:
					fragment = new ProtocoleResistanceFragment();
					Bundle args3 = new Bundle();
					args3.putString("ProtocoleNom", "Resistance");
					fragment.setArguments(args3);
					break;
				case 4:
					fragment = new ProtocoleLibreFragment();
					break;
			}
			
			return fragment;
		}

		@Override
		public int getCount() {
			return mNbFragments;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			String result = null;
			// Titles must follow the same position order as getItem. A position beyond 4 yields
			// null.
			switch (position) {
				case 0:
					result = getString(R.string.souplesse_mobilite).toUpperCase();
					break;
				case 1:
					result = getString(R.string.renforcement_dynamique).toUpperCase();
					break;
				case 2:
					result = getString(R.string.posture_equlibre).toUpperCase();
					break;
				case 3:
					result = getString(R.string.resistance).toUpperCase();
					break;
				case 4:
					result = getString(R.string.protocole_libre_protocole_libre).toUpperCase();
					break;
			}
			return result;
		}
		
		/**
		 * Builds the same tag that FragmentPagerAdapter gives its pages, so an existing page can
		 * be found through the fragment manager by tag.
		 */
		public String makeFragmentName(int viewId, int index) {
			return "android:switcher:" + viewId + ":" + index;
		}
		
	} // SectionsPagerAdapter
	
	// TabListener
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		mViewPager.setCurrentItem(tab.getPosition());
	}
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// aucune action pour le moment
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// aucune action pour le moment
	}
	
} // ProtocoleFragment
