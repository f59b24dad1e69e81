/*
 * Shows a list dialog of protocols and hands row drawing, level loading and item clicks to a
 * swappable strategy. show() builds the starting list, and showDialog() types each entry through
 * gererProtocoles before opening an AlertDialog backed by ProtocoleAdapter. One of the
 * set...Strategy methods must run before show(), because typing, rows and clicks all go through
 * mCurrentStrategy. In each strategy, clicking an entry that is not an exercise replaces the
 * shared mProtocoleList with that entry's children and opens a new dialog, so the user descends
 * one level at a time. Clicking an exercise runs the strategy's final action: saving it to the
 * session, opening EtapeDlg, or posting a progression-curve event.
 */
package com.qualerel.huber360.protocole;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qualerel.huber360.Huber360Application;
import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppRequestAfficherProgressionCourbe;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.db.ExerciceDataSource;
import com.qualerel.huber360.db.ExerciceInfos;
import com.qualerel.huber360.db.ExerciceStandardInfos;
import com.qualerel.huber360.db.ProtocoleDataSource;
import com.qualerel.huber360.db.ProtocoleInfos;
import com.qualerel.huber360.db.ProtocoleInfos.ProtocoleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ProtocoleSelectionMgrEx
{
	/**
	 * Created in show(), not in the constructor, so show() must run before showDialog(), which
	 * reads children through this source.
	 */
	private ProtocoleDataSource			mProtocoleDataSrc;
	/**
	 * Also created in show(); used by the strategies to save exercises and to read patient levels.
	 */
	private ExerciceDataSource			mExerciceDataSrc;
	/**
	 * Set by the add and progression strategies; used for level lookups and for the progression
	 * event.
	 */
	private long						mIDPatient;
	/**
	 * Set only by setAjoutStrategy; stored on each exercise that the add strategy saves.
	 */
	private long						mIDSeance;
	private Context						mContext;
	/**
	 * List shown by the current dialog; strategies replace this field with a child list before
	 * calling showDialog(), and rows are drawn from it by position.
	 */
	private ArrayList<ProtocoleInfos>	mProtocoleList;
	String								mStrProtocoleName;
	String								mStrParentName;

	/**
	 * Decides row layout, level loading and click action; it is null until a set...Strategy method
	 * runs.
	 */
	ProtocoleStrategy					mCurrentStrategy;
	/**
	 * Most recently created dialog; the viewer strategy dismisses it when a rating is chosen.
	 */
	AlertDialog							mAlertDialog;

	public ProtocoleSelectionMgrEx(Context context, String strProtocolName)
	{
		mContext = context;
		// Compared in show() to choose how the first list is built.
		mStrProtocoleName = new String(strProtocolName);
	}

	/**
	 * Levels are read per patient, and saved exercises are tied to this session.
	 */
	public void setAjoutStrategy(long IDPatient, long IDSeance, long exercicePosition)
	{
		mIDPatient = IDPatient;
		mIDSeance = IDSeance;
		mCurrentStrategy = new ProtocoleAjoutStrategy();
	}

	/**
	 * The viewer neither reads levels nor saves anything, so it needs no patient or session.
	 */
	public void setViewerStrategy()
	{
		mCurrentStrategy = new ProtocoleViewerStrategy();
	}

	public void setProgressionStrategy(long IDPatient)
	{
		mIDPatient = IDPatient;
		mCurrentStrategy = new ProtocoleProgressionStrategy();
	}

	public void onEvent(EventAppUpdate evt)
	{

	}

	/**
	 * Example: with the name "FlexibilityAndMobility", the dialog lists the given protocol's
	 * children under its translated full name; with any other name it lists only that protocol.
	 */
	public void show(ProtocoleInfos protocole)
	{
		mExerciceDataSrc = new ExerciceDataSource(mContext);
		mProtocoleDataSrc = new ProtocoleDataSource(mContext);

		if (mStrProtocoleName.compareTo("FlexibilityAndMobility") == 0)
		{
			mProtocoleList = mProtocoleDataSrc.getChildProtocol(protocole);
		}
		else
		{
			mProtocoleList = new ArrayList<ProtocoleInfos>();
			mProtocoleList.add(protocole);
		}

		showDialog(protocole.mNomCompletTrad);
	}

	/**
	 * Types every entry in mProtocoleList before the adapter draws it, because the rows and clicks
	 * depend on mProtocoleType; strParentName is used only as the title.
	 */
	public void showDialog(String strParentName)
	{
		gererProtocoles(mProtocoleList);
		ProtocoleAdapter adapter = new ProtocoleAdapter(mContext, mProtocoleList);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

		// set title
		alertDialogBuilder.setTitle(strParentName);
		// The index is looked up in mProtocoleList when the click happens; OnClick runs before
		// dismiss, so a child dialog is already showing when this one closes.
		alertDialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int item)
			{
				mCurrentStrategy.OnClick(mProtocoleList.get(item));
				dialog.dismiss();
			}
		});

		alertDialogBuilder.setNegativeButton(Huber360Application.getContext().getString(R.string.commun_cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});

		// Create alert dialog
		mAlertDialog = alertDialogBuilder.create();
		mAlertDialog.show();
	}

	/**
	 * Count and items come from the list passed in, while rows are drawn by the strategy from the
	 * outer mProtocoleList; both refer to the same list until a strategy replaces the outer field.
	 */
	class ProtocoleAdapter extends BaseAdapter
	{
		Context								context;
		public ArrayList<ProtocoleInfos>	mProtocoleList	= null;
		private LayoutInflater				inflater		= null;

		public ProtocoleAdapter(Context context, ArrayList<ProtocoleInfos> data)
		{
			this.context = context;
			this.mProtocoleList = data;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return mProtocoleList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mProtocoleList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The strategies inflate a fresh row on each call, without reusing convertView.
			return mCurrentStrategy.FormatView(position, convertView, inflater);
		}
	}

	/**
	 * Works on mProtocoleList; the argument is ignored. If the first entry is named "S1", every
	 * entry is a step. Otherwise an entry whose first child is "S1" is an exercise and gets its
	 * level. Any other entry, including a non-step entry with no children, is NULL type.
	 */
	public void gererProtocoles(ArrayList<ProtocoleInfos> protocoleList)
	{
		// Runs one child query per entry. Example: [S1, S2] gives two steps and reads no levels;
		// [A, B], where A's first child is S1 and B has none, makes A an exercise with its level
		// and B NULL.
		for (int i = 0; i < mProtocoleList.size(); i++)
		{
			ProtocoleInfos protocole = mProtocoleList.get(i);
			ArrayList<ProtocoleInfos> listChildChild = mProtocoleDataSrc.getChildProtocol(protocole);

			if (mProtocoleList.get(0).mNom.compareTo("S1") == 0)
			{
				protocole.mProtocoleType = ProtocoleType.ProtocoleType_Etape;
			}
			else
			{
				mProtocoleDataSrc.getChildProtocol(protocole);
				if (!listChildChild.isEmpty() && listChildChild.get(0).mNom.compareTo("S1") == 0)
				{
					protocole.mProtocoleType = ProtocoleType.ProtocoleType_Exercice;
					// Only exercises get mLevelPatient filled in; other entries keep whatever
					// value they already held.
					mCurrentStrategy.gererLevel(protocole);
				}
				else
				{
					protocole.mProtocoleType = ProtocoleType.ProtocoleType_NULL;
				}
			}
		}
	}

	/**
	 * Each implementation is an inner class that reads and replaces the outer fields.
	 */
	public interface ProtocoleStrategy
	{
		abstract void OnClick(ProtocoleInfos protocole);

		abstract View FormatView(int position, View convertView, LayoutInflater inflater);

		abstract void gererLevel(ProtocoleInfos protocoleList);
	};

	public class ProtocoleAjoutStrategy implements ProtocoleStrategy
	{
		@Override
		public void OnClick(ProtocoleInfos protocole)
		{
			if (protocole.mProtocoleType != ProtocoleType.ProtocoleType_Exercice)
			{
				mProtocoleList = mProtocoleDataSrc.getChildProtocol(protocole);
				showDialog(protocole.mNomCompletTrad);
			}
			else
			{
				ExerciceStandardInfos exercice = new ExerciceStandardInfos();

				exercice.mIDSeance = mIDSeance;
				exercice.mIDProtocole = protocole.mID;
				// The shared counter is post-incremented: if it is 3, this exercise gets position
				// 3 and the next one added gets 4.
				exercice.mPosition = ProtocoleTypeSelMgr.getInstance().mPosition++;

				// The toast appears only when saving succeeds; the dialog closes in either case.
				if (mExerciceDataSrc.SaveExerciceToDB(exercice) == true)
				{
					Toast.makeText(mContext, Huber360Application.getContext().getString(R.string.patient_exercice_ajoute), Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public View FormatView(int position, View convertView, LayoutInflater inflater)
		{
			View vi = inflater.inflate(R.layout.protocole_dialog_add_exercice_list_layout, null);
			if (vi == null)
			{
				vi = inflater.inflate(R.layout.protocole_dialog_add_exercice_list_layout, null);
			}

			final ProtocoleInfos protocole = mProtocoleList.get(position);

			// Set String exercice name
			TextView text = (TextView) vi.findViewById(R.id.exerciceName);
			text.setText(protocole.mNomTrad);

			// Entries that are not exercises get larger text and hidden stars, which marks them as
			// groups to open.
			if (protocole.mProtocoleType != ProtocoleType.ProtocoleType_Exercice)
			{
				text.setTextSize(24);
			}

			// Set number of stars (level of exercice)
			RatingBar ratingBar = (RatingBar) vi.findViewById(R.id.levelRatingBar);
			// Filled by gererLevel for exercises; the stars are hidden for every other entry.
			ratingBar.setRating(protocole.mLevelPatient);

			if (protocole.mProtocoleType != ProtocoleType.ProtocoleType_Exercice)
			{
				ratingBar.setVisibility(View.INVISIBLE);
			}

			return vi;
		}

		@Override
		public void gererLevel(ProtocoleInfos protocole)
		{
			protocole.mLevelPatient = mExerciceDataSrc.getCurrentLevelProtocole(protocole.mID, mIDPatient);
		}
	}

	public class ProtocoleViewerStrategy implements ProtocoleStrategy
	{
		@Override
		public void OnClick(final ProtocoleInfos protocole)
		{
			// Replaced for exercises too, although an exercise only opens EtapeDlg and does not
			// open a new list dialog.
			mProtocoleList = mProtocoleDataSrc.getChildProtocol(protocole);

			if (protocole.mProtocoleType != ProtocoleType.ProtocoleType_Exercice)
			{
				showDialog(protocole.mNomCompletTrad);
			}
			else
			{
				ProtocoleTypeSelMgr protocoleTypeSelMgr = ProtocoleTypeSelMgr.getInstance();
				protocoleTypeSelMgr.mIDEtape = protocole.mID;
				// Clicking the name opens the step dialog at level 1; choosing stars picks another
				// level.
				protocoleTypeSelMgr.mLevel = 1;

				final FragmentManager fm = ((Activity) mContext).getFragmentManager();
				final EtapeDlg etapeDlg = new EtapeDlg();
				etapeDlg.show(fm, "etape_dlg");
			}
		}

		@Override
		public View FormatView(int position, View convertView, LayoutInflater inflater)
		{
			View vi = inflater.inflate(R.layout.protocole_dialog_add_exercice_list_layout, null);

			if (vi == null)
			{
				vi = inflater.inflate(R.layout.protocole_dialog_add_exercice_list_layout, null);
			}

			final ProtocoleInfos protocole = mProtocoleList.get(position);

			// Set String exercice name
			TextView text = (TextView) vi.findViewById(R.id.exerciceName);
			text.setText(protocole.mNomTrad);

			if (protocole.mProtocoleType != ProtocoleType.ProtocoleType_Exercice)
			{
				text.setTextSize(24);
			}

			// Set number of stars (level of exercice)
			final RatingBar ratingBar = (RatingBar) vi.findViewById(R.id.levelRatingBar);
			// The stars start at 0 and can be edited, so they act as a level picker instead of
			// showing a stored level.
			ratingBar.setRating(0);

			if (protocole.mProtocoleType != ProtocoleType.ProtocoleType_Exercice)
			{
				ratingBar.setVisibility(View.INVISIBLE);
			}
			else
			{
				ratingBar.setIsIndicator(false);

				ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
				{
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
					{
						String rateValue = String.valueOf(ratingBar.getRating());
						System.out.println("Rate for Module is" + rateValue);

						// Closes the latest list dialog before the step dialog opens.
						mAlertDialog.dismiss();
						ProtocoleTypeSelMgr protocoleTypeSelMgr = ProtocoleTypeSelMgr.getInstance();
						protocoleTypeSelMgr.mIDEtape = protocole.mID;
						// The cast drops any fraction: a rating of 2.5 gives level 2, and choosing
						// the third star gives 3.
						protocoleTypeSelMgr.mLevel = (long) ratingBar.getRating();

						final FragmentManager fm = ((Activity) mContext).getFragmentManager();
						final EtapeDlg etapeDlg = new EtapeDlg();
						etapeDlg.show(fm, "etape_dlg");
					}
				});
			}

			return vi;

		}

		@Override
		public void gererLevel(ProtocoleInfos protocole)
		{

		}
	}

	public class ProtocoleProgressionStrategy implements ProtocoleStrategy
	{
		@Override
		public void OnClick(final ProtocoleInfos protocole)
		{
			if (protocole.mProtocoleType != ProtocoleType.ProtocoleType_Exercice)
			{
				// The list is replaced only when the entry is not an exercise; exercises keep the
				// current list.
				mProtocoleList = mProtocoleDataSrc.getChildProtocol(protocole);
				showDialog(protocole.mNomCompletTrad);
			}
			else
			{
				// Posted on the default EventBus with the standard exercise type, the protocol id
				// and the patient id, so any subscriber can show the curve.
				EventBus.getDefault().post(new EventAppRequestAfficherProgressionCourbe(ExerciceInfos.EXERCICE_TYPE_STANDARD, protocole.mID, mIDPatient));
			}
		}

		@Override
		public View FormatView(int position, View convertView, LayoutInflater inflater)
		{
			View vi = inflater.inflate(R.layout.protocole_dialog_add_exercice_list_layout, null);
			if (vi == null)
			{
				vi = inflater.inflate(R.layout.protocole_dialog_add_exercice_list_layout, null);
			}

			final ProtocoleInfos protocole = mProtocoleList.get(position);

			// Set String exercice name
			TextView text = (TextView) vi.findViewById(R.id.exerciceName);
			text.setText(protocole.mNomTrad);

			if (protocole.mProtocoleType != ProtocoleType.ProtocoleType_Exercice)
			{
				text.setTextSize(24);
			}

			// Set number of stars (level of exercice)
			RatingBar ratingBar = (RatingBar) vi.findViewById(R.id.levelRatingBar);
			ratingBar.setRating(protocole.mLevelPatient);

			if (protocole.mProtocoleType != ProtocoleType.ProtocoleType_Exercice)
			{
				ratingBar.setVisibility(View.INVISIBLE);
			}

			return vi;

		}

		@Override
		public void gererLevel(ProtocoleInfos protocole)
		{
			// Same lookup as the add strategy, so rows show the patient's current level as stars.
			protocole.mLevelPatient = mExerciceDataSrc.getCurrentLevelProtocole(protocole.mID, mIDPatient);
		}
	}

}
