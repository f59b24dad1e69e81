/*
 * Shows the machine list in a single-choice grid and keeps the checked cell in step with the
 * current machine shared over the EventBus. Creating the view posts an initial connection request.
 * A later EventAppUpdateMachineInitial event with the stored list builds the adapter and, once the
 * grid exists, asks for the current machine. Taps and incoming current-machine events both set
 * mCurrentMachine, and each machine update re-checks it. The fragment stays registered from
 * onCreate to onDestroy.
 */
package com.qualerel.huber360.remote;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppRequest;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.communication.EventAppUpdateCurrentMachine;
import com.qualerel.huber360.communication.EventAppUpdateMachineInitial;
import com.qualerel.huber360.srv.MachineItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SelectionMachineFragment extends Fragment {
	private MachineItem		mCurrentMachine;
	MachineAdapter	    	mMachineAdapter;
	
	GridView mGridView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}	
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Captured so the anonymous listener can name this fragment as the event sender; the
        // sender check in the current-machine handler relies on it to skip this fragment's own
        // posts.
        final Fragment fragment = this;
        
		View view = inflater.inflate(R.layout.remote_fragment_selection_machine, container, false);
		mGridView = (GridView) view.findViewById(R.id.gridView1);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  @Override
			  public void onItemClick(AdapterView<?> parent, View view, int i,long l) {
			   
				  mCurrentMachine = (MachineItem)mGridView.getItemAtPosition(i);
				  EventBus.getDefault().post(new EventAppUpdateCurrentMachine(fragment, mCurrentMachine));
			  } 
		 });

		// Single choice mode makes each setItemChecked call uncheck the previous cell, so only one
		// machine shows as checked.
		mGridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Demande de mise à jour des machines
		EventBus.getDefault().post(new EventAppRequest(EventAppRequest.EventAppRequestType.EventAppRequestType_Cnx_Initial));

		return view;
	}

	@Override
    public void onDestroy() {
		  EventBus.getDefault().unregister(this);
		  super.onDestroy();
	}	

	/**
	 * Runs on the main thread, which the grid calls need. The grid is redrawn from the adapter's
	 * list, then the current machine is looked up again and re-checked only if it is still present
	 * (position not -1).
	 */
	public void onEventMainThread(EventAppUpdate evt) {
			switch(evt.mEvtType) {
				case EventAppUpdateType_Machine:
					mMachineAdapter.notifyDataSetChanged();
					int nCurrentMachinePos = mMachineAdapter.getItemPositionByObject(mCurrentMachine);
					if (nCurrentMachinePos != -1) {
						mGridView.setItemChecked(nCurrentMachinePos, true);
					}
				break;
			}
    }

	// lecture de la liste des machines initialement stockée en bdd
	public void onEvent(EventAppUpdateMachineInitial evt){
		// Declared as plain onEvent, so the bus calls it on the posting thread. The adapter holds
		// the event's list itself, and the current-machine request is only sent when the grid
		// already exists.
		mMachineAdapter = new MachineAdapter(getActivity(), evt.mMachineList);
		
		if (mGridView != null) {
			mGridView.setAdapter(mMachineAdapter);
			
			// Demande de récup de la machine à sélectionner
			EventBus.getDefault().post(new EventAppRequest(EventAppRequest.EventAppRequestType.EventAppRequestType_CurrentMachine));
		}
	}

	public void onEventMainThread(final EventAppUpdateCurrentMachine evt) {
		// Skips events this fragment posted, since the tap handler already set the state; other
		// senders check the matching cell and become the current machine.
		if ( (evt.mMachineItem != null) && (evt.mSender != this)) {
			mGridView.setItemChecked(mMachineAdapter.getItemPositionByObject(evt.mMachineItem), true);			
			mCurrentMachine = evt.mMachineItem;
		}
	}
	    
	private class MachineAdapter extends BaseAdapter {
	    Context context;
	    private LayoutInflater inflater=null;
	    
	    ArrayList<MachineItem> mMachineList;
	    
	    public MachineAdapter(Context context, ArrayList<MachineItem> MachineList) {
	        this.context = context;
	        this.mMachineList = MachineList;
	            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	    
	    @Override
	    public int getCount() {
	        return mMachineList.size();
	    }
	    
	    @Override
	    public Object getItem(int position) {
	        return mMachineList.get(position);
	    }
	    
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    /**
	     * Linear scan using ==, returning the first index or -1; e.g. with list [A, B], B gives 1,
	     * while a different object with the same content as B gives -1.
	     */
	    public int getItemPositionByObject(Object object) {
	    	for (int nIdx = 0; nIdx < mMachineList.size(); nIdx++) {
	    		if (mMachineList.get(nIdx) == object) {
	    			return nIdx;
	    		}
	    	}
	    	return -1;
	    }
	    
	    public void remove(int position){
	    	mMachineList.remove(position);
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View vi = convertView;
	        // Recycled cells are reused as they are, so both text fields must be set on every
	        // call.
	        if(convertView == null) {
	        	vi = inflater.inflate(R.layout.remote_layout_selection_machine, null);
	        }
	        
	        TextView tv = (TextView) vi.findViewById(R.id.item_text);
	        tv.setText(mMachineList.get(position).mStrMachineName);
	        
	        tv = (TextView) vi.findViewById(R.id.textMachineAddress);
	        tv.setText(mMachineList.get(position).mStrMachineAddress);
	        
	        // On simule la sélection car, il y a un problème de binding pour le GridView (on se rebinde en permanence)
	        // et les views de la liste retournent toujours le setSelected(false)
	        setSelected(vi, true);
					
	        return vi;
	    }
	
		/**
		 * Posting defers the change to the UI thread until the current getView and layout work
		 * finish; as called from getView, every bound cell ends up selected.
		 */
		private void setSelected(final View view, final boolean selected) {
			view.post(new Runnable() {
				@Override
				public void run() {
					view.setSelected(selected);
				}
			});
		}
	    
	}
}
