/*
 * Shows one step of a free exercise, either opened for editing or taken from a protocol to be
 * added. The mode comes from the shared ProtocoleTypeSelMgr singleton, which onCreateView reads to
 * load the step and to choose which views and menus appear. Four pager tabs (timer, handle, board,
 * trajectory) show the step parameters. The edit action opens the dialog for the current tab,
 * whose finish callbacks post an EventAppUpdateParamEtape carrying that tab index. A
 * PhotoCaptureMgr handles the step picture and needs activity results forwarded to it.
 */
package com.qualerel.huber360.exercicelibre;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.qualerel.huber360.Huber360Application;
import com.qualerel.huber360.R;
import com.qualerel.huber360.RemotePlayStopFragment;
import com.qualerel.huber360.communication.EventAppRequestAfficherPositionsGrid;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.communication.EventAppUpdateParamEtape;
import com.qualerel.huber360.db.EtapeDataSource;
import com.qualerel.huber360.db.EtapeInfos;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.ProtocoleDataSource;
import com.qualerel.huber360.db.ProtocoleInfos;
import com.qualerel.huber360.db.ProtocoleLibreDataSource;
import com.qualerel.huber360.db.ProtocoleLibreInfos;
import com.qualerel.huber360.protocole.ProtocoleTypeSelMgr;
import com.qualerel.huber360.protocole.ProtocoleTypeSelMgr.ProtocoleTypeSel;
import com.qualerel.huber360.util.PhotoCaptureMgr;
import com.qualerel.huber360.util.StringHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Locale;

