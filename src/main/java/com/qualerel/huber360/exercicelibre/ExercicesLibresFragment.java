/*
 * Shows the user's free protocols grouped in folders in an expandable list and, beside it, the
 * ordered steps of the selected protocol in a drag-sort list with their total duration. The
 * selection lives in mIDCurrentExerciceLibre together with the group and child positions of the
 * checked row. refreshList reloads folders and protocols from the data sources, rebuilds the
 * adapter, then finds the selected ID again to expand its folder and re-check it. Menu and context
 * actions create, rename, delete, duplicate, import and export folders, protocols and steps.
 * Actions that open another screen first fill the ProtocoleTypeSelMgr singleton and then post a
 * request on the EventBus. EventBus updates about imports or custom protocols arrive in onEvent
 * and trigger a refresh.
 */
package com.qualerel.huber360.exercicelibre;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import com.qualerel.huber360.Huber360Application;
import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppRequestAfficherEtape;
import com.qualerel.huber360.communication.EventAppRequestAfficherHommeFemme;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.communication.EventAppUpdateImportProtocoleLibre;
import com.qualerel.huber360.db.EtapeDataSource;
import com.qualerel.huber360.db.EtapeInfos;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.ProtocoleDataSource;
import com.qualerel.huber360.db.ProtocoleLibreDataSource;
import com.qualerel.huber360.db.ProtocoleLibreInfos;
import com.qualerel.huber360.db.RepertoireProtocoleLibreDataSource;
import com.qualerel.huber360.db.RepertoireProtocoleLibreInfos;
import com.qualerel.huber360.protocole.ProtocoleTypeSelMgr;
import com.qualerel.huber360.util.StringHelper;
import com.qualerel.huber360.util.TimeSpan;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The edit dialog is always shown with this fragment as its target fragment, and this class
 * implements the dialog's listener interface for its success and failure callbacks.
 */
public class ExercicesLibresFragment extends Fragment implements ProtocoleLibreEditDlg.ProtocoleLibreEditDlgListener {
	@SuppressWarnings("unused")
	private static final String TAG = "ExercicesLibresFragment";

	/**
	 * Holds one group row per folder and one child row per protocol. Its adapter is replaced on
	 * each refresh, so positions into it are only valid until the next refreshList.
	 */
	private ExpandableListView   mListExercicesView;
	private ExercicesExpandableAdapter mExercicesExpandableAdapter;
	
    /**
     * -1 means nothing is checked. These positions index the current adapter only, so refreshList
     * clears them when it builds a new one.
     */
    private int mCurrentGroupPosition = -1;
    private int mCurrentChildPosition = -1;
	
	/**
	 * Lists the steps of the selected protocol. Its adapter is replaced whenever the step set is
	 * reloaded, and the remove listener is set again each time.
	 */
	private DragSortListView mListEtapesView;
	private EtapesListAdapter mEtapesListAdapter;
	
    /**
     * Written only by updateDuration, from the sum over the current step adapter.
     */
    private TextView mTotalDurationText;
     
    /**
     * The three data sources are created in onCreateView, and every handler below reads and writes
     * the database through them.
     */
    private ProtocoleLibreDataSource mProtocoleLibreDataSrc;
    private RepertoireProtocoleLibreDataSource mRepertoireDataSrc;
    private EtapeDataSource mEtapeDataSrc;
    
    /**
     * mChildItems is parallel to mParentItems: index i holds the ArrayList<ProtocoleLibreInfos> of
     * folder i, stored as Object, so the adapter casts it back on each access.
     */
    private ArrayList<RepertoireProtocoleLibreInfos> mParentItems = new ArrayList<RepertoireProtocoleLibreInfos>();
    private ArrayList<Object> mChildItems = new ArrayList<Object>();

    /**
     * Database ID of the selected protocol, where 0 means none. Adding a step, duplicating and
     * exporting all do nothing, or warn, while it is 0.
     */
    private long mIDCurrentExerciceLibre = 0;
    
    
	@Override 
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// Registering here and unregistering in onDestroy bracket the whole fragment lifetime, so
		// onEvent receives updates even while the view is destroyed and then rebuilt.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		
		super.onDestroy();
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // take part in the activity's action bar menu.
        setHasOptionsMenu(true);
        
        ActionBar actionBar = getActivity().getActionBar();
        
        // Standard mode, with any tabs removed from the shared action bar, so this screen shows no
        // tab navigation.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.removeAllTabs();
        
        
		View rootView = inflater.inflate(R.layout.exercicelibre_fragment, container, false);

	    mProtocoleLibreDataSrc  = new ProtocoleLibreDataSource(getActivity());
	    mRepertoireDataSrc  = new RepertoireProtocoleLibreDataSource(getActivity());

	    mListExercicesView = (ExpandableListView) rootView.findViewById(R.id.listExercices);
        // Single choice means each setItemChecked(index, true) below unchecks the previously
        // checked row, so only one protocol is highlighted.
        mListExercicesView.setChoiceMode(android.widget.AbsListView.CHOICE_MODE_SINGLE);
        mListExercicesView.setEmptyView(rootView.findViewById(R.id.emptyExercices));
        // Both lists share onCreateContextMenu and onContextItemSelected, which tell them apart by
        // comparing the view or by the menu item IDs.
        registerForContextMenu(mListExercicesView);
        mListExercicesView.setDividerHeight(2);
        mListExercicesView.setClickable(true);

