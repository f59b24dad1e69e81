/*
 * Settings screen for the device hotspot: it turns the hotspot on or off, renames its SSID and
 * sets whether it starts automatically, reading and writing fields of the HotspotMgr instance.
 * Views are filled from the manager in onCreateView. A start or stop request disables the switch
 * until an EventAppUpdate hotspot status event, received over EventBus, re-syncs the switch and
 * the edit button. The fragment registers on the bus in onCreate and unregisters in onDestroy,
 * where the manager's data is also saved. SSID edits go through a dialog that limits which
 * characters can be typed and makes sure the saved name starts with the "lpg" prefix.
 */
package com.qualerel.huber360.settings;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.hotspot.HotspotMgr;

import de.greenrobot.event.EventBus;

public class HotspotSettingsFragment extends Fragment
{
	/**
	 * Prefix a saved SSID must begin with; the check in the dialog compares the first three
	 * characters case-insensitively.
	 */
	private static final String STR_PREFIX_SSID = "lpg";
    private Switch    	mSwitchHotspot;
    private TextView  	mTextViewSSID;
    private ImageButton mEditBtn;
    
    private HotspotMgr  mHotspotMgr;
    private CheckBox    mChkAutoStart;
 	
    /*---------------------------------------------------------------------------------------
	 *-------------------------------------- Life cycle -------------------------------------
	 *---------------------------------------------------------------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState)   
    {
        super.onCreate(savedInstanceState);
        // register to Bus Messages (registering must be in pair with unregistering)
    	EventBus.getDefault().register(this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// Every later read and write in this fragment goes through this manager instance.
    	mHotspotMgr = HotspotMgr.getInstance(getActivity());
        View rootView = inflater.inflate(R.layout.settings_fragment_hotspot, container, false);
        
    	// Hotspot on/off switch
        mSwitchHotspot = (Switch)rootView.findViewById(R.id.switchHotspot);
        mSwitchHotspot.setChecked(mHotspotMgr.isOnline());
        
        // Change listener
        mSwitchHotspot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    	{    	     
    		@Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
    	    {
    	    	// Showing the hotspot's own state, on a status event or on resume, asks for nothing.
    	    	if (isChecked == mHotspotMgr.isOnline())
    	    		return;
    	    	// The switch stays disabled after a request until onEvent gets a hotspot status
    	    	// event, so no second request can be made while one is pending.
    	    	if (isChecked) 
                {
    	    		mHotspotMgr.startHotSpot();
                	mSwitchHotspot.setEnabled(false);
                } 
    	    	else 
                {
                	mHotspotMgr.stopHotSpot();
                	mSwitchHotspot.setEnabled(false);
                }            
    	    }
    	});
        
        // Hotspot
        mTextViewSSID = (TextView)rootView.findViewById(R.id.textViewSSID);
        mTextViewSSID.setText(mHotspotMgr.mStrSSID);
        mEditBtn = (ImageButton)rootView.findViewById(R.id.btnEditSSID);
        // The edit button is hidden while the hotspot is online, so the SSID can only be changed
        // while it is off; onEvent applies the same rule on each status change.
        mEditBtn.setVisibility((mHotspotMgr.isOnline()) ? View.GONE : View.VISIBLE);
        mEditBtn.setOnClickListener(new View.OnClickListener()   
		{
			@Override
			public void onClick(View v)   
			{
				showEditDlg();
			} 
		});
        
        // Autostart
        mChkAutoStart = (CheckBox)rootView.findViewById(R.id.chkAutoStart);
        mChkAutoStart.setChecked(mHotspotMgr.mbAutoStart);
        mChkAutoStart.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)   
			{
				// The checkbox state is copied to the manager and saved at once instead of waiting
				// for onDestroy.
				mHotspotMgr.mbAutoStart = ((CheckBox) v).isChecked();
				mHotspotMgr.saveDatas();
			}
		});
            
      return rootView;  
    }
    
    @Override
    public void onResume()   
    {
       // Re-enables and re-syncs the switch on every resume; because isChecked then equals
       // isOnline, the listener's guard makes this setChecked start or stop nothing.
       mSwitchHotspot.setEnabled(true);
       mSwitchHotspot.setChecked(mHotspotMgr.isOnline());
       super.onResume();
    }
    
    @Override
    public void onDestroy()    
    {
    	// saveDatas here also persists any SSID or autostart value still held only in the manager.
    	EventBus.getDefault().unregister(this);
    	mHotspotMgr.saveDatas();
        super.onDestroy();
    }
    
    /*---------------------------------------------------------------------------------------
	 *-------------------------------------- Bus messages -----------------------------------
	 *---------------------------------------------------------------------------------------*/
    public void onEvent(EventAppUpdate evt)  
    {
    	// Only hotspot status events are acted on; every other event type is ignored.
    	switch (evt.mEvtType)
    	{
    		case EventAppUpdateType_HotSpotStatus:
    	    	 // Ends the disabled state set by the switch listener and reflects whatever state
    	    	 // the hotspot reached.
    	    	 mSwitchHotspot.setEnabled(true);
    	         mSwitchHotspot.setChecked(mHotspotMgr.isOnline());
    	         mEditBtn.setVisibility((mHotspotMgr.isOnline()) ? View.GONE : View.VISIBLE);
    	         break;
    	    default:
    	    	 break;   	
    	 }
    }
    
