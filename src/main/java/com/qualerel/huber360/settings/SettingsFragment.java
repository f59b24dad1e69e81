/*
 * Shows the two settings pages, HotspotSettingsFragment and DatabaseSettingsFragment, in a
 * ViewPager whose pages and the activity's action-bar tabs are kept in step by position. A swipe
 * selects the tab, and a tab tap sets the page. The tabs are added to the shared action bar when
 * the view is created and removed when it is destroyed, so they exist only while this screen has a
 * view.
 */
package com.qualerel.huber360.settings;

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
 * Hosts the settings pages (hotspot, database) as action-bar tabs over a ViewPager.
 */
public class SettingsFragment extends Fragment implements ActionBar.TabListener {
	private ViewPager mViewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.settings_fragment_settings, container, false);
		final ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Tabs left by a previous screen are cleared first, so only these two show.
		actionBar.removeAllTabs();

		SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager());
		mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		mViewPager.setAdapter(adapter);
		// A swipe selects the tab at the same position. The reverse direction is handled in
		// onTabSelected.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// Tab i is added for page i, so tab position and page index match.
		for (int i = 0; i < adapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab().setText(adapter.getPageTitle(i)).setTabListener(this));
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		// The tabs belong to the activity's action bar and would otherwise stay on the next
		// screen.
		getActivity().getActionBar().removeAllTabs();
		super.onDestroyView();
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 is the hotspot page and any other position the database page. getCount
			// keeps positions at 0 and 1.
			return (position == 0) ? new HotspotSettingsFragment() : new DatabaseSettingsFragment();
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles follow the same position order as getItem.
			return getString(position == 0 ? R.string.settings_hotspot : R.string.settings_database).toUpperCase();
		}
	}

	// TabListener
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}
}