        mListExercicesView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Clicking the group of the selected item clears the selection
				if (mCurrentGroupPosition == groupPosition) {
			        // The checked state is stored per flat row index, so the (group, child) pair
			        // is converted to the index of its visible row before it is unchecked.
			        int index = mListExercicesView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(mCurrentGroupPosition, mCurrentChildPosition));
			        mListExercicesView.setItemChecked(index, false);
			        
			        mCurrentGroupPosition = -1;
					mCurrentChildPosition = -1;
					mIDCurrentExerciceLibre = 0;
					showProtocoleEtape(-1);
				}
				// Returning false leaves the click unconsumed, so the list still expands or
				// collapses the group as usual.
				return false;
			}
        });

        // Expanding a group shifts the flat index of every row below it, so the selected child is
        // re-checked at its recomputed flat position.
        mListExercicesView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
        	public void onGroupExpand(int groupPosition) {
        		if ((mCurrentGroupPosition != -1) && (mCurrentChildPosition != -1)) {
        	        int index = mListExercicesView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(mCurrentGroupPosition, mCurrentChildPosition));
        	        mListExercicesView.setItemChecked(index, true);
        		}
        	}
        });

        // Collapsing shifts flat indexes the same way as expanding, so the selection is re-checked
        // at its new position here as well.
        mListExercicesView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
        	public void onGroupCollapse(int groupPosition) {
        		if ((mCurrentGroupPosition != -1) && (mCurrentChildPosition != -1)) {
        	        int index = mListExercicesView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(mCurrentGroupPosition, mCurrentChildPosition));
        	        mListExercicesView.setItemChecked(index, true);
        		}
        	}
        });
        
        mListExercicesView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// selectItem checks the row, stores both positions and the protocol ID, then loads
				// its steps; returning false lets the list go on with its own click handling.
				selectItem(groupPosition, childPosition);
				return false;
			}
        });
        
        // Same loading as refreshList but without restoring a selection; the loop queries each
        // folder in order, keeping mChildItems aligned with mParentItems.
        mParentItems = mRepertoireDataSrc.getListRepertoire();
        mChildItems = new ArrayList<Object>();
        for(RepertoireProtocoleLibreInfos rep : mParentItems)
        {
        	mChildItems.add(mProtocoleLibreDataSrc.getListProtocolLibre(rep.mID));
        }

        mExercicesExpandableAdapter = new ExercicesExpandableAdapter(mParentItems, mChildItems);
	    mListExercicesView.setAdapter(mExercicesExpandableAdapter);

	    mTotalDurationText = (TextView) rootView.findViewById(R.id.textTotalDuration);

	    mListEtapesView = (DragSortListView) rootView.findViewById(R.id.listEtapes);
	    mListEtapesView.setEmptyView(rootView.findViewById(R.id.emptyEtapes));
	    registerForContextMenu(mListEtapesView);

        mEtapeDataSrc  = new EtapeDataSource(getActivity());

	    // The controller is both the float view manager and the source of drag gestures; with
	    // sorting enabled, a drop reorders rows and the adapter's drop writes the new order.
	    DragSortController controller = new DragSortController(mListEtapesView);
        controller.setSortEnabled(true);
        mListEtapesView.setFloatViewManager(controller);
        mListEtapesView.setDragEnabled(true);

        // A step click opens that step for editing: the singleton is filled before the post, so a
        // subscriber to EventAppRequestAfficherEtape reading it during delivery sees the mode, the
        // protocol ID and the step ID.
        AdapterView.OnItemClickListener listenerEtape = new AdapterView.OnItemClickListener() {
    		@Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) { 
        		EtapeInfos etapeInfos = (EtapeInfos)mEtapesListAdapter.getItem(position);
        		if (etapeInfos != null) {

        			ProtocoleTypeSelMgr protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
        			
        			protocoleTypeMgr.mType = ProtocoleTypeSelMgr.ProtocoleTypeSel.ProtocoleTypeSel_EditEtape;
        			protocoleTypeMgr.mIDExerciceLibre = mIDCurrentExerciceLibre;
        			protocoleTypeMgr.mIDEtape         = etapeInfos.mID;

        			EventAppRequestAfficherEtape requestAfficherEtape = new EventAppRequestAfficherEtape();
    	        	EventBus.getDefault().post(requestAfficherEtape);
        		}
          } 
        };
        mListEtapesView.setOnItemClickListener(listenerEtape);

        // The field stays in the fragment instance when only its view is rebuilt, so returning to
        // this screen reloads the steps of the protocol that was selected before.
        if (mIDCurrentExerciceLibre != 0) {
        	showProtocoleEtape(mIDCurrentExerciceLibre);
        }   
		
	    return rootView;
	}

	@Override
	public void onFinishProtocoleLibreEditDlgSuccess(long protocoleID) {
		
		// The ID is stored before refreshList so the refresh can find the saved protocol, expand
		// its folder and select it. For a new protocol this selects the one just created.
		mIDCurrentExerciceLibre = protocoleID;
		refreshList();
	}
	
	@Override
	public void onFinishProtocoleLibreEditDlgFailure() { }
	
	/**
	 * EventBus delivers posted EventAppUpdate objects here by the onEvent method name. Only the
	 * import and custom-protocol update types cause work; other types are ignored.
	 */
	public void onEvent(EventAppUpdate evt){
		switch (evt.mEvtType) {
			case EventAppUpdateType_ImportProtocoleLibre: {
				// The cast requires that every event carrying the ImportProtocoleLibre type is an
				// EventAppUpdateImportProtocoleLibre instance; any other object with that type
				// would throw ClassCastException.
				EventAppUpdateImportProtocoleLibre evtCpy = (EventAppUpdateImportProtocoleLibre) evt;
			    // Refreshing first puts the imported protocol in the list before its edit dialog
			    // opens over it.
			    refreshList();
				// Show the dialog to edit the protocole
				FragmentManager fm = getFragmentManager();
				ProtocoleLibreEditDlg editDlg = new ProtocoleLibreEditDlg();
				Bundle bundle = new Bundle();
				// The dialog reads the protocol to edit under this key; the new-protocol menu
				// action passes 0 under the same key.
				bundle.putLong("ProtocoleID", evtCpy.mProtocoleID);
				editDlg.setArguments(bundle);
				editDlg.setTargetFragment(this, 0);
				editDlg.show(fm, "edit_dlg");
				break;
			}
			
			case EventAppUpdateType_UpdateCustomProtocol: {
			    refreshList();
				break;
			}

			default:
				break;
		}
	}

    /**
     * Replaces the step adapter with the steps stored for the given protocol ID; callers pass -1
     * to clear the panel. updateDuration reads mEtapesListAdapter, so it must run after the new
     * adapter is set.
     */
    private void showProtocoleEtape(long exerciceLibreID) {
		mEtapesListAdapter = new EtapesListAdapter(getActivity(), mEtapeDataSrc.getAllEtapesExerciceLibre(exerciceLibreID));
	    mListEtapesView.setAdapter(mEtapesListAdapter);
	    mListEtapesView.setRemoveListener(mEtapesListAdapter);
    	
		updateDuration();
    	
    }

	/**
	 * Positions must be valid for the current adapter, since getChild indexes both lists directly
	 * and throws on a bad index.
	 */
	private void selectItem(int groupPosition, int childPosition) {
        // Flat rows count groups and the children of expanded groups: with group 0 expanded and
        // holding 3 children, (0, 2) is flat row 3 (group 0 is row 0, its children rows 1 to 3).
        int index = mListExercicesView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
        mListExercicesView.setItemChecked(index, true);

        mCurrentGroupPosition = groupPosition;
		mCurrentChildPosition = childPosition;

		// The protocol's ID, not its position, is what survives a refresh and what the step,
		// duplicate and export actions use.
		ProtocoleLibreInfos currentProtocole = (ProtocoleLibreInfos)mExercicesExpandableAdapter.getChild(groupPosition, childPosition);
		mIDCurrentExerciceLibre = currentProtocole.mID;
		showProtocoleEtape(mIDCurrentExerciceLibre);
	
	}
	
	/**
	 * Rebuilds the folder and protocol lists from the database and restores the selection by ID.
	 * It leaves every group collapsed except the folder of the reselected protocol.
	 */
	private void refreshList() {

		mParentItems = mRepertoireDataSrc.getListRepertoire();
        mChildItems = new ArrayList<Object>();

        for(RepertoireProtocoleLibreInfos rep : mParentItems) {
        	mChildItems.add(mProtocoleLibreDataSrc.getListProtocolLibre(rep.mID));
        }
        mExercicesExpandableAdapter = new ExercicesExpandableAdapter(mParentItems, mChildItems);
	    mListExercicesView.setAdapter(mExercicesExpandableAdapter);
	    // Every group of the new adapter is collapsed: the old positions would name a hidden row.
	    mCurrentGroupPosition = -1;
	    mCurrentChildPosition = -1;
	    
	    if (mIDCurrentExerciceLibre != 0) {
	    	// Restore the selection of the current protocole if it still exists
	    	ExercicesExpandableAdapter.ItemPos itemPos = mExercicesExpandableAdapter.getPositionFromID(mIDCurrentExerciceLibre);
	    	if (itemPos.mGroupPos != -1 && itemPos.mChildPos != -1) {
	    		// The folder is expanded first because a child of a collapsed group has no visible
	    		// row, so checking it needs the group open.
	    		mListExercicesView.expandGroup(itemPos.mGroupPos);
	    		selectItem(itemPos.mGroupPos, itemPos.mChildPos);
	    	}
			else {
				// Protocol not found: the selection is dropped and the step panel cleared, so
				// later actions see ID 0.
				mCurrentGroupPosition = -1;
				mCurrentChildPosition = -1;
				mIDCurrentExerciceLibre = 0;
				showProtocoleEtape(-1);
			}
			
	    }
	    else {
	    	// No selection: the step panel is reloaded for -1, which also refreshes the duration
	    	// text.
	    	showProtocoleEtape(-1);
	    }

	}
	
    /**
     * Backs the step list with the list loaded from the database. A drop or a remove changes the
     * in-memory order first, then reorder writes positions 1..n back to every step.
     */
    class EtapesListAdapter extends BaseAdapter implements DragSortListView.DropListener,DragSortListView.RemoveListener {

    	Context mContext;
    	public ArrayList<EtapeInfos> mEtapesInfosList;

    	private LayoutInflater inflater=null;
    	private TimeSpan mTimeSpan = new TimeSpan();

    	/**
    	 * Returned by getViewTypeCount; getItemViewType is not overridden, so the BaseAdapter
    	 * default puts every row in type 0.
    	 */
    	private static final int TYPE_MAX_COUNT = 2;  

         public EtapesListAdapter (Context context, ArrayList<EtapeInfos> etapesList)
         {
         	mContext = context;
         	mEtapesInfosList = etapesList;
         	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
         }
         
		@Override
		public void drop(int from, int to) {
	        // A drop onto the same row changes nothing, so no rows are moved and no database
	        // writes are made.
	        if (from != to) {
	            // Remove then insert moves the item: from 0 to 2 on [A, B, C] gives [B, C] after
	            // the remove and [B, C, A] after the insert.
	            EtapeInfos item = (EtapeInfos) this.getItem(from);
	            this.removeItem(from);
	            this.insertItem(item, to);
	            this.notifyDataSetChanged();
		        // After the move the stored positions no longer follow list order; reorder
		        // renumbers [B, C, A] as 1, 2, 3 and saves each step.
		        reorder();
	        }
	    }

		@Override
		public void remove(final int which) {
			final int indexItem = which;
			
			new AlertDialog.Builder(getActivity())
			.setTitle(getString(R.string.protocole_libre_etape_delete))
			.setMessage(String.format(getString(R.string.protocole_libre_etape_delete_warning )))
			.setPositiveButton(getString(R.string.commun_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
	                // After a successful delete the row leaves the list, the remaining steps are
	                // renumbered from 1, and the total duration is recomputed without it.
	                if (mEtapeDataSrc.deleteEtape((EtapeInfos)getItem(indexItem)) == true) {
		    			removeItem(indexItem);
		    			notifyDataSetChanged();
	                	reorder();
	                	updateDuration();
	                }
				}
			}).setNegativeButton(getString(R.string.commun_cancel), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    }
			}).show();
			// Runs as soon as the dialog is shown, before the user answers, so the list redraws
			// with its data still unchanged.
			this.notifyDataSetChanged();
		}

		/**
		 * Saves every step, not just the moved ones, so a list of 5 steps causes 5 saveEtape calls
		 * with positions 1 to 5.
		 */
		public void reorder() {
			// Renumber the steps from 1 and save them
            long position = 1;
            for (int i = 0; i < mEtapesInfosList.size(); i++) {
            	EtapeInfos etape = mEtapesInfosList.get(i);
            	etape.mPosition = position++;
            	mEtapeDataSrc.saveEtape(etape);
            }
            
		}

		public int getViewTypeCount()  
		{  
		     return TYPE_MAX_COUNT;  
		}

		@Override
		public int getCount() {
			return mEtapesInfosList.size();
		}

		@Override
		public Object getItem(int position) {
			return mEtapesInfosList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item ID, so IDs follow the current order rather than
			// the step records.
			return position;
		}
		
		/**
		 * Returns the stored position of the last step rather than the count. On an empty list
		 * get(-1) throws, which is why the add-step action handles a count of 0 separately.
		 */
		public long getPositionLastItem() {
			EtapeInfos item = mEtapesInfosList.get(mEtapesInfosList.size() - 1);
			return item.mPosition;
		}
		
		public void removeItem(int position) {
			mEtapesInfosList.remove(position);
		}

		public void insertItem(EtapeInfos item, int position) {
			mEtapesInfosList.add(position, item);
		}
	
        /**
         * Sums mTotalDuration over all loaded steps; the result goes through the same
         * formatTimeMnSec as each row's own duration.
         */
        public long getTotalDuration() {
        	long totalDuration = 0;
            for (int i = 0; i < mEtapesInfosList.size(); i++) {
            	EtapeInfos etape = mEtapesInfosList.get(i);
            	totalDuration += etape.mTotalDuration; 
            }
		return totalDuration;
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

	    	// A new row view is inflated on every call and convertView is not used.
	    	View vi = inflater.inflate(R.layout.protocole_dialog_etape_layout, null);
	    	
	    	        if(vi==null)
	    	            vi = inflater.inflate(R.layout.protocole_dialog_etape_layout, null);

	            EtapeInfos etape = mEtapesInfosList.get(position);

	            // Picture
	            ImageView image = (ImageView) vi.findViewById(R.id.etapePicture);
	            etape.setImageView(mContext, image);
        		
	            // Etape name
	            TextView text = (TextView) vi.findViewById(R.id.etapeName);
	            // The label shows the stored position, so after reorder the rows read 1, 2, 3 in
	            // display order.
	            text.setText(getString(R.string.protocole_libre_edit_etape) + " " + etape.mPosition);
	            
	            // Time Duration
        		TextView text1 = (TextView) vi.findViewById(R.id.etapeDuration);
	            text1.setText(StringHelper.formatTimeMnSec(etape.mTotalDuration));

	            // The plus button should not be displayed
	            ImageButton button = (ImageButton) vi.findViewById(R.id.addButton);
	            // INVISIBLE hides the button but keeps its space, so the row layout is the same as
	            // where the button is shown.
	            button.setVisibility(View.INVISIBLE);
	            
			return vi;
		}
    	
    }

    /**
     * Reads groups from the folder list and children from the parallel list of protocol lists,
     * both passed in by the fragment and indexed by the same group position.
     */
    public class ExercicesExpandableAdapter extends BaseExpandableListAdapter {
    	
    	private LayoutInflater inflater;
    	private ArrayList<RepertoireProtocoleLibreInfos> parentItems;
    	/**
    	 * Scratch reference overwritten by getChildView, getChild and getPositionFromID each time
    	 * one of them runs; it carries no state between calls.
    	 */
    	private ArrayList<ProtocoleLibreInfos> child;
    	private ArrayList<Object> childtems;
	
    	/**
    	 * Both fields start at -1, which getPositionFromID returns unchanged when no protocol has
    	 * the requested ID.
    	 */
    	public class ItemPos
    	{
    		public int mGroupPos = -1;
    		public int mChildPos = -1;
    	}
	
	
    	/**
    	 * Keeps the lists passed in rather than copies, so the fragment's mParentItems and
    	 * mChildItems are the adapter's data.
    	 */
    	public ExercicesExpandableAdapter(ArrayList<RepertoireProtocoleLibreInfos> parents, ArrayList<Object> childern ) 	{
	        this.parentItems = parents;
	        this.childtems = childern;
	        this.inflater = getActivity().getLayoutInflater();
    	}
    	
    	@Override
    	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

    		// Each entry of childtems is an ArrayList<ProtocoleLibreInfos> stored as Object, so it
    		// is cast back before indexing the child.
    		child = (ArrayList<ProtocoleLibreInfos>) childtems.get(groupPosition);
    		ProtocoleLibreInfos protocole = child.get(childPosition);

    		// A recycled row is reused, so every field is set below on each call, including the
    		// icon in both branches.
    		if (convertView == null) {
    			convertView = inflater.inflate(R.layout.exercicelibre_layout_liste_exercices_item, parent, false);
    	    }
    		
    	    TextView textView = (TextView) convertView.findViewById(R.id.exerciceName);
    		textView.setText(protocole.mStrNom);
		    
		    ImageView image = (ImageView) convertView.findViewById(R.id.pictoTargetType);
		    // Only the handle target type gets the handle icon; any other target type is shown
		    // with the board icon.
		    if (protocole.mTargetType == ProtocoleDataSource.eTargetType.eTargetType_Handle) {
                image.setImageResource(R.drawable.target_type_handle);
		    }
		    else {
                image.setImageResource(R.drawable.target_type_board);
		    }
		    
		    return convertView;
    	}

    	@Override
    	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    	    if (convertView == null) {
    	        // Group rows are inflated with no parent and are reused when the list offers a
    	        // convertView.
    	        convertView = inflater.inflate(R.layout.exercicelibre_layout_liste_exercices_folder, null);
    	    }
    		TextView textView = (TextView) convertView.findViewById(R.id.folderName);
    		textView.setText(parentItems.get(groupPosition).mStrNom);
    		return convertView;
    	}

    	@Override
    	public Object getChild(int groupPosition, int childPosition) {
    		child = (ArrayList<ProtocoleLibreInfos>)childtems.get(groupPosition);
    		return child.get(childPosition);
    	}

    	@Override
    	public long getChildId(int groupPosition, int childPosition) {
    		return 33;
    	}

    	@Override
    	public int getChildrenCount(int groupPosition) {
    		// The count comes from the folder's own list, so an empty folder still shows as a
    		// group with no children.
    		return ((ArrayList<ProtocoleLibreInfos>)childtems.get(groupPosition)).size();
    	}

    	@Override
    	public Object getGroup(int groupPosition) {
    		return parentItems.get(groupPosition);
    	}

    	@Override
    	public int getGroupCount() {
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
    	public long getGroupId(int groupPosition) {
    		return 0;
    	}

    	@Override
    	public boolean hasStableIds() {
    		return false;
    	}

    	/**
    	 * Returning true keeps every protocol row enabled, so its click reaches the
    	 * OnChildClickListener and can select it.
    	 */
    	@Override
    	public boolean isChildSelectable(int groupPosition, int childPosition) {
    		return true;
    	}
    	
    	/**
    	 * Scans folders in order and returns the first match, which is the first position in list
    	 * order. Example: ID 7 as the second protocol of the third folder gives group 2 and child
    	 * 1.
    	 */
    	public ItemPos getPositionFromID(long itemID) {
    		ItemPos itemPos = new ItemPos();
    		for (int i = 0; i < parentItems.size(); i++) {
    			child = (ArrayList<ProtocoleLibreInfos>)childtems.get(i);
        		for (int j = 0; j < child.size(); j++) {
        			ProtocoleLibreInfos protocole = child.get(j);
        			if (protocole.mID == itemID) {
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
     * Reads whichever step adapter is current, so callers replace the adapter first; the text
     * shows the sum formatted by formatTimeMnSec.
     */
    protected void updateDuration(){
        long totalDuration = mEtapesListAdapter.getTotalDuration();
        mTotalDurationText.setText(StringHelper.formatTimeMnSec(totalDuration));
    }
    
    @Override 
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated before the superclass call, so this fragment's items are added to
        // the menu passed in.
        inflater.inflate(R.menu.exercicelibre, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = false;
        switch (item.getItemId()) {

	        // The name field starts with a default string; the list is rebuilt only when
	        // saveRepertoire reports success, so a failed save leaves it unchanged.
	        case R.id.action_new_repertoire: {
				
        		final EditText input = new EditText(getActivity());
        		input.setImeOptions(6);
        		input.setSingleLine();
        		input.setText(getString(R.string.patient_nouveau_programme_nom));
        		
                new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.protocole_libre_folder_new))
                .setView(input)
                .setPositiveButton(getString(R.string.commun_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	RepertoireProtocoleLibreInfos rep = new RepertoireProtocoleLibreInfos();
            			rep.mStrNom = input.getText().toString();
            			if (mRepertoireDataSrc.saveRepertoire(rep) == true) {
            				refreshList();
            			}
                    }
                }).setNegativeButton(getString(R.string.commun_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
	            
	            result = true;
	            break;
	        }
	        
	        // ID 0 opens the dialog for a new protocol; on success
	        // onFinishProtocoleLibreEditDlgSuccess receives the saved ID and selects it.
	        case R.id.action_new_protocole_libre: {
	
				// Show the dialog to edit the protocole
				FragmentManager fm = getFragmentManager();
				ProtocoleLibreEditDlg editDlg = new ProtocoleLibreEditDlg();
				Bundle bundle = new Bundle();
				bundle.putLong("ProtocoleID", 0);
				editDlg.setArguments(bundle);
				editDlg.setTargetFragment(this, 0);
				editDlg.show(fm, "edit_dlg");
	            
	            result = true;
	            break;
	        }
	        
	        case R.id.action_add_etape: {

	        	// Adding a step needs a selected protocol; with none selected the item is still
	        	// reported as handled but nothing happens.
	        	if (mIDCurrentExerciceLibre != 0) {

		        	// The limit counts the steps loaded in the adapter; with 10 already present
		        	// only a toast is shown and no screen is requested.
		        	if (mEtapesListAdapter.getCount() >= 10) {	// Max 10 steps
		        		Toast.makeText(getActivity(), Huber360Application.getContext().getString(R.string.protocole_libre_etape_max), Toast.LENGTH_SHORT).show();
		        		result = true;
		        		break;
		        	}
		            long position;
		        	// The new step goes after the last stored position: with positions 1 to 4 it
		        	// gets 5, and in an empty protocol it gets 1.
		        	if (mEtapesListAdapter.getCount() == 0)
		        		position = 1;
		        	else
		        		position = mEtapesListAdapter.getPositionLastItem() + 1;

		        	// The singleton carries the add-step mode, the protocol and the target
		        	// position to whatever handles EventAppRequestAfficherHommeFemme, so it is
		        	// filled before the post.
		        	ProtocoleTypeSelMgr protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
		        	
		        	protocoleTypeMgr.mType = ProtocoleTypeSelMgr.ProtocoleTypeSel.ProtocoleTypeSel_AjoutEtape;
		    		protocoleTypeMgr.mIDExerciceLibre = mIDCurrentExerciceLibre;
		    		protocoleTypeMgr.mPosition = position;

                    EventAppRequestAfficherHommeFemme requestAfficherHommeFemme = new EventAppRequestAfficherHommeFemme();
		        	EventBus.getDefault().post(requestAfficherHommeFemme);
	        	}
	            result = true;
	            break;
	        }
	        
	        // The refresh after duplicating makes the copy appear in its folder; the selection
	        // stays on the source protocol, whose ID is unchanged.
	        case R.id.action_duplicate_protocole_libre: {
	
				gererDuplicateProtocoleLibre();
				refreshList();
	            result = true;
	            break;
	        }
	        
	        case R.id.action_load_protocole_libre: {
				
			    // The chooser opens in the folder from getPdfDir; as a regular expression, .*lpg
			    // matches any file name ending in lpg.
			    FileChooserDialog fileDialog = new FileChooserDialog(getActivity());
			    fileDialog.loadFolder(FileDataBaseMgr.getInstance().getPdfDir());
			    fileDialog.setFilter(".*lpg");
			    fileDialog.addListener(new FileChooserDialog.OnFileSelectedListener() {
			        public void onFileSelected(Dialog source, File file) {
			            source.hide();
			            ProtocoleLibreImportMgr protocoleLibreImportMgr = new ProtocoleLibreImportMgr(getActivity());
			            // Only the file path is handed to the importer; this callback itself does
			            // not refresh the list.
			            protocoleLibreImportMgr.importFile(file.getPath());
			        }
			        // Selecting a folder by name only closes the chooser without importing
			        // anything.
			        public void onFileSelected(Dialog source, File folder, String name) {
			            source.hide();
			        }
			    });
			    fileDialog.show();
	            
	            result = true;
	            break;
	        }
	        
	        case R.id.action_save_protocole_libre: {
	
				// Exports the selected protocol, or shows a warning toast when none is selected.
				gererSaveProtocoleLibre();
	            result = true;
	            break;
	        }
	        
	        default:
	            // Items this fragment does not handle go to the superclass, whose return value is
	            // passed on.
	            result = super.onOptionsItemSelected(item);
        }
        return result;
     }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    	MenuInflater inflater = getActivity().getMenuInflater();
    	// The view is compared by identity with the two registered lists, so each list gets its
    	// own menu.
    	if (v == mListExercicesView) {
	        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
	
	        // A long press on a protocol row gives the protocol menu, and one on a folder row
	        // gives the folder menu.
	        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
	        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
	        	inflater.inflate(R.menu.contextuel_protocoles_libres, menu);
	        }
	        else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
	        	inflater.inflate(R.menu.contextuel_repertoires_protocoles_libres, menu);
	        }
    	}
    	else if (v == mListEtapesView) {
    		inflater.inflate(R.menu.contextuel_etapes, menu);
    	}
    }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
        boolean result = false;
       
        switch (item.getItemId()) {

	    	case R.id.action_duplicate_etape: {
	    		
	            // Step context items come from the plain list, so the menu info is an
	            // AdapterContextMenuInfo whose position indexes the step adapter.
	            int nPos = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
	
	        	if (mEtapesListAdapter.getCount() >= 10) {
	        		Toast.makeText(getActivity(), Huber360Application.getContext().getString(R.string.protocole_libre_etape_max), Toast.LENGTH_SHORT).show();
	        		result = true;
	        		break;
	        	}
	            
            	// The selected step object itself is changed: its ID is cleared and its position
            	// set past the last step before saving, and the code then reads etape.mID as the
            	// copy's ID.
            	EtapeInfos etape = (EtapeInfos) mEtapesListAdapter.getItem(nPos);
            	// The source ID is kept before mID is cleared because the picture path of the
            	// original step is built from it.
            	long IDSrc = etape.mID;
            	etape.mID = 0;
            	etape.mPosition = mEtapesListAdapter.getPositionLastItem() + 1;
            	if (mEtapeDataSrc.saveEtape(etape) == true) {
            		// Copy step image
            		gererCopyEtapePicture(IDSrc, etape.mID);
            	}
            	
        		// The adapter is reloaded from the database because the in-memory item was changed
        		// in place; the new list holds both the original step and its copy.
        		mEtapesListAdapter = new EtapesListAdapter(getActivity(), mEtapeDataSrc.getAllEtapesExerciceLibre(mIDCurrentExerciceLibre));
    		    mListEtapesView.setAdapter(mEtapesListAdapter);
    		    mListEtapesView.setRemoveListener(mEtapesListAdapter);

	            updateDuration();
	            result = true;
	            break;
	        }
        	
	    	case R.id.action_protocole_edit: {
	            
	            // Protocol context items come from the expandable list, so the packed position
	            // gives the folder and protocol of the long-pressed row.
	            ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
	            int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
	            int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
	            final ProtocoleLibreInfos protocole = (ProtocoleLibreInfos)mExercicesExpandableAdapter.getChild(groupPosition, childPosition);
				
				// Show the dialog to edit the protocole
				FragmentManager fm = getFragmentManager();
				ProtocoleLibreEditDlg editDlg = new ProtocoleLibreEditDlg();
				Bundle bundle = new Bundle();
				bundle.putLong("ProtocoleID", protocole.mID);
				editDlg.setArguments(bundle);
				editDlg.setTargetFragment(this, 0);
				editDlg.show(fm, "edit_dlg");
	            
	            result = true;
	            break;
	        }
	        
	    	// The protocol is read from the adapter before the dialog opens, so the confirmation
	    	// still deletes that record even if the list changes meanwhile.
	    	case R.id.action_protocole_delete: { 
	            ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
	            int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
	            int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
	            final ProtocoleLibreInfos protocole = (ProtocoleLibreInfos)mExercicesExpandableAdapter.getChild(groupPosition, childPosition);
	
				String strMsg = String.format(getString(R.string.protocole_libre_delete_msg), protocole.mStrNom );
	            new AlertDialog.Builder(getActivity())
	            .setTitle(getString(R.string.protocole_libre_delete))
	            .setMessage(strMsg)
	            .setPositiveButton(getString(R.string.commun_ok), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	            		mProtocoleLibreDataSrc.deleteProtocoleLibre(protocole.mID);
	            		
					    // refreshList runs while the old ID is still set; afterwards the fields
					    // are cleared and the steps reloaded for ID 0, so the selection is dropped
					    // whichever protocol was selected.
					    refreshList();
					    mCurrentGroupPosition = -1;
						mCurrentChildPosition = -1;
						mIDCurrentExerciceLibre = 0;
		        		mEtapesListAdapter = new EtapesListAdapter(getActivity(), mEtapeDataSrc.getAllEtapesExerciceLibre(0));
		        		mListEtapesView.setAdapter(mEtapesListAdapter);

	                }
	            }).setNegativeButton(getString(R.string.commun_cancel), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                }
	            }).show();
	            
	            result = true;
	            break;
	        }

	    	// The folder object from the adapter's list is renamed in place before it is saved;
	    	// the list is rebuilt only when the save succeeds.
	    	case R.id.action_repertoire_edit: {
	    		final EditText input = new EditText(getActivity());
	    		input.setImeOptions(6);
	    		input.setSingleLine();
	    		
	            ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
	            int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
	    		final RepertoireProtocoleLibreInfos rep = (RepertoireProtocoleLibreInfos)mExercicesExpandableAdapter.getGroup(groupPosition);
	    		input.setText(rep.mStrNom);
	    		
                new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.protocole_libre_folder_edit))
                .setView(input)
                .setPositiveButton(getString(R.string.commun_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
						
            			rep.mStrNom = input.getText().toString();
            			if (mRepertoireDataSrc.saveRepertoire(rep) == true) {
            				refreshList();
            			}
                    }
                }).setNegativeButton(getString(R.string.commun_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
                
	            
	            result = true;
	            break;
	        }

	    	// The list is rebuilt only when deleteRepertoire reports success; refreshList then
	    	// clears the selection if the selected protocol is no longer found.
	    	case R.id.action_repertoire_delete: {
	            ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
	            int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
	    		final RepertoireProtocoleLibreInfos rep = (RepertoireProtocoleLibreInfos)mExercicesExpandableAdapter.getGroup(groupPosition);
                        
                new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.protocole_libre_folder_delete))
                .setMessage(getString(R.string.protocole_libre_folder_delete_warning))
                .setPositiveButton(getString(R.string.commun_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

            			if (mRepertoireDataSrc.deleteRepertoire(rep.mID) == true) {
            				
            				refreshList();

            			}
                    }
                }).setNegativeButton(getString(R.string.commun_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
                
	            
	            result = true;
	            break;
	        }
	        
	        default:
	            result = super.onContextItemSelected(item);
		}
        return result;
	}
	
	/**
	 * The protocol is saved again with ID 0, and its steps are then copied one by one onto
	 * protocole.mID as read after that save, each with its picture.
	 */
	private void gererDuplicateProtocoleLibre() {
	    
	    // Duplicate the protocole and its steps
		if (mIDCurrentExerciceLibre != 0) {

			long IDProtocoleLibre = mIDCurrentExerciceLibre;

			ProtocoleLibreInfos protocole = mProtocoleLibreDataSrc.getProtocole(IDProtocoleLibre);
			protocole.mID = 0;
			mProtocoleLibreDataSrc.saveProtocoleLibre(protocole);
	
			ArrayList<EtapeInfos> list = mEtapeDataSrc.getAllEtapesExerciceLibre(IDProtocoleLibre);
	        for (int i = 0; i < list.size(); i++) {
	        	EtapeInfos etape = list.get(i);
            	// The step's original ID is kept because its picture file is named from it, and
            	// mID is overwritten on the next line.
            	long EtapeIDInitial = etape.mID;
	        	etape.mID = 0;
	        	etape.mIDProtocoleLibre = protocole.mID;
            	if (mEtapeDataSrc.saveEtape(etape) == true) {
            		// Copy step image
            		gererCopyEtapePicture(EtapeIDInitial, etape.mID);
            	}
	        }
		}
	}

	/**
	 * Copies the picture file named after the source step to the path named after the destination
	 * step; a step without a picture is skipped.
	 */
	private void gererCopyEtapePicture(long IDSrc,
			                           long IDDest) {
    
    	// Copy the step picture, if any
    	String strtrPhotoPath = FileDataBaseMgr.getInstance().formatEtapeImagePath(IDSrc); 
		File file             = new File(strtrPhotoPath);
	    if (file.exists()) {
	    	
			String strtrPhotoPathDest = FileDataBaseMgr.getInstance().formatEtapeImagePath(IDDest);
			
			try {
			    FileDataBaseMgr.getInstance().copyFile(getActivity(), strtrPhotoPath, strtrPhotoPathDest);
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	}

	/**
	 * Exports the selected protocol through ProtocoleLibreExportMgr; with no selection a long
	 * toast asks the user to select one first.
	 */
	private void gererSaveProtocoleLibre() {
	    
		if (mIDCurrentExerciceLibre != 0) {

			ProtocoleLibreExportMgr exportMgr = new ProtocoleLibreExportMgr(getActivity());
			exportMgr.export(mIDCurrentExerciceLibre);
		}
		else {
		     Toast.makeText(getActivity(), getString(R.string.protocole_libre_please_select_warning), Toast.LENGTH_LONG).show();
		}
	}


}
