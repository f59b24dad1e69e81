/*
 * Writes one or two lists of 2D samples to a semicolon-separated CSV file on a background thread
 * while a progress dialog is shown. The constructor picks the column headers and builds the file
 * name from a title, the patient's first and last name and the assessment date. export then stores
 * the lists, shows the dialog and starts a thread that calls exportDatas and posts the result to
 * mHandler, which dismisses the dialog and shows a toast on failure. The lists and dialog live in
 * fields, so a second export on the same instance replaces those of the first.
 */
package com.qualerel.huber360.bilan;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.qualerel.huber360.Huber360Application;
import com.qualerel.huber360.R;
import com.qualerel.huber360.db.BilanInfos;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.PatientInfos;
import com.qualerel.huber360.util.StringHelper;
import com.qualerel.huber360.util.Vector2D;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class BilanExportMgr {

	// Constants
	private static final String FILE_EXTENSION 		= ".csv";  

	public static final int HEADER_TYPE_ROMBERG		= 0;
	public static final int HEADER_TYPE_UNIPODAL	= 1;
	public static final int HEADER_TYPE_MARCHE		= 2;

	// Handler messages
	private static final int MSG_OK					= 0;
	private static final int MSG_KO					= 1;
	private static final int MSG_IND				= 2;

	// Specific file info from constructor
	String mStrFileName;
	Context mContext;
	private String [] mHeaders;

	// Data to export
	ArrayList<Vector2D> mDataList1;
	ArrayList<Vector2D> mDataList2;

	// Manager
	private ProgressDialog 	mProgressDialog;
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that creates this object; messages from the export thread are handled there, so that thread
	 * must have a Looper, such as the UI thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_OK:
				// Fin du thread  
				if(mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				break;
			case MSG_KO:
				Toast.makeText(Huber360Application.getContext(), "Error", Toast.LENGTH_LONG).show();
				if(mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};


	// Startup
	public BilanExportMgr(Context context, int HeaderType, PatientInfos patientInfos, BilanInfos bilanInfos) {
		// Defaults kept when HeaderType matches none of the cases: a one-element header array and
		// the fixed name test.csv.
		mHeaders = new String[1];
		mStrFileName = "test.csv";
		mContext = context;
		switch(HeaderType){
		case HEADER_TYPE_ROMBERG :
			mHeaders = new String [] { "X " + mContext.getString(R.string.bilan_romberg_yeux_ouverts), "Y " + mContext.getString(R.string.bilan_romberg_yeux_ouverts), "X " + mContext.getString(R.string.bilan_romberg_yeux_fermes), "Y " + mContext.getString(R.string.bilan_romberg_yeux_fermes) };
			mStrFileName = 
					mContext.getString(R.string.bilan_titre_romberg) + 
					"_" + patientInfos.mPrenom + "_" + patientInfos.mNom + "_" +  
					StringHelper.FormatFileNameDateTime(bilanInfos.mDateTime) +
					FILE_EXTENSION;
			break;
		case HEADER_TYPE_UNIPODAL :
			mHeaders = new String [] { "X " + mContext.getString(R.string.bilan_unipodal_gauche), "Y " + mContext.getString(R.string.bilan_unipodal_gauche), "X " + mContext.getString(R.string.bilan_unipodal_droit), "Y " + mContext.getString(R.string.bilan_unipodal_droit) };
			mStrFileName = 
				mContext.getString(R.string.bilan_titre_unipodal) + 
				"_" + patientInfos.mPrenom + "_" + patientInfos.mNom + "_" + 
				StringHelper.FormatFileNameDateTime(bilanInfos.mDateTime) +
				FILE_EXTENSION;
			break;
		case HEADER_TYPE_MARCHE :
			mHeaders = new String [] { "X", "Y" };
			mStrFileName = mContext.getString(R.string.bilan_titre_marche) + 
					"_" + patientInfos.mPrenom + "_" + patientInfos.mNom + "_" + 
					StringHelper.FormatFileNameDateTime(bilanInfos.mDateTime) +
					FILE_EXTENSION;
			break;
		}
	}

	// Main work
	public void export(ArrayList<Vector2D> dataList1, ArrayList<Vector2D> dataList2) {
		// Only the references are stored; the worker thread reads these lists later, so the caller
		// should leave them unchanged until the export finishes.
		mDataList1 = dataList1;
		mDataList2 = dataList2;

        // Show progress dialog and do long thread
        String strMsg = "Export...";
        // The indeterminate dialog is shown before the thread starts, so mProgressDialog is
        // already set when the handler dismisses it.
        mProgressDialog = ProgressDialog.show(mContext, "Please wait...", strMsg, true);
        
		new Thread(new Runnable() {
			public void run() {    

                // Send message to progress dialog
                String progressBarData = "Doing long operation 1...";
                Message msg = mHandler.obtainMessage(MSG_IND, progressBarData);
                mHandler.sendMessage(msg);
                
                // Long operation here
                boolean bSucess = false;
                // exportDatas returns false only when it catches an IOException; that result
                // selects MSG_KO, otherwise MSG_OK is sent.
                bSucess = exportDatas();

                // Send message to caller activity
                if(!bSucess){
                	msg = mHandler.obtainMessage(MSG_KO, "error while parsing the file status:");
                	mHandler.sendMessage(msg);		                 	
                }
                else{
                	msg = mHandler.obtainMessage(MSG_OK, "Ok:");
                	mHandler.sendMessage(msg);		                 	
                }
            }
        }).start();			
	}

	private boolean exportDatas(){
		// The file goes into the directory returned by FileDataBaseMgr's getPdfDir; if a file of
		// that name already exists, opening the FileOutputStream truncates it.
		File file = new File(FileDataBaseMgr.getInstance().getPdfDir(), mStrFileName);
		FileOutputStream os = null;
		try {
			file.createNewFile();
			os = new FileOutputStream(file);
			// These three bytes are the UTF-8 byte order mark, written before any text so readers
			// that check for it detect the encoding.
			os.write(0xEF);
			os.write(0xBB);
			os.write(0xBF);
			// The separator is a semicolon and the quote character is '\0', which in opencsv means
			// fields are written without quotes.
			CSVWriter csvWrite = new CSVWriter(new OutputStreamWriter(os), ';', '\0');

			// Write Headers
			csvWrite.writeNext(new String [] { "Sample rate 40 Hz" });
			csvWrite.writeNext(mHeaders);
			int nMinSize = 0;
			if(mDataList1!=null){
				if(mDataList2!=null){
					// With two lists, rows pair index i of each list until the shorter one ends,
					// then the longer one continues alone with blanks in the other pair of
					// columns. For sizes 3 and 5, rows 0 to 2 hold four values, and rows 3 and 4
					// hold two blank cells followed by list 2's X and Y.
					if(mDataList1.size()<=mDataList2.size())
						nMinSize = mDataList1.size();
					else
						nMinSize = mDataList2.size();
					int nIndex;
					for(nIndex = 0; nIndex <nMinSize; nIndex++){
						String [] datasArray = { 
							Double.toString(mDataList1.get(nIndex).mX).replace('.', ','), 
							Double.toString(mDataList1.get(nIndex).mY).replace('.', ','), 
							Double.toString(mDataList2.get(nIndex).mX).replace('.', ','), 
							Double.toString(mDataList2.get(nIndex).mY).replace('.', ',') 
						};
						csvWrite.writeNext(datasArray);			
					}
					if(nMinSize<mDataList1.size()){
						int j;
						for(j = nIndex; j <mDataList1.size(); j++){
							String [] datasArray = { 
								Double.toString(mDataList1.get(j).mX).replace('.', ','), 
								Double.toString(mDataList1.get(j).mY).replace('.', ','), 
								"",
								""
							};
							csvWrite.writeNext(datasArray);							
						}
					}
					else if(nMinSize<mDataList2.size()){
						int j;
						for(j = nIndex; j <mDataList2.size(); j++){
							String [] datasArray = { 
								"",
								"",
								Double.toString(mDataList2.get(j).mX).replace('.', ','), 
								Double.toString(mDataList2.get(j).mY).replace('.', ','),
							};
							csvWrite.writeNext(datasArray);							
						}						
					}
				}
				else {
					// With only the first list, each row holds its X and Y; if the first list is
					// null, only the two header rows are written, even when the second list has
					// data.
					for(int i =0 ; i<mDataList1.size(); i++){
						String [] datasArray = { Double.toString(mDataList1.get(i).mX).replace('.', ','), Double.toString(mDataList1.get(i).mY).replace('.', ',') };
						csvWrite.writeNext(datasArray);			
					}				
				}
			}
			// Closing the writer flushes the buffered rows and closes the underlying stream; on an
			// IOException the stream is closed directly instead and false is returned.
			csvWrite.close();
		} catch (IOException e) {
			e.printStackTrace();
			if(os!=null){
				try {
					os.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			return false;
		}
		return true;
	}
}
