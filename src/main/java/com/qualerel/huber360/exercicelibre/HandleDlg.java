/*
 * Shows a non-cancellable dialog for editing the handle settings of the step picked in
 * ProtocoleTypeSelMgr: left and right values in two signed pickers, plus strength ratio and target
 * size in two plain pickers. onCreate binds the target fragment as listener. onCreateDialog then
 * loads mEtape and fills the pickers from it. The save button copies the pickers back into that
 * same mEtape with updateDatas, saves it, and notifies the listener only when the save returns
 * true.
 */
package com.qualerel.huber360.exercicelibre;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.qualerel.huber360.R;
import com.qualerel.huber360.db.EtapeDataSource;
import com.qualerel.huber360.db.EtapeInfos;
import com.qualerel.huber360.protocole.ProtocoleTypeSelMgr;
import com.qualerel.huber360.util.NegativeNumberPicker;

public class HandleDlg extends DialogFragment {

	/**
	 * Assigned from the target fragment in onCreate; casting a null target does not throw, so the
	 * check only rejects a fragment of another type.
	 */
	HandleDlgListener mCallback;
	
	/**
	 * Signed pickers driven by setRange and setCustomValue rather than the standard min/max/value
	 * calls.
	 */
	NegativeNumberPicker mNumberPickerLeft;
	NegativeNumberPicker mNumberPickerRight;
	NumberPicker mNumberPickerTargetSize;
	NumberPicker mNumberPickerStrengthRatio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Verify that the target fragment implements the callback interface
        try {
            // Instantiate the HandleDlgListener so we can send events to the host
            mCallback = (HandleDlgListener) getTargetFragment();
        } catch (ClassCastException e) {
            // The target fragment doesn't implement the interface, throw exception
            throw new ClassCastException("Calling Fragment must implement HandleDlgListener");
        }
    }
    
	protected static final int HANDLE_LEFT_MIN = 0;
	protected static final int HANDLE_LEFT_MAX = 150;
	/**
	 * The RANGE values are what setRange receives for the left and right pickers.
	 */
	protected static final int HANDLE_LEFT_RANGE = 150;

	protected static final int HANDLE_RIGHT_MIN = 0;
	protected static final int HANDLE_RIGHT_MAX = 150;
	protected static final int HANDLE_RIGHT_RANGE = 150;

	/**
	 * Bounds for the plain pickers: target size 0 to 50, strength ratio 0 to 100.
	 */
	protected static final int TARGET_SIZE_MIN = 0;
	protected static final int TARGET_SIZE_MAX = 50;
	
	protected static final int STRENGTH_RATIO_MIN = 0;
	protected static final int STRENGTH_RATIO_MAX = 100;

	private EtapeDataSource mEtapeDataSource;
	/**
	 * Loaded in onCreateDialog, changed in place by updateDatas and passed to saveEtape, so the
	 * step keeps the ID it was read with.
	 */
	private EtapeInfos mEtape;			// tjrs utiliser l'ID pour le UPDATE
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {		
		ProtocoleTypeSelMgr protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
		
		mEtapeDataSource = new EtapeDataSource(getActivity());		
		// The step ID comes from the shared selection singleton, so this dialog edits whichever
		// step was selected before it was shown.
		mEtape = mEtapeDataSource.getEtape(protocoleTypeMgr.mIDEtape);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(getString(R.string.commun_enregistrer), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Recuperer les Datas
				updateDatas();
				
				// On n'enregistre que si c'est un success => ainsi que ca, l'info est cree uniquement si l'enregistrement est valide :)
				if (mEtapeDataSource.saveEtape(mEtape)) {
					// Only a successful save reaches the listener; a failed save or Cancel closes
					// the dialog without any callback.
					mCallback.onFinishHandleDlg(true);	// send success
				}
			}
		})
		.setNegativeButton(getString(R.string.commun_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
	    View view = inflater.inflate(R.layout.exercicelibre_fragment_handle_dlg, null);
		
		mNumberPickerLeft = (NegativeNumberPicker) view.findViewById(R.id.pickerLeft);
		mNumberPickerLeft.setRange(HANDLE_LEFT_RANGE);
		// The stored long is narrowed to int for the picker, e.g. 42L becomes 42.
		mNumberPickerLeft.setCustomValue((int)mEtape.mHandleLeft);
		
		mNumberPickerRight = (NegativeNumberPicker) view.findViewById(R.id.pickerRight);
		mNumberPickerRight.setRange(HANDLE_RIGHT_RANGE);		
		mNumberPickerRight.setCustomValue((int)mEtape.mHandleRight);
		
		mNumberPickerStrengthRatio = (NumberPicker) view.findViewById(R.id.pickerStrengthRatio);
        mNumberPickerStrengthRatio.setMaxValue(STRENGTH_RATIO_MAX);
        mNumberPickerStrengthRatio.setMinValue(STRENGTH_RATIO_MIN);
        // The range is set before the value so the stored ratio is placed inside 0..100.
        mNumberPickerStrengthRatio.setValue((int)mEtape.mHandleStrengthRatio);

		mNumberPickerTargetSize = (NumberPicker) view.findViewById(R.id.pickerTargetSize);
        mNumberPickerTargetSize.setMaxValue(TARGET_SIZE_MAX);
        mNumberPickerTargetSize.setMinValue(TARGET_SIZE_MIN);
        mNumberPickerTargetSize.setValue((int)mEtape.mHandleTargetSize);

		// Back and outside taps no longer dismiss the dialog, so only the two buttons close it.
		setCancelable(false);
		builder.setView(view);
		
        // Create the AlertDialog object and return it
		return builder.create();
	}
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// getDialog() is available here because DialogFragment builds the dialog in onCreateDialog
    	// before it asks for a view.
    	getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  // clavier cache a l'ouverture
    	return container;
	}
    
    /**
     * Copies the pickers into mEtape's long fields.
     */
    private void updateDatas()
    {
    	// The picker ints widen to the step's long fields without loss, the reverse of the casts
    	// made when filling the pickers.
    	mEtape.mHandleLeft = (long)mNumberPickerLeft.getCustomValue();
    	mEtape.mHandleRight = (long)mNumberPickerRight.getCustomValue();
    	mEtape.mHandleTargetSize = (long)mNumberPickerTargetSize.getValue();
    	mEtape.mHandleStrengthRatio = (long)mNumberPickerStrengthRatio.getValue();
    }

    
    // target Fragment must implement this interface
    public interface HandleDlgListener {
    	/**
    	 * Receives true only after saveEtape succeeded.
    	 */
    	void onFinishHandleDlg(boolean bSuccess);
    }

}
