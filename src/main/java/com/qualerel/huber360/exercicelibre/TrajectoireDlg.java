/*
 * Lets the user pick and set up one of eleven trajectory shapes for the step whose id
 * ProtocoleTypeSelMgr holds, inside a dialog that back presses and outside touches cannot close.
 * onCreateView loads that step through EtapeDataSource and fills a ViewPager with one
 * ContainerFragmentEx per trajectory object of the step. It links the pager to a
 * PagerSlidingTabStrip, and the adapter also listens for page changes, making the selected page's
 * object the step's mCurrentTrajectory, drawn in the shared TrajectoireView. The OK button saves
 * the whole step and tells the target fragment through TrajectoireDlgListener only when the save
 * reports success; both buttons then dismiss the dialog.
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

public class TrajectoireDlg extends DialogFragment
	{
	private PagerSlidingTabStrip        mTabs;
	private ViewPager                   mViewPager;

	/**
	 * Preview view taken from the inflated layout; the adapter hands it to the current trajectory
	 * on every page change, so onCreateView sets it before choosing the starting page.
	 */
	TrajectoireView mTrajectoireView;

	private EtapeDataSource mEtapeDataSource;
	/**
	 * Step being edited: the pages receive its trajectory objects, and the OK button saves this
	 * same object.
	 */
	private EtapeInfos mEtape;
	
    public interface TrajectoireDlgListener 
    	{
        /**
         * Called with true only after a successful save; Cancel and failed saves dismiss without
         * calling it.
         */
        void onFinishTrajectoireDlg(boolean xbOK);
    	}
    
    private TrajectoireDlgListener mCallback;
    
    /**
     * Serves the eleven trajectory pages with their tab icons and titles, and also acts as the
     * page-change listener that switches the step's current trajectory. Each index constant below
     * must match the same slot in mTabIcons, in the getItem switch and in the onPageSelected
     * switch.
     */
    public class TrajectoryPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider, ViewPager.OnPageChangeListener
    	{
    	
    	public static final int INDEX_PARAM_POSITION = 		0;
    	public static final int INDEX_PARAM_ELLIPSE = 		1;
    	public static final int INDEX_PARAM_SPIRAL =		2;
    	public static final int INDEX_PARAM_TOGGLE = 		3;
    	public static final int INDEX_PARAM_SUN = 			4;
    	public static final int INDEX_PARAM_DIAL = 			5;
    	public static final int INDEX_PARAM_ROSE = 			6;
    	public static final int INDEX_PARAM_RANDOM = 		7;
    	public static final int INDEX_PARAM_ARC = 			8;
    	public static final int INDEX_PARAM_EIGHT = 		9;
    	public static final int INDEX_PARAM_BARBED = 		10;

    	/**
    	 * Page count reported by getCount; mTabIcons must hold this many entries, because
    	 * getPageIconResId indexes it directly.
    	 */
    	public static final int NB_PAGES = 11;

    	private int[] mTabIcons = {  R.drawable.trajectory_position,
    							    R.drawable.trajectory_ellipse,
    							    R.drawable.trajectory_spiral,
    							    R.drawable.trajectory_toggle,
    							    R.drawable.trajectory_sun,
    							    R.drawable.trajectory_dial,
    							    R.drawable.trajectory_rose,
    							    R.drawable.trajectory_random,
    							    R.drawable.trajectory_arc,
    							    R.drawable.trajectory_eight,
    							    R.drawable.trajectory_barbed,
    							 };
    	
        public TrajectoryPagerAdapter(FragmentManager fm)
        	{
            super(fm);
        	}

        /**
         * Builds the page for xiPos from the matching trajectory object of mEtape, so mEtape must
         * be loaded before the adapter is attached. FragmentPagerAdapter calls this only when the
         * child fragment manager holds no page for that position yet. Any index outside 0..10 gets
         * a RemotePlayStopFragment.
         */
        @Override
        public Fragment getItem(int xiPos)
        	{
            Fragment lFragment = null;
            
            switch(xiPos)
            	{
            	case INDEX_PARAM_POSITION:
            		{
            		lFragment = ContainerFragmentEx.newInstance(mEtape.mTrajectoryPositionInfos);
            		break;
            		}

            	case INDEX_PARAM_ELLIPSE:
            		{
            		lFragment = ContainerFragmentEx.newInstance(mEtape.mTrajectoryEllipseInfos);
            		break;
            		}

            	case INDEX_PARAM_SPIRAL:
        			{
                	lFragment = ContainerFragmentEx.newInstance(mEtape.mTrajectorySpiralInfos);
            		break;
        			}
            	
            	case INDEX_PARAM_TOGGLE:
        			{
                	lFragment = ContainerFragmentEx.newInstance(mEtape.mTrajectoryToggleInfos);
            		break;
        			}

            	case INDEX_PARAM_SUN:
        			{
                	lFragment = ContainerFragmentEx.newInstance(mEtape.mTrajectorySunInfos);
            		break;
        			}
            	
            	case INDEX_PARAM_DIAL:
        			{
                	lFragment = ContainerFragmentEx.newInstance(mEtape.mTrajectoryDialInfos);
            		break;
        			}

            	case INDEX_PARAM_ROSE:
        			{
                	lFragment = ContainerFragmentEx.newInstance(mEtape.mTrajectoryRoseInfos);
            		break;
        			}
            	
            	case INDEX_PARAM_RANDOM:
        			{
                	lFragment = ContainerFragmentEx.newInstance(mEtape.mTrajectoryRandomInfos);
            		break;
        			}

            	case INDEX_PARAM_ARC:
        			{
                	lFragment = ContainerFragmentEx.newInstance(mEtape.mTrajectoryArcInfos);
            		break;
        			}
            	
            	case INDEX_PARAM_EIGHT:
        			{
                	lFragment = ContainerFragmentEx.newInstance(mEtape.mTrajectoryEightInfos);
            		break;
        			}
            	
            	case INDEX_PARAM_BARBED:
        			{
                	lFragment = ContainerFragmentEx.newInstance(mEtape.mTrajectoryBarbedInfos);
            		break;
        			}
            	
        		default:
        			{
        			lFragment = new RemotePlayStopFragment();
        			break;
        			}
            	}
            return lFragment;
        	}
        
        @Override
        public int getCount() 
        	{
            return NB_PAGES;
        	}

        /**
         * Returns an upper-cased title for four pages and null for every other index. Because the
         * adapter implements IconTabProvider, the tab strip draws icons from getPageIconResId
         * rather than these titles.
         */
        @Override
        public CharSequence getPageTitle(int xiPageNbr) 
        	{
            String       lsTitle = null;
            
            switch (xiPageNbr)
            	{
                 case INDEX_PARAM_ELLIPSE:
                	{
                    lsTitle = "Cercle".toUpperCase();
                    break;
                	}
                	
            	case INDEX_PARAM_SPIRAL:
            		{
                    lsTitle = "Spirale".toUpperCase();
                    break;
            		}
            	
            	case INDEX_PARAM_TOGGLE:
            		{
                    lsTitle = "ALeatoire".toUpperCase();
                    break;
            		}
            	
            	case INDEX_PARAM_SUN:
            		{
                    lsTitle = "Cadran".toUpperCase();
                    break;
            		}
            	}
            return lsTitle;
        	}

		/**
		 * Maps a tab position straight to its drawable; for example, position 2 gives
		 * R.drawable.trajectory_spiral.
		 */
		@Override public int getPageIconResId(int xiNbPos) 
			{
			return mTabIcons[xiNbPos];
			}

		/**
		 * Scroll progress is ignored; only the settled page selection changes state.
		 */
		@Override public void onPageScrollStateChanged(int xiState) 
			{
			}

		@Override public void onPageScrolled(int xiPosition, float xfPositionOffset, int xiPositionOffsetPixels) 
			{
			}

		/**
		 * Runs when the strip forwards a new page selection. It points mEtape.mCurrentTrajectory
		 * at the object shown on that page, then binds mTrajectoireView to it so the preview
		 * follows the tab. For example, selecting page 4 makes mTrajectorySunInfos current.
		 */
		@Override
		public void onPageSelected(int xiNewPageIndex) 
			{
    		switch(xiNewPageIndex)
    			{
    			case INDEX_PARAM_POSITION:
    				{
    				mEtape.mCurrentTrajectory = mEtape.mTrajectoryPositionInfos;
    				break;
    				}
    			
    			case INDEX_PARAM_ELLIPSE:
    				{
    				mEtape.mCurrentTrajectory = mEtape.mTrajectoryEllipseInfos;
    				break;
    				}
    			
    			case INDEX_PARAM_SPIRAL:
    				{
    				mEtape.mCurrentTrajectory = mEtape.mTrajectorySpiralInfos;
    				break;
    				}
    			
    			case INDEX_PARAM_TOGGLE:
    				{
    				mEtape.mCurrentTrajectory = mEtape.mTrajectoryToggleInfos;
    				break;
    				}
    			
    			case INDEX_PARAM_SUN:
    				{
    				mEtape.mCurrentTrajectory = mEtape.mTrajectorySunInfos;
    				break;
    				}
    			
    			case INDEX_PARAM_DIAL:
    				{
    				mEtape.mCurrentTrajectory = mEtape.mTrajectoryDialInfos;
    				break;
    				}
    			
    			case INDEX_PARAM_ROSE:
    				{
    				mEtape.mCurrentTrajectory = mEtape.mTrajectoryRoseInfos;
    				break;
    				}
    			
    			case INDEX_PARAM_ARC:
    				{
    				mEtape.mCurrentTrajectory = mEtape.mTrajectoryArcInfos;
    				break;
    				}
    			
    			case INDEX_PARAM_EIGHT:
    				{
    				mEtape.mCurrentTrajectory = mEtape.mTrajectoryEightInfos;
    				break;
    				}
    			
    			case INDEX_PARAM_BARBED:
    				{
    				mEtape.mCurrentTrajectory = mEtape.mTrajectoryBarbedInfos;
    				break;
    				}
    			
    			case INDEX_PARAM_RANDOM:
        			{
    				mEtape.mCurrentTrajectory = mEtape.mTrajectoryRandomInfos;
    				break;
        			}
    			}
            // Comes after the switch so that the view goes to the object that was just made
            // current.
            mEtape.mCurrentTrajectory.setView(mTrajectoireView);
			}
    	
    	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	    {
        super.onCreate(savedInstanceState);
        try 
        	{ 
            // The caller must register itself as target fragment; a target of the wrong type turns
            // into a ClassCastException with an explanatory message.
            mCallback = (TrajectoireDlgListener) getTargetFragment(); 
        	} 
        catch (ClassCastException e) 
        	{
            throw new ClassCastException("Calling Fragment must implement TrajectoireDlgListener");
        	}
	    }

	@Override
	public View onCreateView(LayoutInflater xInflater, ViewGroup xViewGroup, Bundle xBundle) 
		{
    	ProtocoleTypeSelMgr lProtocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
    	// A new data source is made each time the view is created, and the step is read by the id
    	// the selection manager holds, so that id must be set before the dialog is shown.
    	mEtapeDataSource = new EtapeDataSource(getActivity());
    	mEtape = mEtapeDataSource.getEtape(lProtocoleTypeMgr.mIDEtape);

    	getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (getDialog() != null) 
        	{
            // A window feature has to be requested before the dialog installs its content, which
            // is why this runs here, before the layout is returned.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        	}

    	View lViewRoot = xInflater.inflate(R.layout.exercicelibre_fragment_trajectoire_dlg, xViewGroup, false);
    	
        mTabs = (PagerSlidingTabStrip)  lViewRoot.findViewById(R.id.tabsParam);

        mViewPager = (ViewPager) lViewRoot.findViewById(R.id.viewPagerParam);

        // The child fragment manager makes the page fragments belong to this dialog.
        final TrajectoryPagerAdapter lPagerAdapter	=  new TrajectoryPagerAdapter(getChildFragmentManager());
        
        mViewPager.setAdapter(lPagerAdapter);

        mTabs.setViewPager(mViewPager);
        
        mTabs.setIndicatorColor(0xFF99CC00);

        // Set on the strip rather than on the ViewPager, because setViewPager makes the strip the
        // pager's own listener and the strip passes page events on to this delegate.
        mTabs.setOnPageChangeListener(lPagerAdapter);
        
    	mTrajectoireView = (TrajectoireView) lViewRoot.findViewById(R.id.trajectoireView);

    	// Bound here too because setCurrentItem on a page that is already current, such as page 0
    	// right after setAdapter, fires no page-selected event, so onPageSelected would not bind
    	// the view.
    	mEtape.mCurrentTrajectory.setView(mTrajectoireView);
    	// Set current page after View is set
    	mViewPager.setCurrentItem(mEtape.mCurrentTrajectory.getTabPosition());
    	
	
    	Button lButtonOk = (Button)lViewRoot.findViewById(R.id.buttonEnregistrer);
    	lButtonOk.setOnClickListener(new View.OnClickListener() 
    		{
    		public void onClick(View v) 
    			{
    			// The listener hears only of a successful save; the dialog closes in both cases.
    			if(mEtapeDataSource.saveEtape(mEtape) == true)
    				{
    				mCallback.onFinishTrajectoireDlg(true);
    				}
    			dismiss();
    			}
    		});
    	
    	Button lButtonCancel = (Button)lViewRoot.findViewById(R.id.buttonAnnuler);
    	lButtonCancel.setOnClickListener(new View.OnClickListener() 
    		{
    		public void onClick(View v) 
    			{
    			// Closes without saving and without calling the listener.
    			dismiss();
    			}
    		});

    	// With back presses and outside touches disabled, only the two buttons can end the dialog.
    	setCancelable(false);
    	
        return lViewRoot;
		}
	}
