/*
 * Adapts a ViewPager to android.app.Fragment pages. instantiateItem and destroyItem queue adds and
 * removes in one shared FragmentTransaction, which finishUpdate commits and runs at once, while
 * setPrimaryItem records the current page's fragment. Subclasses supply each page's fragment
 * through getItemAtIndex. The adapter saves no fragment state, and its page listener methods are
 * empty for subclasses to override.
 */
package com.qualerel.huber360.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager of android.app.Fragment pages: a page is created by getItemAtIndex when it comes into
 * range and removed when it leaves it. The fragment of the current page is kept.
 */
public abstract class FragmentStatePagerWithCurrentAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
{
	private final FragmentManager mFragmentManager;
	private FragmentTransaction mCurTransaction = null;
	private Fragment mCurrentFragment = null;

	public FragmentStatePagerWithCurrentAdapter(FragmentManager fm)
	{
		mFragmentManager = fm;
	}

	public abstract Fragment getItemAtIndex(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// One transaction gathers every add and remove of a pager update pass until finishUpdate.
		if (mCurTransaction == null)
			mCurTransaction = mFragmentManager.beginTransaction();

		Fragment fragment = getItemAtIndex(position);
		// The fragment is added into the pager view's own id, so its view becomes a page of the
		// pager, and the pager needs an id.
		mCurTransaction.add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		if (mCurTransaction == null)
			mCurTransaction = mFragmentManager.beginTransaction();

		mCurTransaction.remove((Fragment) object);
		// Clearing the field keeps a removed fragment from staying recorded as current.
		if (object == mCurrentFragment)
			mCurrentFragment = null;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		mCurrentFragment = (Fragment) object;
	}

	@Override
	public void finishUpdate(ViewGroup container)
	{
		if (mCurTransaction != null)
		{
			// The commit is allowed even after the activity state is saved. Running the pending
			// transactions creates the fragment views now, so isViewFromObject can match them in
			// the same pass.
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// A page view belongs to the fragment whose getView it is.
		return ((Fragment) object).getView() == view;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
}
