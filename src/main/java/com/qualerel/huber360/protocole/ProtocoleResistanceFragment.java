/*
 * Shows the child protocols of the named resistance protocol as a grid of pictures and passes a
 * tapped item to ProtocoleSelectionMgrEx. The mode in ProtocoleTypeSelMgr picks the selection
 * strategy before the grid is built. ProtocoleDataSource loads the parent protocol for the stored
 * sex, then its children. ProtocolAdapter draws each child with a picture chosen from its name and
 * mbSexeFemme.
 */
package com.qualerel.huber360.protocole;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.db.ProtocoleDataSource;
import com.qualerel.huber360.db.ProtocoleInfos;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ProtocoleResistanceFragment extends Fragment 
{
	private String mStrProtocoleName;
	/**
	 * Copied from the singleton before the adapter exists; getView reads it on every bind to pick
	 * female or male pictures.
	 */
	private boolean mbSexeFemme;
	
	GridView mGridView;
	ProtocolAdapter mProtocolAdapter;
	ProtocoleSelectionMgr mProtocoleSelectionMgr;
	ProtocoleSelectionMgrEx mProtocoleSelectionMgrEx;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mStrProtocoleName = getArguments().getString("ProtocoleNom");
		
		ProtocoleTypeSelMgr typeMgr = ProtocoleTypeSelMgr.getInstance();
		
		mbSexeFemme = typeMgr.mbSexeFemme;
		// The strategy is set just below, before the grid and its click listener exist, so it is
		// in place by the first tap.
		mProtocoleSelectionMgrEx = new ProtocoleSelectionMgrEx(getActivity(), mStrProtocoleName);
		
		// Viewer and step-adding modes share the viewer strategy; a mode matching no case calls no
		// strategy setter.
		switch (typeMgr.mType)
		{
			case ProtocoleTypeSel_Viewer:
			case ProtocoleTypeSel_AjoutEtape:
				mProtocoleSelectionMgrEx.setViewerStrategy();
				break;
			case ProtocoleTypeSel_AjoutExercice:
				mProtocoleSelectionMgrEx.setAjoutStrategy(typeMgr.mIDPatient, typeMgr.mIDSeance, typeMgr.mPosition);
				break;
			case ProtocoleTypeSel_Progression:
				mProtocoleSelectionMgrEx.setProgressionStrategy(typeMgr.mIDPatient);
				break;
		}
		
		
		ProtocoleDataSource datasource = new ProtocoleDataSource(getActivity());
		// The parent protocol is looked up by sex and name, and its children fill the grid in the
		// order the data source returns them.
		ProtocoleInfos protocol = datasource.getProtocol(mbSexeFemme, mStrProtocoleName);

		View v = inflater.inflate(R.layout.protocole_fragment_resistance, container, false);
		mGridView = (GridView) v.findViewById(R.id.gridView1);
		
		ArrayList<ProtocoleInfos> list = datasource.getChildProtocol(protocol);
		mProtocolAdapter = new ProtocolAdapter(this.getActivity(), list);
        mGridView.setAdapter(mProtocolAdapter);
	  	mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	  	{
	       @Override
	       public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	       {
	    	   // getItemAtPosition goes through the adapter's getItem, so this is the
	    	   // ProtocoleInfos at that index of the list.
	    	   ProtocoleInfos protocole = (ProtocoleInfos)mGridView.getItemAtPosition(position);

	    	   mProtocoleSelectionMgrEx.show(protocole);
	       }
	  	 });
		return v;
	}

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
	public void onEvent(EventAppUpdate evt) 
	{
	}
	
	/**
	 * Adapter over a fixed list read through index lookups; each item's id is simply its position.
	 */
	private class ProtocolAdapter extends BaseAdapter 
	{
		
		private LayoutInflater inflater = null;
		Context context;
		ArrayList<ProtocoleInfos> mProtocolList;

		public ProtocolAdapter(Context context, ArrayList<ProtocoleInfos> ItemList) 
		{
			this.context = context;
			mProtocolList = ItemList;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		}

		public int getCount() 
		{
			return mProtocolList.size();
		}

		public Object getItem(int position) 
		{
			return mProtocolList.get(position);
		}

		public long getItemId(int position) 
		{
			return position;
		}
		
	     /**
	      * Matches by reference (==), not equals, so only the very instance held in the list is
	      * found; any other object gives -1.
	      */
	     public int  getItemPositionByObject (Object object) 
	     { 
	          for(int i = 0; i < mProtocolList.size();i++) 
	          { 
	              if(mProtocolList.get(i) == object) 
	                  return i; 
	          } 
	        return -1;
	     }		

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View vi = convertView;
			// Only a null convertView is inflated; a recycled cell keeps its previous picture
			// until one of the branches below replaces it.
			if(convertView == null)
				vi = inflater.inflate(R.layout.protocole_layout_resistance_item, null);
	
			ImageView image = (ImageView)vi.findViewById(R.id.item_image);

			// The picture is chosen by exact, case-sensitive mNom, with the sex choosing the
			// variant: "Stepper" with mbSexeFemme true gives resistance_femme_2, false gives
			// resistance_homme_2. A name matching none of the six leaves the image already in the
			// cell.
			if (mProtocolList.get(position).mNom.compareTo("BriskWalking") == 0)
			{
				if (mbSexeFemme == true)
					image.setImageResource(R.drawable.resistance_femme_1);
				else
					image.setImageResource(R.drawable.resistance_homme_1);
			}
			else if (mProtocolList.get(position).mNom.compareTo("Stepper") == 0)
			{
				if (mbSexeFemme == true)
					image.setImageResource(R.drawable.resistance_femme_2);
				else
					image.setImageResource(R.drawable.resistance_homme_2);
			}
			else if (mProtocolList.get(position).mNom.compareTo("Surf") == 0)
			{
				if (mbSexeFemme == true)
					image.setImageResource(R.drawable.resistance_femme_3);
				else
					image.setImageResource(R.drawable.resistance_homme_3);
			}
			else if (mProtocolList.get(position).mNom.compareTo("Squat") == 0)
			{
				if (mbSexeFemme == true)
					image.setImageResource(R.drawable.resistance_femme_4);
				else
					image.setImageResource(R.drawable.resistance_homme_4);
			}
			else if (mProtocolList.get(position).mNom.compareTo("ActiveSheathing") == 0)
			{
				if (mbSexeFemme == true)
					image.setImageResource(R.drawable.resistance_femme_5);
				else
					image.setImageResource(R.drawable.resistance_homme_5);
			}
			else if (mProtocolList.get(position).mNom.compareTo("FatBurning") == 0)
			{
				if (mbSexeFemme == true)
					image.setImageResource(R.drawable.resistance_femme_6);
				else
					image.setImageResource(R.drawable.resistance_homme_6);
			}
		
			return vi;
		}
	}
}
