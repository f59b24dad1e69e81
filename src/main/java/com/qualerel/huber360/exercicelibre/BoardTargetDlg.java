/*
 * Non-cancelable dialog for choosing and editing the board target of the step whose id is held in
 * ProtocoleTypeSelMgr. onCreate requires the target fragment to implement BoardTargetDlgListener.
 * onCreateView loads the step, builds a three-page pager whose pages wrap the step's static,
 * elliptical and random target settings, and opens on the tab of the step's current target.
 * Switching tabs makes the matching settings the step's current target and hands it the barycentre
 * view. Saving writes the whole step back and notifies the listener only on success; cancelling
 * just closes and leaves the database as it was.
 */
package com.qualerel.huber360.exercicelibre;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.astuetz.PagerSlidingTabStrip;
import com.qualerel.huber360.R;
import com.qualerel.huber360.RemotePlayStopFragment;
import com.qualerel.huber360.db.EtapeDataSource;
import com.qualerel.huber360.db.EtapeInfos;
import com.qualerel.huber360.protocole.ProtocoleTypeSelMgr;
import com.qualerel.huber360.remote.BarycentreView;

public class BoardTargetDlg extends DialogFragment{
	
	BarycentreView mBarycentreView;
	
	private EtapeInfos 					mEtape;
	private EtapeDataSource 			mEtapeDataSource;

    /**
     * Implemented by the fragment set as this dialog's target. The dialog calls it only after a
     * successful save, always with true.
     */
    public interface BoardTargetDlgListener {
    	public void onFinishBoardTargetDlg(boolean bSave);
    }
	
    private BoardTargetDlgListener 		mCallback;
    private ViewPager					mViewPager;
    private PagerSlidingTabStrip 		mTabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The target fragment must implement the callback interface
        try {
            // A missing target fragment casts to null without error, so the rethrown exception
            // below covers only a target of the wrong type.
            mCallback = (BoardTargetDlgListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement BoardTargetDlgListener");
        }
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		ProtocoleTypeSelMgr	protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
		
		mEtapeDataSource = new EtapeDataSource(getActivity());

		// The step is reloaded from the database each time the view is created, so unsaved changes
		// from an earlier opening are not kept.
		mEtape = mEtapeDataSource.getEtape(protocoleTypeMgr.mIDEtape);

        this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (getDialog() != null)
        	this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        View v = inflater.inflate(R.layout.exercicelibre_fragment_target_dlg, container, false);

		mTabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabsParam);
		mViewPager = (ViewPager) v.findViewById(R.id.viewPagerParam);
		
		BoardTargetPagerAdapter trajectoryPagerAdapter  = new BoardTargetPagerAdapter(this.getChildFragmentManager());
		mViewPager.setAdapter(trajectoryPagerAdapter);
		mTabs.setViewPager(mViewPager);
		mTabs.setIndicatorColor(0xff99cc00);
		// The tab strip forwards page changes to this listener, so selecting a tab updates the
		// step's current target through onPageSelected.
		mTabs.setOnPageChangeListener(trajectoryPagerAdapter);
		
		// Affiche le barycentre
		mBarycentreView = (BarycentreView) v.findViewById(R.id.barycentreView);
		// The view gets the stored current target before the pager is moved to its tab, so the
		// target is drawn even if no page-change event fires.
		mBarycentreView.setBoardTarget(mEtape.mCurrentBoardTarget);
		
		mViewPager.setCurrentItem(mEtape.mCurrentBoardTarget.getTabPosition());
		

		Button buttonEnregistrer = (Button) v.findViewById(R.id.buttonEnregistrer);
		buttonEnregistrer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The dialog closes whether or not the save succeeded; the listener hears only
				// about a successful save.
				if(mEtapeDataSource.saveEtape(mEtape)){
					mCallback.onFinishBoardTargetDlg(true);
				}
		    	BoardTargetDlg.this.dismiss();
			}
		});
        

		Button buttonAnnuler = (Button) v.findViewById(R.id.buttonAnnuler);

		buttonAnnuler.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		    	BoardTargetDlg.this.dismiss();
			}
		});

		// Back presses and outside touches cannot close the dialog, so it ends only through its
		// two buttons.
		this.setCancelable(false);
		
		
        return v;
	}
	
	
	/**
	 * Supplies the pages, tab icons and titles, and reacts to page selection. The three index
	 * constants serve pages, icons and titles alike, so mTabIcons must stay in the same order.
	 */
	public class BoardTargetPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider, ViewPager.OnPageChangeListener{

		public static final int INDEX_PARAM_STATIC 		= 0;
		public static final int INDEX_PARAM_ELLIPTICAL 	= 1;
		public static final int INDEX_PARAM_RANDOM 		= 2;

		private int[] mTabIcons = {
			R.drawable.board_target,
			R.drawable.board_ellipse_width,
			R.drawable.board_random_movement
		};				

		
        public BoardTargetPagerAdapter(FragmentManager fm) {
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
            	case INDEX_PARAM_STATIC:
            		fragment = ContainerFragmentEx.newInstance(mEtape.mBoardTargetStaticInfos);
            		break;

            	case INDEX_PARAM_ELLIPTICAL:
                    fragment = ContainerFragmentEx.newInstance(mEtape.mBoardTargetEllipticalInfos);
            		break;
    
            	case INDEX_PARAM_RANDOM:
                    fragment = ContainerFragmentEx.newInstance(mEtape.mBoardTargetRandomInfos);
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
    	        case INDEX_PARAM_STATIC:
    	        	strTitle = "Static".toUpperCase();
                    break;
                    
    	        case INDEX_PARAM_ELLIPTICAL:
    	        	strTitle = "Ellipse".toUpperCase();
                    break;
                    
    	        case INDEX_PARAM_RANDOM:
    	        	strTitle = "ALeatoire".toUpperCase();
                    break;
                    
                default:
                	strTitle = null;
                	break;
        	}

            return strTitle;
        }


		@Override
		public int getPageIconResId(int position) {
			// Indexed directly by position. The pager keeps this between 0 and 2, because getCount
			// returns 3.
			return mTabIcons[position];
		}


		@Override
		public void onPageScrollStateChanged(int arg0) {
		}


		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}


		@Override
		public void onPageSelected(int newPageIndex) {
			// There is no default branch: an unknown index leaves the current target unchanged,
			// and it is still given the view below.
			switch(newPageIndex)
			{
		        case INDEX_PARAM_STATIC:
		        	mEtape.mCurrentBoardTarget = mEtape.mBoardTargetStaticInfos;
                    break;
                    
		        case INDEX_PARAM_ELLIPTICAL:
		        	mEtape.mCurrentBoardTarget = mEtape.mBoardTargetEllipticalInfos;
                    break;

		        case INDEX_PARAM_RANDOM:
		        	mEtape.mCurrentBoardTarget = mEtape.mBoardTargetRandomInfos;
                    break;
			}
			
			// Each selection hands the barycentre view to the settings object that has just become
			// current.
			mEtape.mCurrentBoardTarget.setView(mBarycentreView);
			
		}
	}
}
