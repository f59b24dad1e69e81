/*
 * Rebuilds a free protocol from an archive made by the exporter. It extracts protocol.csv into the
 * external files directory and inserts the protocol row into TableProtocoleLibre, then moves it
 * into the first available repertoire. Each etape row is inserted into TableEtape, linked to the
 * new protocol ID, and the image named by the old etape ID plus ".jpg" is extracted to the new
 * etape's image path. importFile runs this on a worker thread behind a progress dialog. On success
 * the handler posts an EventAppUpdateImportProtocoleLibre carrying mProtocoleID.
 */
package com.qualerel.huber360.exercicelibre;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.qualerel.huber360.Huber360Application;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.communication.EventAppUpdateImportProtocoleLibre;
import com.qualerel.huber360.db.DataBaseHelper;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.ProtocoleLibreDataSource;
import com.qualerel.huber360.db.ProtocoleLibreInfos;
import com.qualerel.huber360.db.RepertoireProtocoleLibreDataSource;
import com.qualerel.huber360.db.RepertoireProtocoleLibreInfos;
import com.qualerel.huber360.srv.ZipHelper;
import com.qualerel.huber360.util.LogFileMgr;
import com.opencsv.CSVReader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ProtocoleLibreImportMgr{

	String		mStrFilePath;
	private ProgressDialog	mProgressDialog;
	private static final int MSG_OK = 0;
	private static final int MSG_KO = 1;
	private static final int MSG_IND = 2;

	Context mContext;

	/**
	 * Set by the worker before it sends MSG_OK, so the handler posts the ID of the protocol just
	 * imported; it stays 0 if the import never reaches that step.
	 */
	public long 			mProtocoleID = 0;
	private DataBaseHelper 	mDBHelper; 
	
	/**
	 * Etape CSV rows carry the old etape ID in cell 0 and the owning protocol ID in cell 1.
	 */
	private static final int INDEX_COLUMN_ID_PROTOCOLE_LIBRE 	= 1;
	private static final int INDEX_COLUMN_ID 					= 0;
	
	private static final String CSV_FILENAME = "protocol.csv";
	

	private static final String TAG = "ProtocoleLibreImportMgr";
	
	//Handles the status messages sent by the import thread

	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_IND:
				break;
			case MSG_OK:
				if(mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				// Posted without registering this Handler: on a JVM, EventBus cannot call onEvent
				// of this anonymous (non-public) class, and the post then throws.
				EventBus.getDefault().post(new EventAppUpdateImportProtocoleLibre(mProtocoleID));
				break;
			case MSG_KO:
				Toast.makeText(Huber360Application.getContext(), "Error", Toast.LENGTH_LONG).show();
				if(mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				break;

			}
		}
		//Event Bus
		public void onEvent(EventAppUpdate eventAppUpdate) {	
		};
	};

	/**
	 * The database helper is obtained once here and used by every insert and column lookup.
	 */
	public ProtocoleLibreImportMgr(Context context){
		mContext = context;
		mDBHelper = DataBaseHelper.getInstance(context) ;
	}

	/**
	 * The path is stored in a field because the worker thread reads it later, when extracting each
	 * entry.
	 */
	public void importFile(String strFilePath){

		mStrFilePath = strFilePath;
		
		final String progressBarTitle 		= "Please wait...";
		final String progressBarData 		= "Import...";

		mProgressDialog = ProgressDialog.show(mContext, progressBarTitle, progressBarData, true);
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String progressBarData = "Doing long operation 1...";
				Message msg = mHandler.obtainMessage(MSG_IND, progressBarData);
				mHandler.sendMessage(msg);

				if(!importProtocoleLibre() ){
					msg = mHandler.obtainMessage(MSG_KO, "error:");
					mHandler.sendMessage(msg);
				}else{
					msg = mHandler.obtainMessage(MSG_OK, "Ok:");
					mHandler.sendMessage(msg);
				}
			}
		});
		thread.start();	   		
	}
	
	/**
	 * Returns false when the CSV lacks the version, protocol header or protocol value row, when
	 * the protocol insert fails, or on an IOException. Once the protocol is inserted, failed etape
	 * inserts do not change the true result.
	 */
	private boolean importProtocoleLibre(){
		
		boolean bRet = false; 
		
		File fileCSVImport = new File(Huber360Application.getContext().getExternalFilesDir(null), CSV_FILENAME);
		CSVReader csvRead = null;
		
		try {

			ZipHelper.getFileFromZip(mStrFilePath,CSV_FILENAME,fileCSVImport);
			
			csvRead =
					new CSVReader(new FileReader(fileCSVImport));

			//Get the first available repertoire
			
			RepertoireProtocoleLibreDataSource repertoireProtocoleLibreDataSource = new RepertoireProtocoleLibreDataSource(mContext);
			RepertoireProtocoleLibreInfos rep = repertoireProtocoleLibreDataSource.getFirstRepertoireAvailable();
			
			
			
			// The first row is the version line; it only has to be present, and its cells are not
			// compared with anything.
			String[] datasCols = csvRead.readNext();
			long IDProtocoleLibreDest;
			
			if (datasCols == null){
				csvRead.close();
				return bRet;
			}
			
			String arrColsProtocole[] = csvRead.readNext();
			if (arrColsProtocole == null){
				csvRead.close();
				return bRet;
			}

			String arrDatasProtocole[] = csvRead.readNext();
			if (arrDatasProtocole == null){
				csvRead.close();
				return bRet;
			}
			IDProtocoleLibreDest = insertRow("TableProtocoleLibre", arrColsProtocole.length, arrColsProtocole, arrDatasProtocole);
			
			if(IDProtocoleLibreDest == -1){
				csvRead.close();
				return bRet;
			}

			//On met le protocole libre dans le bon repertoire
			ProtocoleLibreDataSource protocoleLibreDataSource = new ProtocoleLibreDataSource(mContext);
			ProtocoleLibreInfos pro = protocoleLibreDataSource.getProtocole(IDProtocoleLibreDest);
			
			// Moves the new protocol into the first available repertoire, whatever repertoire it
			// had when it was exported.
			pro.mIDRepertoire = rep.mID;
			
			protocoleLibreDataSource.saveProtocoleLibre(pro);
			
			mProtocoleID = pro.mID;
			
			//On met les etapes
			
			String arrColsEtapes[] = csvRead.readNext();
			// A file with no etape header still counts as a successful import of the protocol
			// alone.
			if (arrColsEtapes != null){
				
				String arrDatasEtapes[] = csvRead.readNext();
				
				while(arrDatasEtapes  != null){
					
					// Rows with one cell or fewer are skipped, since they have no protocol-ID cell
					// to rewrite.
					if(arrDatasEtapes.length > INDEX_COLUMN_ID_PROTOCOLE_LIBRE){
						//Set the correct id protocole to the etape		
						arrDatasEtapes[INDEX_COLUMN_ID_PROTOCOLE_LIBRE] = String.valueOf(IDProtocoleLibreDest);
						
						// The column count comes from the header, so insertRow rejects any data
						// row that has fewer cells than the header.
						long IDEtape = insertRow("TableEtape", arrColsEtapes.length, arrColsEtapes, arrDatasEtapes);

						if(IDEtape != -1){
							File file = new File(FileDataBaseMgr.getInstance().formatEtapeImagePath(IDEtape));
							// The image is looked up by the etape's old ID, for example "12.jpg",
							// but written to the path of the newly assigned ID.
							ZipHelper.getFileFromZip(mStrFilePath,arrDatasEtapes[INDEX_COLUMN_ID] + ".jpg", file);
						}
					}

					arrDatasEtapes = csvRead.readNext();
				}
				
				csvRead.close();
				
				fileCSVImport.delete();
				
				// Returning here still runs the finally block, which closes the reader again and
				// deletes the CSV.
				return true;
			}
			
			bRet = true;
			
			csvRead.close();
			
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (csvRead != null) {
				try {
					csvRead.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			fileCSVImport.delete();
		}
		
		return bRet;
	}
	
	
	
	
	/**
	 * Builds a row from header and value pairs, starting at index 1 so the exported ID in column 0
	 * is dropped and the database assigns a new one. For example, columns ["_id","Nom"] and values
	 * ["7","Test"] insert only Nom="Test". Returns -1 if either array is shorter than
	 * numberColumns, if a header names a column the table lacks, or if the insert throws.
	 */
	private long insertRow(String strTable, int numberColumns, String[] strArrColumns, String[] strArrValues){
		
		if (strArrColumns.length < numberColumns || strArrValues.length < numberColumns){
			return -1;
		}
		
		try{
			List<String> tableColumns = getTableColumns(strTable);
			ContentValues values = new ContentValues();
			for (int i=1; i < numberColumns; i++){
				if (!tableColumns.contains(strArrColumns[i])){
					LogFileMgr.getInstance().logOut(TAG, "Unknown column: " + strArrColumns[i]);
					return -1;
				}
				values.put(strArrColumns[i], strArrValues[i]);
			}
			
			return mDBHelper.GetDatabase().insertOrThrow(strTable, null, values);
			
		}catch(SQLException exception) {
			exception.printStackTrace();
			LogFileMgr.getInstance().logOut(TAG, exception.getMessage());
		}
		
		return -1;
	}
	
	private List<String> getTableColumns(String strTable){
		// LIMIT 0 returns no rows, but the cursor still reports the table's column names, which
		// are used to check the CSV headers.
		Cursor cursor = mDBHelper.GetDatabase().rawQuery("SELECT * FROM " + strTable + " LIMIT 0", null);
		try{
			return Arrays.asList(cursor.getColumnNames());
		}finally{
			cursor.close();
		}
	}
}
