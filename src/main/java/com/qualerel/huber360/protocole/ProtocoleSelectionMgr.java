/*
 * Shows a chain of Android list dialogs for browsing protocols, and a pluggable strategy decides
 * how rows look and what a pick does: add an exercise to a session, open a list of steps, or
 * nothing. A caller builds the manager, picks a strategy with one of the set methods, then calls
 * showDialog; the strategy must be set first because showDialog calls it straight away. Every
 * dialog draws and reads the shared mProtocoleList, and each level of the chain overwrites it.
 * gererLevel marks which entries have sub-entries and loads patient levels before ProtocoleAdapter
 * asks the strategy to draw each row.
 */
package com.qualerel.huber360.protocole;

import android.app.AlertDialog;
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
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.db.ExerciceDataSource;
import com.qualerel.huber360.db.ExerciceInfos;
import com.qualerel.huber360.db.ProtocoleDataSource;
import com.qualerel.huber360.db.ProtocoleInfos;

import java.util.ArrayList;

public class ProtocoleSelectionMgr {
	
    private long mIDPatient;
    private long mIDSeance;
    private long mExercicePosition;
    
	// Contexte de l'application
	private Context 	mContext;
    private ExerciceDataSource mExerciceDataSrc;
    private ProtocoleDataSource mProtocoleDataSrc;
    private ArrayList<ProtocoleInfos> mProtocoleList;

    /**
     * Compared by content in showDialog: only the exact value "FlexibilityAndMobility" makes the
     * first dialog list the protocol's children instead of the protocol itself.
     */
    String  mStrProtocoleName;
    /**
     * Set by the three set methods; showDialog and showSubDialog use it at once, so calling them
     * before any set method fails.
     */
    ProtocoleStrategy   mCurrentStrategy;
    
    public ProtocoleSelectionMgr(Context context, String strProtocoleName) {
    	
    	mContext = context;
        // Keeps its own String copy of the name passed in.
        mStrProtocoleName = new String(strProtocoleName);
        
    }
    
    /**
     * Stores the patient and session ids that the add strategy uses to build and rate exercises.
     */
    public void setAjoutStrategy(long IDPatient, long IDSeance, long exercicePosition) {
        mIDPatient = IDPatient;
        mIDSeance = IDSeance;
        mExercicePosition = exercicePosition;
        mCurrentStrategy = new ProtocoleAjoutStrategy();
    }

    public void setViewerStrategy() {
        mCurrentStrategy = new ProtocoleViewerStrategy();
    }

    /**
     * Only the patient id is needed here, because progression rows show levels but create nothing.
     */
    public void setProgressionStrategy(long IDPatient) {
        mIDPatient = IDPatient;
        mCurrentStrategy = new ProtocoleProgressionStrategy();
    }

    public void onEvent(EventAppUpdate evt)
    {
        
    }
    
