/*
 * Drives the screen where the user picks custom protocols offered by the machine and saves the
 * chosen ones. Initialisation asks for the protocol list over the local event bus and shows a
 * waiting view. When the list arrives through ProcessEvtMachineUpdate, an adapter is built and the
 * inner container switches to a checkbox list. The download button parses the XML frame of each
 * checked protocol, then posts requests to return to the login screen and to announce updated
 * protocols. The sub-state redraws depend on Draw having set mContext, mContainerView and both
 * buttons.
 */
package com.qualerel.huber360.srv;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventMachineComRequest;
import com.qualerel.huber360.communication.EventMachineComRequestDisplayScreen;
import com.qualerel.huber360.communication.EventMachineComUpdate;
import com.qualerel.huber360.communication.EventMachineComUpdateListDownloadCustomProtocol;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineState;
import com.qualerel.huber360.db.DownloadCustomProtocolInfos;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DownloadProtocolMachineState extends MachineStdState{
	private EventBus mLocalBus;
	private MachineItem mMachineItem;
	
	private ImageButton mButtonBack;
	private ViewGroup mContainerView;
	private Context mContext;
	private ImageButton mButtonDownload;
	
	public ArrayList<DownloadCustomProtocolInfos> mListProtocol;
	CustomProtocolAdapter mCustomProtocolAdapter;
	
	public DownloadProtocolMachineState(MachineItem machineItem)
	{
		mMachineItem = machineItem;
		mLocalBus = mMachineItem.mLocalBus;
		// Registering here means this instance receives bus events from construction onward,
		// before initialisation or Draw run.
		mLocalBus.register(this);
	}
	
	public void onEvent(final EventMachineComUpdate evt) {
	}
	
	@Override
	public void initialisation() {
		// The request is posted first and the waiting sub-state only stored, not drawn; it is
		// drawn later when Draw reaches its mCurrentImportState.Draw call.
		mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_SendGetCustomProtocols));
		mCurrentImportState = new WaitingDataDownloadState();
	}
	
	@Override
	public void ProcessEvtMachineUpdate(EventMachineComUpdate evt)
	{
		switch(evt.mEvtType)
		{
			case EventMachineComUpdateType_ListDownloadCustomProtocol:
				// Update list protocol
				EventMachineComUpdateListDownloadCustomProtocol cpyEvt = (EventMachineComUpdateListDownloadCustomProtocol) evt;
				// The list object is shared with the adapter, so checkbox changes in rows write
				// straight into the same elements the download button later reads.
				mListProtocol = cpyEvt.mListProtocol;
				mCustomProtocolAdapter = new CustomProtocolAdapter(mContext, mListProtocol);
				// Switching state redraws at once, replacing the waiting view with the list in
				// mContainerView.
				changeDownloadState(new ListDownloadState());
				break;
				
			case EventMachineComUpdateType_MachineState:
				EventMachineComUpdateMachineState stateEvt = (EventMachineComUpdateMachineState) evt; 
				switch (stateEvt.mState)
				{
					// Wait screen login
					case IHMStateType_Login_WaitDisplayScreen:
						// When the machine reports it is waiting on the login display, this screen
						// hands control to the login state.
						mMachineItem.ChangeState(mMachineItem.mLoginState);
						break;
					default:
						break;
				}
				break;

			default:
				break;
		}
	}
	
	@Override
	public MachineStateType GetStatusType()
	{
		return MachineStateType.MachineStateType_DownloadProtocol;
	}
	
	@Override
	public boolean isSameState(MachineStdState stateToCompare) {
		// Any instance of this class counts as the same state, whatever its list or sub-state.
		return (stateToCompare instanceof DownloadProtocolMachineState); 
	}
	
	@Override
	public void Draw(Context context, ViewGroup container,
			Fragment parentFragment) {
		mContext = context;
		// Inflated without attaching; it is added at index 0 once the buttons and sub-state are
		// set up.
		ViewGroup newView = (ViewGroup)LayoutInflater.from(context).
			inflate(R.layout.remote_fragment_download_protocol, container, false);
		
		mButtonBack = (ImageButton)newView.findViewById(R.id.buttonBack);
		
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back only asks the machine to show the login screen; the state change itself
				// comes from the later machine-state update.
				mLocalBus.post(new EventMachineComRequestDisplayScreen(EventMachineComRequestDisplayScreen.eMachineScreen.eMachineScreen_Login));
			}
		});
		
		mButtonDownload = (ImageButton)newView.findViewById(R.id.buttonDownload);
		mButtonDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The save sub-state is drawn before parsing, hiding both buttons so neither can
				// be pressed again during the save.
				changeDownloadState(new SaveDownloadState());
				
				// Save list
				DownloadProtocolParser parser = new DownloadProtocolParser();
				// Only checked entries are parsed: with three protocols where the first and third
				// are checked, parseTrameXML runs twice.
				for(int i=0; i<mListProtocol.size(); ++i)
				{
					DownloadCustomProtocolInfos protocol = mListProtocol.get(i);
					if(protocol.mbSelected)
					{
						parser.parseTrameXML(protocol.mStrXMLTrame);
					}
				}
				
				// Close page and update list
				mLocalBus.post(new EventMachineComRequestDisplayScreen(EventMachineComRequestDisplayScreen.eMachineScreen.eMachineScreen_Login));
				// This update is posted after the screen request, telling other listeners that the
				// custom protocol set changed.
				mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_UpdateCustomProtocol));
			}
		});
		
		mContainerView = (ViewGroup)newView.findViewById(R.id.container);
		
		// Whichever sub-state is current is drawn into the freshly inflated container, so a list
		// that arrived earlier is shown again on redraw.
		mCurrentImportState.Draw(mContext, mContainerView);
		
		container.addView(newView,0);
	}
	
	// State machine to display good screen
	private interface DownloadState
	{
		public void Draw(Context context, ViewGroup container);
	}
	DownloadState mCurrentImportState;
	
	/**
	 * Storing and drawing together keeps the visible view in step with mCurrentImportState.
	 */
	private void changeDownloadState(DownloadState newState)
	{
		mCurrentImportState = newState;
		mCurrentImportState.Draw(mContext, mContainerView);
	}
	
	private class ListDownloadState implements DownloadState
	{
		@Override
		public void Draw(Context context, ViewGroup container) 
		{
			ViewGroup newView = (ViewGroup)LayoutInflater.from(context).
					inflate(R.layout.remote_layout_download_protocol_list, container, false);
			
			// With an empty list the download button keeps the GONE visibility set by the waiting
			// state, and the list's empty view is shown instead.
			if(mListProtocol.size() != 0)
			{
				mButtonDownload.setVisibility(View.VISIBLE);
			}
			
			ListView listViewProtocol = (ListView)newView.findViewById(R.id.listeProtocol);
			listViewProtocol.setEmptyView(newView.findViewById(R.id.emptyList));
			listViewProtocol.setAdapter(mCustomProtocolAdapter);
			
			// Clearing first keeps exactly one sub-state view inside the container.
			container.removeAllViews();
			container.addView(newView,0);
		}
	}
	
	private class WaitingDataDownloadState implements DownloadState
	{
		@Override
		public void Draw(Context context, ViewGroup container) 
		{
			ViewGroup newView = (ViewGroup)LayoutInflater.from(context).
					inflate(R.layout.remote_layout_download_protocol_waiting_data, container, false);
			
			mButtonDownload.setVisibility(View.GONE);
			
			container.removeAllViews();
			container.addView(newView,0);
		}
	}
	
	private class SaveDownloadState implements DownloadState
	{
		@Override
		public void Draw(Context context, ViewGroup container) 
		{
			ViewGroup newView = (ViewGroup)LayoutInflater.from(context).
					inflate(R.layout.remote_layout_download_protocol_save, container, false);
			
			// Unlike the other sub-states, saving also hides the back button.
			mButtonBack.setVisibility(View.GONE);
			mButtonDownload.setVisibility(View.GONE);
			
			container.removeAllViews();
			container.addView(newView,0);
		}
	}
	
	/**
	 * Backs the protocol list view; each row shows a name and a checkbox bound to that protocol's
	 * mbSelected flag.
	 */
	class CustomProtocolAdapter extends BaseAdapter {
	    
		// Liste des protocoles downloadables
		public ArrayList<DownloadCustomProtocolInfos> mProtocolList;
		Context context;
	    private LayoutInflater inflater=null;
	    
	    public CustomProtocolAdapter(Context context, ArrayList<DownloadCustomProtocolInfos> protocolList) {
	         this.context=context;
	         mProtocolList = protocolList;
	         inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	    
	    @Override
	    public int getCount() {
	        return mProtocolList.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return mProtocolList.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        // The position doubles as the row id, so ids follow list order rather than protocol
	        // identity.
	        return position;
	    }
	    
	    public void removeItem(int position) {
	        mProtocolList.remove(position);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        final DownloadCustomProtocolInfos protocol = (DownloadCustomProtocolInfos)getItem(position);
	        
	        // A new row is inflated on every call without reusing convertView, so each checkbox
	        // listener is bound only to its own protocol.
	        View vi = inflater.inflate(R.layout.remote_layout_download_protocol_liste_item, null);
	        CheckBox check = (CheckBox)vi.findViewById(R.id.checkbox);
	        check.setChecked(protocol.mbSelected);
	        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					// The checked state is stored on the protocol object itself, which is what the
					// download loop tests.
					protocol.mbSelected = arg1;
				}
			});
	        TextView text = (TextView)vi.findViewById(R.id.exerciceName);
	        text.setText(protocol.mStrName);
	        
	        return vi;
	    }

	}
	
}
