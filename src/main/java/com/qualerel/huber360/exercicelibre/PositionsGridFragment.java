/*
 * Shows a grid of position pictures listed from the asset folders "man" and "woman". Tapping a
 * cell stores that asset path as the step's action picture and saves the step. When the save
 * succeeds it also deletes the step's image file, then navigates back. The step is loaded once in
 * onCreateView from the selected ID. The adapter builds its name list once in its constructor and
 * starts an ImageLoaderTask for each cell it binds.
 */
package com.qualerel.huber360.exercicelibre;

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
import com.qualerel.huber360.db.EtapeDataSource;
import com.qualerel.huber360.db.EtapeInfos;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.protocole.ProtocoleTypeSelMgr;
import com.qualerel.huber360.util.ImageLoaderTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PositionsGridFragment extends Fragment {

	private GridView					mGridPositions;
	PositionImageAdapter				mAdapter;
	EtapeInfos							mEtape;
	EtapeDataSource						mEtapeDataSource;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     

        EventBus.getDefault().register(this);		   	// register our listener
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);			// unregister our listener

		super.onDestroy();		
	}
	
	/**
	 * greenrobot EventBus refuses to register an object without a public onEvent method, so this
	 * method lets the register call in onCreate succeed; it takes no action on EventAppUpdate.
	 */
	public void onEvent(EventAppUpdate requestEvt) {

			
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ProtocoleTypeSelMgr protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
		long IDEtape = protocoleTypeMgr.mIDEtape;
		
		// Recuperer les infos de l'etape a modifier (les pictures seront recuperees quand on cliquera)
		mEtapeDataSource = new EtapeDataSource(getActivity());
		// This step is kept for the click handler, which changes and saves it.
		mEtape = mEtapeDataSource.getEtape(IDEtape);

		// UI creation
        View view = inflater.inflate(R.layout.exercicelibre_fragment_positions_grid, container, false);

        mGridPositions = (GridView) view.findViewById(R.id.gridPositions);
        mAdapter = new PositionImageAdapter(getActivity());
        mGridPositions.setAdapter(mAdapter);
        
        mGridPositions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// selectionner cette nouvelle image => update de l'etape et sauvegarde
            	mEtape.mActionPicture = (String)mAdapter.getItem(position);
            	if (mEtapeDataSource.saveEtape(mEtape))
            	{
            		// supprimer le fichier thumbnail dans FileDB / Etapes
            		FileDataBaseMgr fileMgr = FileDataBaseMgr.getInstance();
            		// The file path is derived from the step ID; deleting it means the file no
            		// longer holds the image made for the previous picture, and the delete result
            		// is ignored.
            		String strtrPhotoPath = fileMgr.formatEtapeImagePath(mEtape.mID);
					File file = new File(strtrPhotoPath);											
					if(file.exists()) 
						file.delete();

            	}
        		
        		// Navigates back whether or not the save succeeded.
        		getActivity().onBackPressed();	        		
            }
        });

        return view;       
	}

	class PositionImageAdapter extends BaseAdapter 
	{
		Context mContext;
	    private LayoutInflater inflater=null;

	    /**
	     * Holds all "man" entries followed by all "woman" entries; a grid position is an index
	     * into this list, and getItemId returns that same position.
	     */
	    public ArrayList<String> mImageNameList;


	    public PositionImageAdapter(Context context) {
	    	mContext = context;

	        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	        
	        mImageNameList = new ArrayList<String>();
	        
	        // listing des images disponibles
	        listAssetFiles("man");
	        // If either folder cannot be listed, the IOException is swallowed and that folder
	        // simply adds no entries; the boolean result is not checked.
	        listAssetFiles("woman");

	    }
	    
        @Override
        public int getCount() {
            return mImageNameList.size();
        }

        @Override
        public Object getItem(int position) {
            return mImageNameList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	View vi = convertView;
            ViewHolder holder;
        	// A fresh cell is inflated only when no recycled view is offered; recycled cells reuse
        	// the ImageView kept in their tag.
        	if (vi == null) {
        		vi = inflater.inflate(R.layout.exercicelibre_layout_positions_grid, null);
                holder = new ViewHolder();
                holder.mImage = (ImageView) vi.findViewById(R.id.positionPicture);
                vi.setTag(holder);
        	}
            else
                holder=(ViewHolder)vi.getTag();

        	String strImageName = mImageNameList.get(position);
        	
            // A new task is started for the cell's asset path every time a cell is bound,
            // including when a recycled view is reused.
            new ImageLoaderTask(mContext, holder.mImage).execute(strImageName);
            
            return vi;
        }
        
        private boolean listAssetFiles(String path) {
        		 
        	boolean bSuccess = false;
        	
        	try {

                String [] list;
                list = mContext.getAssets().list(path);
                for(int i=0; i<list.length; i++)
                {
                    // AssetManager.list returns names relative to the folder, so the folder is
                    // prefixed to form the full asset path, e.g. "man" + "/" + "a.png".
                    mImageNameList.add(path+"/"+list[i]);
                }

                bSuccess = true;
        	} 
        	catch (IOException e) {
        	}
        	
        	return bSuccess;
        }
	}
	
    /**
     * Caches the cell's ImageView in the view's tag so binding skips findViewById.
     */
    private static class ViewHolder{
        ImageView mImage;
    } 
	
}