    /**
     * Recreates both data sources on each call, so the add strategy's OnClick, which saves through
     * mExerciceDataSrc, only works after this has run. The list then gets its level data from the
     * strategy before the adapter is built.
     */
    public void showDialog(ProtocoleInfos protocole) {
        mExerciceDataSrc = new ExerciceDataSource(mContext);
        mProtocoleDataSrc = new ProtocoleDataSource(mContext);

        if(mStrProtocoleName.compareTo("FlexibilityAndMobility") == 0) {
            mProtocoleList = mProtocoleDataSrc.getChildProtocol(protocole);

        } else {
            mProtocoleList = new ArrayList<ProtocoleInfos>();
            mProtocoleList.add(protocole);
        }
        mCurrentStrategy.gererLevel(mProtocoleList);
        ProtocoleAdapter adapter = new ProtocoleAdapter(mContext, mProtocoleList);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        
        // set title
        alertDialogBuilder.setTitle(protocole.mNomCompletTrad);

        // set list dialog for single selection
        alertDialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                
                // Reads the entry from the list that was shown, before that list is overwritten on
                // the next line.
                ProtocoleInfos selectedProtocole = mProtocoleList.get(item);
                
                // Loads the selected entry's children into the shared list in all cases, so that
                // showSubDialog can display them when the entry has sub-entries.
                mProtocoleList = mProtocoleDataSrc.getChildProtocol(selectedProtocole);

                // mbHasChildren was set by gererLevel just before the dialog opened. A parent
                // opens a second dialog titled with its name, and a leaf is handed to the
                // strategy.
                if(selectedProtocole.mbHasChildren == true) {
                    showSubDialog(selectedProtocole.mNomCompletTrad);
                } else {
                    mCurrentStrategy.OnClick(selectedProtocole);
                }
                dialog.dismiss();
            }

        }
                );
        alertDialogBuilder.setNegativeButton(Huber360Application.getContext().getString(R.string.commun_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }

        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    /**
     * Shows the second level, using mProtocoleList as the click in showDialog left it. It runs
     * gererLevel again so that these child rows get their own flags and patient levels.
     */
    public void showSubDialog(String strParentName) {
        mExerciceDataSrc = new ExerciceDataSource(mContext);
        mProtocoleDataSrc = new ProtocoleDataSource(mContext);
        mCurrentStrategy.gererLevel(mProtocoleList);
        ProtocoleAdapter adapter = new ProtocoleAdapter(mContext, mProtocoleList);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        // set title
        alertDialogBuilder.setTitle(strParentName);

        // set list dialog for single selection
        alertDialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // Any pick here goes to the strategy; this level opens no further sub-dialog even
                // when an entry has children.
                mCurrentStrategy.OnClick(mProtocoleList.get(item));
                dialog.dismiss();
            }

        }
                );
        alertDialogBuilder.setNegativeButton(Huber360Application.getContext().getString(R.string.commun_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }

        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    /**
     * Lists the steps that the viewer strategy has just put in mProtocoleList. Picking a row only
     * closes the dialog, and no gererLevel runs, so rows carry whatever flags they came with.
     */
    public void showStepDialog(String strParentName) {
        mExerciceDataSrc = new ExerciceDataSource(mContext);
        mProtocoleDataSrc = new ProtocoleDataSource(mContext);
        ProtocoleAdapter adapter = new ProtocoleAdapter(mContext, mProtocoleList);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        // set title
        alertDialogBuilder.setTitle(strParentName);

        // set list dialog for single selection
        alertDialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                dialog.dismiss();
            }

        }
                );
        alertDialogBuilder.setNegativeButton(Huber360Application.getContext().getString(R.string.commun_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }

        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }


    /**
     * Gets the row count from its own reference to the list but draws rows through the strategy,
     * which reads the outer mProtocoleList. The two agree only while that field is not reassigned
     * during display.
     */
    class ProtocoleAdapter extends BaseAdapter {
        Context context;
        public ArrayList<ProtocoleInfos> mProtocoleList;
        private LayoutInflater inflater = null;

        public ProtocoleAdapter(Context context, ArrayList<ProtocoleInfos> data) {
            this.context = context;
            mProtocoleList = data;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mProtocoleList.size();
        }

        @Override
        public Object getItem(int position) {
            return mProtocoleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are list positions, not protocol database ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mCurrentStrategy.FormatView(position, convertView, inflater);
        }
    }

    /**
     * One implementation per dialog mode. OnClick handles a picked leaf, FormatView builds one
     * row, and gererLevel prepares the list before it is shown.
     */
    public interface ProtocoleStrategy {
        void OnClick(ProtocoleInfos currentProtocole);
        View FormatView(int position, View convertView, LayoutInflater inflater);
        void gererLevel(ArrayList<ProtocoleInfos> protocoleList);
    }

    public class ProtocoleAjoutStrategy implements ProtocoleStrategy {

        @Override
        public void OnClick(ProtocoleInfos protocole) {
            ExerciceInfos Exercice = new ExerciceInfos();
            Exercice.mIDSeance = mIDSeance;
            Exercice.mIDProtocole = protocole.mID;
            
            //Recuperer la derniere position de la séance
            Exercice.mPosition = PositionMgr.getInstance().mExercicePosition ++;

            /**
             * On enregistre l'exercice dans la BDD
             * */
            if (mExerciceDataSrc.SaveExerciceToDB(Exercice))
            {
            	Toast.makeText(mContext, Huber360Application.getContext().getString(R.string.patient_exercice_ajoute), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public View FormatView(int position, View convertView, LayoutInflater inflater) {
            // Inflates a new row on every call instead of reusing convertView.
            View vi = inflater.inflate(R.layout.protocole_dialog_add_exercice_list_layout, null);
            RatingBar ratingBar;

            if (vi == null) {
                vi = inflater.inflate(R.layout.protocole_dialog_add_exercice_list_layout, null);
            }

            ProtocoleInfos protocole = mProtocoleList.get(position);

            TextView text = (TextView) vi.findViewById(R.id.exerciceName);
            text.setText(protocole.mNomTrad);

            if(protocole.mbHasChildren == true) {
                // Enlarges the names of parent rows so that they stand out from leaf exercises.
                text.setTextSize(24);
            }

            ratingBar = (RatingBar) vi.findViewById(R.id.levelRatingBar);
            ratingBar.setRating(protocole.mLevelPatient);

            if(protocole.mbHasChildren == true) {
                // INVISIBLE rather than GONE, so parent rows keep the same layout height as leaf
                // rows.
                ratingBar.setVisibility(View.INVISIBLE);
            }

            return vi;
        }

        @Override
        public void gererLevel(ArrayList<ProtocoleInfos> protocoleList) {
            ProtocoleInfos childProtocole;
            for(int i=0; i < mProtocoleList.size(); i++) {
                childProtocole = mProtocoleList.get(i);
                ArrayList<ProtocoleInfos> listChildChild;
                listChildChild = mProtocoleDataSrc.getChildProtocol(childProtocole);

                // Reads index 0 of the child list, so this expects every listed entry to have at
                // least one child.
                if(listChildChild.get(0).mNom.compareTo("Left") == 0) {
                    childProtocole.mbHasChildren = true;
                } else {
                    childProtocole.mbHasChildren = false;
                    childProtocole.mLevelPatient = mExerciceDataSrc.getCurrentLevelProtocole(childProtocole.mID, mIDPatient);
                }
            }
        }
    }

    public class ProtocoleProgressionStrategy implements ProtocoleStrategy {

        @Override
        public void OnClick(ProtocoleInfos currentProtocole) {

        }

        @Override
        public View FormatView(int position, View convertView, LayoutInflater inflater) {
            View vi = inflater.inflate(R.layout.protocole_dialog_add_exercice_list_layout, null);
            RatingBar ratingBar;

            if (vi == null) {
                vi = inflater.inflate(R.layout.protocole_dialog_add_exercice_list_layout, null);
            }

            ProtocoleInfos protocole = mProtocoleList.get(position);

            TextView text = (TextView) vi.findViewById(R.id.exerciceName);
            text.setText(protocole.mNomTrad);

            if(protocole.mbHasChildren == true) {
                text.setTextSize(24);
            }

            ratingBar = (RatingBar) vi.findViewById(R.id.levelRatingBar);
            ratingBar.setRating(protocole.mLevelPatient);

            if(protocole.mbHasChildren == true) {
                ratingBar.setVisibility(View.INVISIBLE);
            }

            return vi;
        }

        @Override
        public void gererLevel(ArrayList<ProtocoleInfos> protocoleList) {
            ProtocoleInfos childProtocole;
            for(int i=0; i < mProtocoleList.size(); i++) {
                childProtocole = mProtocoleList.get(i);
                ArrayList<ProtocoleInfos> listChildChild;
                listChildChild = mProtocoleDataSrc.getChildProtocol(childProtocole);

                if(listChildChild.get(0).mNom.compareTo("Left") == 0) {
                    childProtocole.mbHasChildren = true;
                } else {
                    childProtocole.mbHasChildren = false;
                    childProtocole.mLevelPatient = mExerciceDataSrc.getCurrentLevelProtocole(childProtocole.mID, mIDPatient);
                }
            }
        }
    }

    public class ProtocoleViewerStrategy  implements ProtocoleStrategy {

        @Override
        public void OnClick(ProtocoleInfos protocole) {
            mProtocoleList = mProtocoleDataSrc.getChildProtocol(protocole);
            showStepDialog(protocole.mNomCompletTrad);

        }

        @Override
        public View FormatView(int position, View convertView, LayoutInflater inflater) {
            // Unlike the other strategies, this one reuses the recycled row and inflates only when
            // none is given.
            View vi = convertView;
            if (vi == null) {
                vi = inflater.inflate(R.layout.protocole_dialog_viewer_list_layout, null);
            }
            ProtocoleInfos protocole = mProtocoleList.get(position);
            TextView text = (TextView) vi.findViewById(R.id.exerciceName);
            text.setText(protocole.mNomTrad);
            return vi;
        }

        @Override
        public void gererLevel(ArrayList<ProtocoleInfos> protocoleList) {
            ProtocoleInfos childProtocole;
            for(int i=0; i < mProtocoleList.size(); i++) {
                childProtocole = mProtocoleList.get(i);
                ArrayList<ProtocoleInfos> listChildChild;
                listChildChild = mProtocoleDataSrc.getChildProtocol(childProtocole);

                if(listChildChild.get(0).mNom.compareTo("Left") == 0) {
                    childProtocole.mbHasChildren = true;
                } else {
                    childProtocole.mbHasChildren = false;
                }
            }
        }
    }
    
}
