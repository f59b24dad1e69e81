/*
 * Dialog showing three tabbed parameter pages and a barycentre view, closed by its single button.
 * onCreateView inflates the layout, attaches a SectionsPagerAdapter to the wrap-content pager,
 * links the tab strip to the pager and looks up the BarycentreView. The adapter builds each page
 * as a ContainerFragment around a new parameter object that holds a fresh EtapeInfos. Only the
 * static page is given the barycentre view. The button only dismisses the dialog, so nothing set
 * on the pages is stored here.
 */
package com.qualerel.huber360.exercicelibre;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.astuetz.PagerSlidingTabStrip;
import com.qualerel.huber360.R;
import com.qualerel.huber360.RemotePlayStopFragment;
import com.qualerel.huber360.db.EtapeInfos;
import com.qualerel.huber360.remote.BarycentreView;
import com.qualerel.huber360.util.WrapContentViewPager;

public class BoardDlgEx extends DialogFragment {
	BarycentreView mBarycentreView;

	private WrapContentViewPager		mViewPager;
	private PagerSlidingTabStrip 		mTabs;
	

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The no-title feature is requested in onCreateView because Android accepts window
        // features only before the dialog's content is set, and that happens after this view is
        // returned.
        this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (getDialog() != null)
        	this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        View v = inflater.inflate(R.layout.exercicelibre_fragment_board_dlg_ex, container, false);

		mTabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabsParam);
		mViewPager = (WrapContentViewPager) v.findViewById(R.id.viewPagerParam);
		
		// The child fragment manager is used because the pages are fragments nested inside this
		// dialog fragment.
		SectionsPagerAdapter sectionsPagerAdapter  = new SectionsPagerAdapter(this.getChildFragmentManager());
		mViewPager.setAdapter(sectionsPagerAdapter);
		mTabs.setViewPager(mViewPager);
		mTabs.setIndicatorColor(0xff99cc00);
		
		// Affiche le barycentre
		mBarycentreView = (BarycentreView) v.findViewById(R.id.barycentreView);

		Button buttonDemarrer = (Button) v.findViewById(R.id.button1);
		buttonDemarrer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
        
        return v;
	}

	
	/**
	 * Positions 0 to 2 map to the static, circular and elliptical pages. getCount fixes the page
	 * count at 3, so the pager never reaches the default branches in getItem and getPageTitle.
	 */
	private class SectionsPagerAdapter extends FragmentPagerAdapter{
		public static final int INDEX_STATIC 		= 0;
		public static final int INDEX_CIRCULAR 		= 1;
		public static final int INDEX_ELLIPTICAL 	= 2;
		
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
        	Fragment fragment;

            switch(position)
            {
            	case INDEX_STATIC:
                    // Each call creates a new EtapeInfos, so the pages neither share nor load a
                    // stored step.
                    fragment = ContainerFragment.newInstance(new StaticTargetParamEtape(new EtapeInfos(), mBarycentreView));
            		break;
    
            	case INDEX_CIRCULAR:
                    fragment = ContainerFragment.newInstance(new CircularTargetParamEtape(new EtapeInfos()));
            		break;
    
            	case INDEX_ELLIPTICAL:
                    fragment = ContainerFragment.newInstance(new EllipticalTargetParamEtape(new EtapeInfos()));
            		break;
            		
            	default:
                    fragment = new RemotePlayStopFragment();
            		break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            String		strTitle;
        	
        	switch(position)
        	{
    	        case INDEX_STATIC:
    	        	// Titles are upper-cased at runtime, which puts STATIQUE, CERCLE and ELLIPSE
    	        	// on the tab strip.
    	        	strTitle = "Statique".toUpperCase();
                    break;
                    
    	        case INDEX_CIRCULAR:
    	        	strTitle = "Cercle".toUpperCase();
                    break;
                    
    	        case INDEX_ELLIPTICAL:
    	        	strTitle = "Ellipse".toUpperCase();
                    break;

                default:
                	strTitle = null;
                	break;
        	}

            return strTitle;
        }
	}
	
}
