/*
 * Lists the steps of one protocol at one level and lets the user open one or, in add mode, append
 * it to a free exercise. onCreateDialog reads the protocol ID, level and mode from the shared
 * ProtocoleTypeSelMgr, loads the protocol's child protocols for that level and binds them to
 * EtapeAdapter. Changing the rating reloads the list for the new level. Tapping a row writes the
 * chosen step and level back into ProtocoleTypeSelMgr, posts EventAppRequestAfficherEtape on the
 * EventBus and closes the dialog. The add button saves an EtapeInfos at ProtocoleTypeSelMgr's
 * running position.
 */
package com.qualerel.huber360.protocole;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qualerel.huber360.Huber360Application;
import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppRequestAfficherEtape;
import com.qualerel.huber360.db.EtapeDataSource;
import com.qualerel.huber360.db.EtapeInfos;
import com.qualerel.huber360.db.ProtocoleDataSource;
import com.qualerel.huber360.db.ProtocoleInfos;
import com.qualerel.huber360.util.ImageLoaderTask;
import com.qualerel.huber360.util.StringHelper;
import com.qualerel.huber360.util.TimeSpan;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class EtapeDlg extends DialogFragment
{
    /**
     * ID of the protocol whose steps are listed; it is filled from the selection manager's
     * mIDEtape field.
     */
    private long mIDProtocole;
    /**
     * Level whose steps are listed; it follows the rating bar and is passed back when a step is
     * chosen.
     */
    private long mLevel;
    private EtapeAdapter mEtapeAdapter;
    private ArrayList<ProtocoleInfos> mProtocoleList;
    private ProtocoleInfos mProtocole;
    private ProtocoleDataSource mProtocoleDataSrc;
    private EtapeDataSource mEtapeDataSource;

    /**
     * True only when the selection manager is in add-step mode; it decides whether each row shows
     * its add button.
     */
    private boolean mbShowAddButton = false;

    //---------------------------------------------------------------
    // Ajuste la taille de la dialog (moitié de la largeur de l'écran)
    //---------------------------------------------------------------
    @Override
    public void onStart()
    {
        super.onStart ();

        // getDialog() is null when the fragment is not shown as a dialog, and then there is no
        // window to size.
        if (getDialog() != null)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Width is half the screen in pixels, e.g. 1280 px gives 640. Height -2 is
            // ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the content.
            int width = metrics.widthPixels/2;
            int height = -2;

            getDialog().getWindow().setLayout(width, height);
        }
    }

    //---------------------------------------------------------------
    // Création de la dialog
    //---------------------------------------------------------------
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The selection manager's fields must be set before the dialog is created. They are copied
        // here once; later level changes live in mLevel until a row is picked.
        ProtocoleTypeSelMgr protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
        mIDProtocole = protocoleTypeMgr.mIDEtape;
        mLevel = protocoleTypeMgr.mLevel;
        mbShowAddButton = (protocoleTypeMgr.mType == ProtocoleTypeSelMgr.ProtocoleTypeSel.ProtocoleTypeSel_AjoutEtape);

        mEtapeDataSource = new EtapeDataSource(getActivity());
        mProtocoleDataSrc = new ProtocoleDataSource(getActivity());

        mProtocole = mProtocoleDataSrc.getProtocol(mIDProtocole);

        // Child protocols are filtered by a level key built as "L" plus the level, so level 3 asks
        // for "L3".
        mProtocoleList = mProtocoleDataSrc.getChildProtocol(mProtocole,"L"+mLevel);

        mEtapeAdapter = new EtapeAdapter(getActivity(),mProtocoleList);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setNegativeButton(getString(R.string.commun_cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.protocole_fragment_etape_dlg, null);

        TextView text = (TextView)view.findViewById(R.id.exerciceName);
        text.setText(StringHelper.getEnsembleName(mProtocole.mNomCompletTrad));

        TextView text2 = (TextView)view.findViewById(R.id.exerciceSubName);
        text2.setText(StringHelper.getExerciceName(mProtocole.mNomCompletTrad));

        RatingBar levelRatingBar = (RatingBar)view.findViewById(R.id.levelRatingBar);
        // The rating is set before the listener is attached, so the listener, which uses
        // mListEtapes, cannot run while mListEtapes is still unset.
        levelRatingBar.setRating((float)mLevel);
        levelRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
                // The cast to int drops any fraction (2.5 becomes 2). A new adapter replaces the
                // old one, so mEtapeAdapter always matches the list on screen.
                mLevel = (int)ratingBar.getRating();
                mProtocoleList = mProtocoleDataSrc.getChildProtocol(mProtocole,"L"+mLevel);
                mEtapeAdapter = new EtapeAdapter(getActivity(),mProtocoleList);
                mListEtapes.setAdapter(mEtapeAdapter);
            }
        });

        mListEtapes = (ListView)view.findViewById(R.id.listEtapes);
        mListEtapes.setAdapter(mEtapeAdapter);
        mListEtapes.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // Reads from mEtapeAdapter, which the rating listener replaces, so the item comes
                // from the level currently shown.
                ProtocoleInfos protocole = (ProtocoleInfos)mEtapeAdapter.getItem(position);

                ProtocoleTypeSelMgr protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
                // The step's ID goes into mIDEtape, the same field this dialog read its protocol
                // ID from, and the current level goes with it, so the manager holds the choice
                // when the event is posted.
                protocoleTypeMgr.mIDEtape = protocole.mID;
                protocoleTypeMgr.mLevel = mLevel;

                // Poste le message à l'activité principale
                EventBus.getDefault().post(new EventAppRequestAfficherEtape());

                // The dialog closes once a step is chosen; Cancel closes it without touching the
                // selection manager.
                EtapeDlg.this.dismiss();
            }
        });

        builder.setView(view);

        return builder.create();
    }

    //---------------------------------------------------------------
    // EtapeAdapter
    //---------------------------------------------------------------
    class EtapeAdapter extends BaseAdapter
    {
        private LayoutInflater inflater = null;
        private TimeSpan mTimeSpan = new TimeSpan();

        Context mContext;
        /**
         * The adapter's own list, separate from the dialog's field of the same name; a level
         * change builds a new adapter instead of changing this list.
         */
        public ArrayList<ProtocoleInfos> mProtocoleList;

        //---------------------------------------------------------------
        // Constructeur
        //---------------------------------------------------------------
        public EtapeAdapter(Context context, ArrayList<ProtocoleInfos> data)
        {
            mContext = context;
            mProtocoleList = data;

            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        //---------------------------------------------------------------
        //  Retourne le nombre d'item de la liste
        //---------------------------------------------------------------
        @Override
        public int getCount()
        {
            return mProtocoleList.size();
        }

        //---------------------------------------------------------------
        // Contenu d'un élément de la liste
        //---------------------------------------------------------------
        @Override
        public Object getItem(int position)
        {
            return mProtocoleList.get(position);
        }

        //---------------------------------------------------------------
        // ID de l'étape dans la liste
        //---------------------------------------------------------------
        @Override
        public long getItemId(int position)
        {
            // Row IDs are positions, not protocol IDs; the click handler looks the item up by
            // position.
            return position;
        }

        //---------------------------------------------------------------
        // Retourne le contenu graphique d'un des éléments de la liste
        //---------------------------------------------------------------
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call rather than reusing convertView, and each row
            // starts its own image load.
            View vi = inflater.inflate(R.layout.protocole_dialog_etape_layout, null);
            if (vi == null)
                vi = inflater.inflate(R.layout.protocole_dialog_etape_layout, null);

            ProtocoleInfos protocole = mProtocoleList.get(position);

            ImageView image = (ImageView) vi.findViewById(R.id.etapePicture);
            // Charge l'image de façon asynchrone
            ImageLoaderTask imageLoader = new ImageLoaderTask(mContext,image);
            // The picture path comes from the step's EtapeInfos, so protocole.mEtapeInfos must be
            // set for every listed protocol.
            imageLoader.execute(protocole.mEtapeInfos.mActionPicture);

            TextView text = (TextView) vi.findViewById(R.id.etapeName);
            text.setText(StringHelper.getEtapeName(protocole.mNomCompletTrad));

            TextView text2 = (TextView)vi.findViewById(R.id.etapeDuration);
            text2.setText(StringHelper.formatTimeMnSec(protocole.mEtapeInfos.mTotalDuration));

            ImageButton btn = (ImageButton)vi.findViewById(R.id.addButton);
            // INVISIBLE, not GONE, keeps the button's space, so rows keep the same layout in both
            // modes.
            if (!mbShowAddButton)
            {
                btn.setVisibility(View.INVISIBLE);
            }

            btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    ProtocoleTypeSelMgr protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();

                    // Steps are refused once the position passes 10. The position is read, then
                    // incremented, so a position of 10 still saves at 10 and moves to 11, and the
                    // next click shows the maximum message.
                    if (protocoleTypeMgr.mPosition > 10)
                    {
                        Toast.makeText(mContext, Huber360Application.getContext().getString(R.string.protocole_libre_etape_max), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // The new step belongs to the free exercise mIDExerciceLibre and wraps the
                        // chosen protocol. The shared counter advances only on this path, so
                        // refused clicks do not move it.
                        EtapeInfos etape = new EtapeInfos(
                                            protocoleTypeMgr.mIDExerciceLibre,
                                            protocoleTypeMgr.mPosition++,
                                            protocole);

                        mEtapeDataSource.saveEtape(etape);

                        Toast.makeText(mContext,Huber360Application.getContext().getString(R.string.protocole_libre_etape_ajoutee), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return vi;
        }
    }

    /**
     * List of steps, assigned in onCreateDialog and used by the rating listener to swap adapters.
     */
    ListView mListEtapes;
}
