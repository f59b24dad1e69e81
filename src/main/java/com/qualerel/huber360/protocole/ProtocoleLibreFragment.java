/*
 * Lists free protocols grouped by folder in an expandable list. A tap on a protocol either saves
 * it as a new exercise of the current session or asks for its progression curve. onCreateView
 * copies session, patient and mode from the ProtocoleTypeSelMgr singleton. It loads every folder,
 * then one protocol list per folder in the same order, and hands both lists to
 * ExercicesExpandableAdapter. The child click listener reads the protocol back from that adapter
 * and branches on the singleton's mode, while the fragment stays registered on the default
 * EventBus from onCreate to onDestroy.
 */
package com.qualerel.huber360.protocole;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.qualerel.huber360.Huber360Application;
import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppRequestAfficherProgressionCourbe;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.db.ExerciceDataSource;
import com.qualerel.huber360.db.ExerciceInfos;
import com.qualerel.huber360.db.ExerciceLibreInfos;
import com.qualerel.huber360.db.ProtocoleDataSource;
import com.qualerel.huber360.db.ProtocoleLibreDataSource;
import com.qualerel.huber360.db.ProtocoleLibreInfos;
import com.qualerel.huber360.db.RepertoireProtocoleLibreDataSource;
import com.qualerel.huber360.db.RepertoireProtocoleLibreInfos;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ProtocoleLibreFragment extends Fragment {
	private RepertoireProtocoleLibreDataSource mRepertoireDataSrc;
	private ProtocoleLibreDataSource mProtocoleLibreDataSrc;
	private ArrayList<RepertoireProtocoleLibreInfos> mParentItems = new ArrayList<RepertoireProtocoleLibreInfos>();
	/**
	 * Holds one ArrayList<ProtocoleLibreInfos> per folder, at the same index as its folder in
	 * mParentItems; typed as Object, so every reader casts each entry back.
	 */
	private ArrayList<Object> mChildItems = new ArrayList<Object>();
	private ExercicesExpandableAdapter mExercicesExpandableAdapter;
	/**
	 * Shared selection singleton; its mType and mPosition are read again on each child click, not
	 * only when the view is built.
	 */
	ProtocoleTypeSelMgr mProtocoleTypeMgr;
	private Context mContext;
	private ExerciceDataSource mExerciceDataSrc;
	private long mIDSeance;
	private long mExercicePosition;
	private long mIDPatient;
	private ExpandableListView mListExercices;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// EventBus finds handlers by the onEvent method name, which onEvent(EventAppUpdate)
		// supplies; the matching unregister is in onDestroy.
		EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
		EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mContext = getActivity();
		mProtocoleTypeMgr  = ProtocoleTypeSelMgr.getInstance();
		// Session and patient ids are captured once per view creation, so later changes in the
		// singleton are not seen by this view.
		mIDSeance = mProtocoleTypeMgr.mIDSeance;
		mIDPatient = mProtocoleTypeMgr.mIDPatient;
		mExercicePosition = mProtocoleTypeMgr.mPosition;
		
		View v = inflater.inflate(R.layout.protocole_fragment_libre, container, false);
		
		mListExercices = (ExpandableListView)v.findViewById(R.id.listExercices);
		mProtocoleLibreDataSrc = new ProtocoleLibreDataSource(this.getActivity());
		mRepertoireDataSrc = new RepertoireProtocoleLibreDataSource(this.getActivity());
		// The empty view is shown whenever the adapter reports zero groups.
		mListExercices.setEmptyView(v.findViewById(R.id.emptyExercices));
		mExerciceDataSrc = new ExerciceDataSource(this.getActivity());
		
		{
			mParentItems = mRepertoireDataSrc.getListRepertoire();
			mChildItems = new ArrayList<Object>();
			
			// Keeps mChildItems index-aligned with mParentItems: the folder at index i gets its
			// protocol list at index i, which getChild, getChildrenCount and getPositionFromID all
			// rely on.
			for (RepertoireProtocoleLibreInfos rep : mParentItems)
			{
				mChildItems.add(mProtocoleLibreDataSrc.getListProtocolLibre(rep.mID));
			}
			
			mExercicesExpandableAdapter = new ExercicesExpandableAdapter(mParentItems, mChildItems);
			mListExercices.setAdapter(mExercicesExpandableAdapter);
		}
		

		mListExercices.setOnChildClickListener(new ExpandableListView.OnChildClickListener() 
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// getChild casts the group's list and returns the protocol at childPosition.
				ProtocoleLibreInfos protocole = (ProtocoleLibreInfos) mExercicesExpandableAdapter.getChild(groupPosition, childPosition);
				
				if (mProtocoleTypeMgr.mType == ProtocoleTypeSelMgr.ProtocoleTypeSel.ProtocoleTypeSel_AjoutExercice)
				{
					ExerciceLibreInfos exercice = new ExerciceLibreInfos();
					exercice.mIDSeance = mIDSeance;
					exercice.mIDProtocole= protocole.mID;
					// Post-increment saves this exercise at the singleton's current slot and
					// advances it, so with mPosition 3 this exercise gets 3 and the next added one
					// gets 4.
					exercice.mPosition = ProtocoleTypeSelMgr.getInstance().mPosition++;
		
					// The toast appears only when the save reports success.
					if (mExerciceDataSrc.SaveExerciceToDB(exercice) == true)
					{
						Toast toast = Toast.makeText(	mContext, 
														Huber360Application.getContext().getString(R.string.patient_exercice_ajoute),
														Toast.LENGTH_LONG);
							
						toast.show();
					}
				}
				else if (mProtocoleTypeMgr.mType == ProtocoleTypeSelMgr.ProtocoleTypeSel.ProtocoleTypeSel_Progression)
				{
					// Progression mode posts a request carrying the free-exercise type, the
					// protocol id and the patient; drawing the curve is left to subscribers of
					// that event.
					EventBus.getDefault().post(new EventAppRequestAfficherProgressionCourbe(ExerciceInfos.EXERCICE_TYPE_LIBRE, protocole.mID, mIDPatient));	
				}
				// Returning false leaves the click unconsumed, so the list still runs its default
				// child-click handling; modes other than the two above do nothing here.
				return false;
			}
		});
	    
		return v;
	}
	

	/**
	 * Adapter over two index-aligned lists: group i is parentItems.get(i) and its children are the
	 * ProtocoleLibreInfos in childtems.get(i).
	 */
	public class ExercicesExpandableAdapter extends BaseExpandableListAdapter
	{
		private LayoutInflater inflater;
		private ArrayList<RepertoireProtocoleLibreInfos> parentItems;
		private ArrayList<Object> childtems;
		/**
		 * Scratch field overwritten by getChild, getChildView and getPositionFromID; it only holds
		 * the last list looked up.
		 */
		private ArrayList<ProtocoleLibreInfos> child;
		
	    public ExercicesExpandableAdapter(ArrayList<RepertoireProtocoleLibreInfos> parents, 
	    								  ArrayList<Object> childern)
	    {
	        this.parentItems = parents;
	        this.childtems = childern;
	        // The inflater comes from the enclosing fragment's activity, so the adapter must be
	        // built while the fragment is attached.
	        inflater = ProtocoleLibreFragment.this.getActivity().getLayoutInflater();
	    }


		@Override
		public Object getChild(int groupPosition, int childPosition) 
		{	
	        child = (ArrayList<ProtocoleLibreInfos>) childtems.get(groupPosition);
	        return child.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) 
		{
			return 33;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) 
		{
			ProtocoleLibreInfos protocole = null;
			
	        child = (ArrayList<ProtocoleLibreInfos>) childtems.get(groupPosition);
	        protocole = child.get(childPosition);
	        
	        TextView tv;
	        
	        // Only a null convertView is inflated, so each bind on a reused row must set both the
	        // name and the icon, as the lines below do.
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.exercicelibre_layout_liste_exercices_item, parent, false);
	        }

	        tv = (TextView)convertView.findViewById(R.id.exerciceName);
	        tv.setText(protocole.mStrNom);
	        
	        ImageView pictoTargetType = (ImageView)convertView.findViewById(R.id.pictoTargetType);
	        
	        // The handle target type shows the handle icon; every other eTargetType value falls
	        // through to the board icon.
	        if (protocole.mTargetType == ProtocoleDataSource.eTargetType.eTargetType_Handle)
	        {
	        	pictoTargetType.setImageResource(R.drawable.target_type_handle);
	        }
	        else
	        {
	        	pictoTargetType.setImageResource(R.drawable.target_type_board);
	        }
	        return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) 
		{
			return ((ArrayList<ProtocoleLibreInfos>) childtems.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) 
		{
			return parentItems.get(groupPosition);
		}

		@Override
		public int getGroupCount() 
		{
			return parentItems.size();
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
			super.onGroupCollapsed(groupPosition);
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) 
		{
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) 
		{
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.exercicelibre_layout_liste_exercices_folder, null);
	        }
	        TextView tv = (TextView)convertView.findViewById(R.id.folderName);
	        tv.setText(parentItems.get(groupPosition).mStrNom);
	        return convertView;
			
		}

		@Override
		public boolean hasStableIds() 
		{
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) 
		{
			return true;
		}
		
		/**
		 * Result of getPositionFromID; -1 in both fields means no protocol matched.
		 */
		public class ItemPos 
		{
			public int mGroupPos;
			public int mChildPos;
			
			public ItemPos()
			{
				mGroupPos = -1;
				mChildPos = -1;
			}
		}
		
		/**
		 * Scans groups in order, then children, and returns the first protocol whose mID equals
		 * itemID; an id held second in the third folder gives (2, 1). With no match or no folders,
		 * both positions stay -1.
		 */
		public ItemPos getPositionFromID(long itemID)
		{
			int i = 0;
			int j = 0;
			
			ItemPos itemPos = new ItemPos();
			
			for (i=0;i<parentItems.size();i++)
			{
		        child = (ArrayList<ProtocoleLibreInfos>) childtems.get(i);
		        for (j=0;j<child.size();j++)
		        {
		        	ProtocoleLibreInfos protocole = child.get(j);
		        	if (protocole.mID == itemID)
		        	{
		        		itemPos.mGroupPos = i;
		        		itemPos.mChildPos = j;
		        		return itemPos;
		        	}
		        }
			}
			
			return itemPos;
		}
	}
	
	/**
	 * Receives EventAppUpdate posts and does nothing with them.
	 */
	public void onEvent(EventAppUpdate evt) 
	{
	}
	
	/**
	 * Cursor-based row binder that fills the same row views as getChildView, reading the
	 * TargetType and Nom columns.
	 */
	public class ExercicesCursorAdapter extends ResourceCursorAdapter
	{
		
		public ExercicesCursorAdapter(Context context, int layout, Cursor c, int flags)
		{
			super(context, layout, c, flags);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) 
		{
			// The stored TargetType integer is used as an enum ordinal, so it must lie between 0
			// and the count of eTargetType values minus one, or indexing values() throws.
			ProtocoleDataSource.eTargetType targetType = ProtocoleDataSource.eTargetType.values()[cursor.getInt(cursor.getColumnIndex("TargetType"))];
			ImageView pictoTargetType = (ImageView)view.findViewById(R.id.pictoTargetType);
			
			if (targetType == ProtocoleDataSource.eTargetType.eTargetType_Handle)
			{
				pictoTargetType.setImageResource(R.drawable.target_type_handle);
			}
			else
			{
				pictoTargetType.setImageResource(R.drawable.target_type_board);
			}
			
			TextView exerciceName = (TextView) view.findViewById(R.id.exerciceName);
			exerciceName.setText(cursor.getString(cursor.getColumnIndex("Nom")));
		}
	}
}