    /*---------------------------------------------------------------------------------------
	 *--------------------------------------- Dialog ----------------------------------------
	 *---------------------------------------------------------------------------------------*/
    public class HotspotNameFilter implements InputFilter 
    {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
		{
			// Checks each inserted character; if any one is not an ASCII letter, digit or '-',
			// returning "" drops the whole insertion, so pasting "ab_c" inserts nothing.
			for (int i = start; i < end; i++) 
			{
			    int unicodeValue = (int) source.charAt(i);
			
		        if ( !(unicodeValue >= 48 && unicodeValue <= 57) &&   // 0-9
	        		 !(unicodeValue >= 65 && unicodeValue <= 90) &&   // A-Z
	        		 !(unicodeValue >= 97 && unicodeValue <= 122) &&  // a-z
	        		 source.charAt(i) != '-' )
	             return "";
			}
			// null tells the EditText to keep the inserted text unchanged.
			return null;
		}		
    }
    
    private void showEditDlg()
	{	
		final EditText input = new EditText(getActivity());
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);  
		input.setSingleLine();
		input.setInputType(524432); // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | TYPE_TEXT_FLAG_NO_SUGGESTIONS
		input.setFilters(new InputFilter[]{ new HotspotNameFilter() }); 
		// Prefilled with the current SSID so the user edits it rather than retyping it.
		input.setText(mHotspotMgr.mStrSSID);
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(getActivity().getString(R.string.settings_hotspot)); 
		alert.setView(input);

	  alert.setPositiveButton(getActivity().getString(R.string.commun_ok), new DialogInterface.OnClickListener() 
	  {
		@Override
		public void onClick(final DialogInterface dialog, final int whichButton) 
		{
			String strPrefix;
			// The typed name is kept if its first three characters match "lpg" in any case:
			// "LPG-x" is kept, "abc" becomes "lpg-abc", and "lpgfoo" stays as it is with no dash
			// added.
			mHotspotMgr.mStrSSID = input.getText().toString();
			try
			  {
			    strPrefix = mHotspotMgr.mStrSSID.substring(0, 3);
			    if (strPrefix.toLowerCase().compareTo(STR_PREFIX_SSID) != 0)
			    {
			    	mHotspotMgr.mStrSSID = STR_PREFIX_SSID+"-"+mHotspotMgr.mStrSSID;
			    }
			  }
			  catch (IndexOutOfBoundsException e) 
			  {
			      // substring(0, 3) throws for names shorter than three characters, including an
			      // empty one, so "ab" is replaced by this default name.
			      mHotspotMgr.mStrSSID = "lpg-huber360";
			  }
			
			// Validate
			mHotspotMgr.saveDatas();
			// The label is refreshed only after OK; the negative button leaves both the manager
			// and the label unchanged.
			mTextViewSSID.setText(mHotspotMgr.mStrSSID);
		}
	  });

	  alert.setNegativeButton(getActivity().getString(R.string.commun_cancel), new DialogInterface.OnClickListener() 
	  {
	    @Override
	    public void onClick(DialogInterface dialog, int whichButton) 
	    {
	    	// Canceled.
	    }
	  });
	  alert.show();
	}
}