public class EtapeFragment extends Fragment
implements
TrajectoireDlg.TrajectoireDlgListener,
BoardTargetDlg.BoardTargetDlgListener,
HandleDlg.HandleDlgListener,
TimerDlg.TimerDlgListener
{
	/**
	 * Holds the loaded step. onFinishTimerDlg replaces it with a fresh copy from the database.
	 */
	private EtapeInfos mEtape;
	/**
	 * In edit mode this is the step id. In add mode the same value is looked up as a protocol id,
	 * and it also keys the step photo path.
	 */
	long mIDEtape;

	/**
	 * Loaded only when the mode is not EditEtape, so it is null in edit mode.
	 */
	private ProtocoleInfos mProtocole;
	private ProtocoleDataSource mProtocoleDataSrc;

	/**
	 * Loaded only in EditEtape mode.
	 */
	private ProtocoleLibreInfos mExerciceLibreInfos;
	private ProtocoleLibreDataSource mExerciceDataSrc;
	private EtapeDataSource mEtapeDataSource;
	/**
	 * Used as the target fragment of the edit dialogs, so their finish callbacks reach this
	 * fragment's listener methods.
	 */
	private Fragment mReference;
	private ViewPager mViewPager;
	private PagerSlidingTabStrip mTabs;
	TextView mTextViewInstruction, mTextViewEtapeDuration;

	ImageView mImageViewPosition;

	private PhotoCaptureMgr mPhotoMgr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts from onCreate to onDestroy, so posts are received across view
		// re-creation.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Receives EventAppUpdate posts while registered and does nothing with them.
	 */
	public void onEvent(EventAppUpdate evt) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mReference = this;
		final ActionBar actionBar = getActivity().getActionBar();
		// Clears tabs that another screen may have left on the activity action bar.
		actionBar.removeAllTabs();
		
		ProtocoleTypeSelMgr protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
		mIDEtape = protocoleTypeMgr.mIDEtape;
		// The options menu exists only in the add and edit modes, and onCreateOptionsMenu chooses
		// which menu to inflate.
		if ((protocoleTypeMgr.mType == ProtocoleTypeSel.ProtocoleTypeSel_AjoutEtape)
				|| (protocoleTypeMgr.mType == ProtocoleTypeSel.ProtocoleTypeSel_EditEtape)) {
			setHasOptionsMenu(true);
		}
		mEtapeDataSource = new EtapeDataSource(getActivity());
		mProtocoleDataSrc = new ProtocoleDataSource(getActivity());
		mExerciceDataSrc = new ProtocoleLibreDataSource(getActivity());
		
		// In edit mode the step and its exercise come from their own tables. Otherwise the step is
		// the one embedded in the protocol.
		if (protocoleTypeMgr.mType == ProtocoleTypeSel.ProtocoleTypeSel_EditEtape) {
			mEtape = mEtapeDataSource.getEtape(mIDEtape);
			mExerciceLibreInfos = mExerciceDataSrc
				.getProtocole(protocoleTypeMgr.mIDExerciceLibre);
		} else {
			mProtocole = mProtocoleDataSrc.getProtocol(mIDEtape);
			mEtape = mProtocole.mEtapeInfos;
		}

		View view = inflater.inflate(R.layout.exercicelibre_fragment_etape,
				container, false);
		TextView text = (TextView) view.findViewById(R.id.exerciceName);
		if (protocoleTypeMgr.mType == ProtocoleTypeSel.ProtocoleTypeSel_EditEtape) {
			text.setText(mExerciceLibreInfos.mStrNom);
		} else {
			text.setText(StringHelper.getEnsembleName(mProtocole.mNomCompletTrad));
		}
		text = (TextView) view.findViewById(R.id.exerciceSubName);
		if (protocoleTypeMgr.mType == ProtocoleTypeSel.ProtocoleTypeSel_EditEtape) {
			text.setText(getString(R.string.protocole_libre_edit_etape) + " " + mEtape.mPosition);
		} else {
			text.setText(StringHelper.getAllExerciceName(mProtocole.mNomCompletTrad));
		}
		mTextViewInstruction = (TextView) view.findViewById(R.id.textInstruction);
		mTextViewInstruction.setText(mEtape.mStrInstruction);
		Button editBtn = (Button)view.findViewById(R.id.btnEditInstruction);
		// INVISIBLE keeps the button's layout space but hides it, so instructions can only be
		// edited in edit mode.
		if (protocoleTypeMgr.mType != ProtocoleTypeSel.ProtocoleTypeSel_EditEtape) {
			editBtn.setVisibility(View.INVISIBLE);
		}
		editBtn.setOnClickListener(new Button.OnClickListener() {  
			
	         @Override  
	         public void onClick(View v) {  
	        	 showEditInstructionDlg();
	         }  
		});  
		RatingBar ratingBar = (RatingBar)view.findViewById(R.id.levelRatingBar);
		// The difficulty rating is shown only for protocol steps and takes the level stored in the
		// singleton.
		if (protocoleTypeMgr.mType == ProtocoleTypeSel.ProtocoleTypeSel_EditEtape) {
			ratingBar.setVisibility(View.INVISIBLE);
		} else {
			ratingBar.setRating(protocoleTypeMgr.mLevel);
		}
		mTextViewEtapeDuration = (TextView) view.findViewById(R.id.etapeDuration);
		// Total duration is treated as seconds and shown as minutes and seconds, for example 125
		// gives 02'05''.
		mTextViewEtapeDuration.setText(String.format("%02d'%02d''", mEtape.mTotalDuration/60, (mEtape.mTotalDuration%60)));
		mTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabsParam);
		mViewPager = (ViewPager) view.findViewById(R.id.viewPagerParam);
		// A child fragment manager is used because the tab fragments are nested inside this
		// fragment.
		SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(sectionsPagerAdapter);
		mTabs.setViewPager(mViewPager);
		// ARGB colour, fully opaque green.
		mTabs.setIndicatorColor(0xFF99CC00);

		//Images position
		mImageViewPosition = (ImageView) view.findViewById(R.id.etapePicture);
		// Shows the stored step picture if there is one.
		mEtape.setImageView(getActivity(), mImageViewPosition);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layoutBtnPhoto);
		// All photo buttons sit in this layout, so hiding it limits photo changes to edit mode.
		if (protocoleTypeMgr.mType != ProtocoleTypeSel.ProtocoleTypeSel_EditEtape) {
			layout.setVisibility(View.INVISIBLE);
		}
		ImageButton imageBtn = (ImageButton) view.findViewById(R.id.btnEtapePhoto);
		imageBtn.setOnClickListener(new View.OnClickListener() {

			// mPhotoMgr is assigned further down in onCreateView, but this listener reads the
			// field only at click time.
			@Override
			public void onClick(View v) {
				// demarrage camera
				mPhotoMgr.startCapture();
			}

		});
		ImageButton imageBtn1 = (ImageButton) view.findViewById(R.id.btnPositionsEtapePhoto);
		imageBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Affiche le Grid des prises de photos de positions
				EventBus.getDefault().post(new EventAppRequestAfficherPositionsGrid());
			}

		});
		ImageButton imageFileBtn = (ImageButton) view.findViewById(R.id.btnFileEtapePhoto);
		imageFileBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selection d'un fichier image
				mPhotoMgr.cropPictureFile();	
			}

		});
		ImageButton imageDelBtn = (ImageButton) view.findViewById(R.id.btnDeleteEtapePhoto);
		imageDelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Detruit le fichier de photo, s'il existe.
				String strtrPhotoPath = FileDataBaseMgr.getInstance().formatEtapeImagePath(mIDEtape);
				// After a successful delete, setImageView is asked again. If it returns false, the
				// default drawable is shown so the old picture does not stay on screen.
				File file = new File(strtrPhotoPath);
				if (file.exists()) { 
					if (file.delete()) {
						if (!mEtape.setImageView(getActivity(), mImageViewPosition)) {
							mImageViewPosition.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.kine_default));	
						}
					}
				}
			}
		});
		// The manager writes into mImageViewPosition and stores under mIDEtape. The two numbers
		// are passed through as given.
		mPhotoMgr = new PhotoCaptureMgr(this, mIDEtape, mImageViewPosition, 216, 432);//TODO, tenir compte vraie taille dans viewpager
		// CaptureStrategyEtape is an inner class, so it is created through this manager instance.
		mPhotoMgr.setStrategy(mPhotoMgr.new CaptureStrategyEtape());

		// For step id 0, any file at the manager's photo path is deleted before the view is shown.
		if (mIDEtape == 0) {
			File delFile = new File(mPhotoMgr.mStrPhotoPath);
			if (delFile.exists()) {
				delFile.delete();
			}
		}
		return view;
	}

	/**
	 * Opens a single-line text dialog filled with the current instruction. Saving writes the step
	 * to the database and refreshes the label, and cancelling changes nothing.
	 */
	private void showEditInstructionDlg() {
		final EditText input = new EditText(getActivity());
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		input.setSingleLine();
		
		input.setText(mEtape.mStrInstruction);
		new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.protocole_libre_instruction))
		.setView(input)
		.setPositiveButton(getString(R.string.commun_enregistrer), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mEtape.mStrInstruction = input.getText().toString();
				mEtapeDataSource.saveEtape(mEtape);
				mTextViewInstruction.setText(mEtape.mStrInstruction);
			}

		})
		.setNegativeButton(getString(R.string.commun_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		})
		.show();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		ProtocoleTypeSelMgr protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
		// In modes other than AjoutEtape and EditEtape no menu is inflated.
		if (protocoleTypeMgr.mType == ProtocoleTypeSel.ProtocoleTypeSel_AjoutEtape) {
			inflater.inflate(R.menu.exercicelibre_etape, menu);
		} else if (protocoleTypeMgr.mType == ProtocoleTypeSel.ProtocoleTypeSel_EditEtape){
			inflater.inflate(R.menu.exercicelibre_etape_edit, menu);		
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_add_etape: {
			ProtocoleTypeSelMgr protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
			// A step position above 10 is refused with a toast, and nothing is saved.
			if (protocoleTypeMgr.mPosition > 10) {
				//Toast de limitation a 10 etapes
				Toast.makeText(getActivity(), Huber360Application.getContext().getString(R.string.protocole_libre_etape_max), Toast.LENGTH_SHORT).show();				
			}
			else {
				// Post-increment passes the current position to the new step and advances the
				// shared counter, so the next added step takes the following position.
				EtapeInfos etape = new EtapeInfos(protocoleTypeMgr.mIDExerciceLibre, protocoleTypeMgr.mPosition++, mProtocole);
				mEtapeDataSource.saveEtape(etape);
				Toast.makeText(getActivity(), Huber360Application.getContext().getString(R.string.protocole_libre_etape_ajoutee), Toast.LENGTH_SHORT).show();
				
				// After saving, the fragment pops itself off the back stack, returning to the
				// previous screen.
				getFragmentManager().popBackStack();
			}
			return true;
		}
		case R.id.action_edit: {
			FragmentManager fm = getActivity().getFragmentManager();
			// The tab shown in the pager decides which dialog opens. Each dialog targets
			// mReference so its result comes back through the matching onFinish callback.
			switch (mViewPager.getCurrentItem()) {
			case SectionsPagerAdapter.INDEX_PARAM_TIMER:
				TimerDlg timerDlg = new TimerDlg();
				timerDlg.setTargetFragment(mReference, 0);
				timerDlg.show(fm, "etape_dlg");
				break;
			case SectionsPagerAdapter.INDEX_PARAM_HANDLE:
				HandleDlg handleDlg = new HandleDlg();
				handleDlg.setTargetFragment(mReference, 0);
				handleDlg.show(fm, "handle_dlg");
				break;
			case SectionsPagerAdapter.INDEX_PARAM_PLATEAU:
				BoardTargetDlg targetDlg = new BoardTargetDlg();
				targetDlg.setTargetFragment(mReference, 0);
				targetDlg.show(fm, "boardtarget_dlg");
				break;
			case SectionsPagerAdapter.INDEX_PARAM_TRAJECTOIRE:
				TrajectoireDlg trajectoireDlg = new TrajectoireDlg();
				trajectoireDlg.setTargetFragment(mReference, 0);
				trajectoireDlg.show(fm, "trajectoire_dlg");
				break;
			}
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and crop results are delivered to this fragment, so they must be passed on for
		// the photo manager to finish its work.
		mPhotoMgr.onActivityResult(requestCode,resultCode,data);
	}

	//Dialog callbacks...
	@Override
	public void onFinishTrajectoireDlg(boolean bSauvegarde) {
		// Only a saved dialog posts the update, and the event carries the tab index whose
		// parameters changed.
		if (bSauvegarde) {
			EventBus.getDefault().post(new EventAppUpdateParamEtape(SectionsPagerAdapter.INDEX_PARAM_TRAJECTOIRE));
		}
	}

	@Override
	public void onFinishBoardTargetDlg(boolean bSauvegarde) {
		if (bSauvegarde) {
			EventBus.getDefault().post(new EventAppUpdateParamEtape(SectionsPagerAdapter.INDEX_PARAM_PLATEAU));
		}
	}

	@Override
	public void onFinishHandleDlg(boolean bSauvegarde) {
		if (bSauvegarde) {
			EventBus.getDefault().post(new EventAppUpdateParamEtape(SectionsPagerAdapter.INDEX_PARAM_HANDLE));
		}
	}

	@Override
	public void onFinishTimerDlg(boolean bSauvegarde) {
		// Mise a jour du temps de l'exo
		if (bSauvegarde) {
			// The timer dialog saves to the database, so the step is reloaded before the duration
			// label is redrawn.
			mEtape = mEtapeDataSource.getEtape(mIDEtape);
			mTextViewEtapeDuration.setText(String.format("%02d'%02d''", mEtape.mTotalDuration/60, (mEtape.mTotalDuration%60)));
			EventBus.getDefault().post(new EventAppUpdateParamEtape(SectionsPagerAdapter.INDEX_PARAM_TIMER));
		}
	}

	/**
	 * Each index constant must match its case in getItem, getPageTitle and the position in
	 * mTabIcons, and getCount must equal the number of indices.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter implements
	PagerSlidingTabStrip.IconTabProvider {

		public static final int INDEX_PARAM_TIMER = 0;
		public static final int INDEX_PARAM_HANDLE = 1;
		public static final int INDEX_PARAM_PLATEAU = 2;
		public static final int INDEX_PARAM_TRAJECTOIRE = 3;
		/**
		 * Icons in tab order, indexed directly by getPageIconResId.
		 */
		private int[] mTabIcons = {
				R.drawable.timer_time,
				R.drawable.target_type_handle,
				R.drawable.target_type_board,
				R.drawable.trajectory_spline,
		};

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case INDEX_PARAM_TIMER:
				fragment = new TimerEtapeFragment();
				break;
			case INDEX_PARAM_HANDLE:
				fragment = new HandleEtapeFragment();
				break;
			case INDEX_PARAM_PLATEAU:
				fragment = new BoardTargetEtapeFragment();
				break;
			case INDEX_PARAM_TRAJECTOIRE:
				fragment = new TrajectoireEtapeFragment();
				break;
			default:
				// Reached only for positions outside 0 to 3, which getCount never produces.
				fragment = new RemotePlayStopFragment();//on ne devrait pas aboutir ici ... ??
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are fixed strings upper-cased in the device locale. Positions outside the
			// four indices give null.
			Locale l = Locale.getDefault();
			String title = null;
			switch (position) {
			case INDEX_PARAM_TIMER:
				title = "Timer".toUpperCase(l);
				break;
			case INDEX_PARAM_HANDLE:
				title = "Bargraph".toUpperCase(l);
				break;
			case INDEX_PARAM_PLATEAU:
				title = "Plateau".toUpperCase(l);
				break;
			case INDEX_PARAM_TRAJECTOIRE:
				title = "Trajectoire".toUpperCase(l);
				break;
			}
			return title;
		}

		@Override
		public int getPageIconResId(int position) {
			// A position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
			return mTabIcons[position];
		}
	}
}
