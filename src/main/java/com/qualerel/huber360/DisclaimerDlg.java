/*
 * Shows a dialog that displays a bundled HTML disclaimer in a WebView and reports the user's
 * choice to the hosting activity. The activity is captured as the listener when the fragment is
 * created, and each of the two buttons calls it with true or false.
 */
package com.qualerel.huber360;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

public class DisclaimerDlg extends DialogFragment {
	
	/*
	 * Le programme ne manque pas d'appeler la méthode onFinishDisclaimerDlg
	 */
	public interface DisclaimerDlgListener { public void onFinishDisclaimerDlg(boolean bAccept); }
	private DisclaimerDlgListener mCallback = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		try {
	         // The fragment is attached before onCreate runs, so getActivity returns the host
	         // here; a host that does not implement the listener fails at once with a clearer
	         // message.
	         mCallback = (DisclaimerDlgListener) getActivity();	
		} catch (ClassCastException e) {
			throw new ClassCastException("Calling Activity must implement DisclaimerDlgListener");
		}
	}
		
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setCancelable(false);
        builder
        .setPositiveButton(getString(R.string.commun_enregistrer), new DialogInterface.OnClickListener() {            public void onClick(DialogInterface dialog, int id) {		mCallback.onFinishDisclaimerDlg(true);
            }})
        .setNegativeButton(getString(R.string.commun_cancel), new DialogInterface.OnClickListener() {
            // The negative button reports false, while the positive button above reports true.
            public void onClick(DialogInterface dialog, int id) {
    			mCallback.onFinishDisclaimerDlg(false);
            }});
    	
		LayoutInflater inflater = getActivity().getLayoutInflater();
	    View view = inflater.inflate(R.layout.disclaimer_fragment_dlg, null);
	    WebView webview;
    	webview = (WebView) view.findViewById(R.id.webview);
    	webview.loadUrl("file:///android_asset/disclaimer_en.htm");
	    builder.setView(view);
	    
	    return builder.create();
	}
}
