/*
 * Packs one free protocol from the database into a zip archive, named after the protocol's "Nom"
 * column with the ".lpg" extension, in the PDF directory. The archive holds a CSV of the protocol
 * row and all its etape rows, plus the image of each etape that has one on disk. export() shows a
 * modal progress dialog, stores the ID and starts a worker thread. The worker runs
 * exportProtocoleLibre and reports MSG_OK or MSG_KO to mHandler, which dismisses the dialog and
 * shows a toast on failure.
 */
package com.qualerel.huber360.exercicelibre;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.qualerel.huber360.Huber360Application;
import com.qualerel.huber360.db.EtapeDataSource;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.ProtocoleLibreDataSource;
import com.qualerel.huber360.db.VersionInfos;
import com.qualerel.huber360.srv.ZipHelper;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

public class ProtocoleLibreExportMgr{

	private static final String ARCHIVE_EXTENSION = ".lpg";

	private ProgressDialog	mProgressDialog;
	/**
	 * Status codes sent from the worker thread; the handler does nothing for MSG_IND and closes
	 * the dialog for the other two.
	 */
	private static final int MSG_OK = 0;
	private static final int MSG_KO = 1;
	private static final int MSG_IND = 2;
	
	private static final String CSV_FILENAME = "protocol.csv";
	/**
	 * Written by export() before the worker starts and read only by the worker, so each call
	 * exports the ID passed to it.
	 */
	private long mIDProtocoleLibre;
	
	Context 				mContext;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * object, so the manager must be created on the UI thread for the dialog and toast calls to
     * run there.
     */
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
            	 break;
            case MSG_KO:
                Toast.makeText(Huber360Application.getContext(), "Error", Toast.LENGTH_LONG).show();
            	if(mProgressDialog.isShowing())
            		mProgressDialog.dismiss();
            	  break;

            }
        }
    };
    
	public ProtocoleLibreExportMgr(Context context){
		mContext = context;
	}
	
	/**
	 * mProgressDialog is assigned before the thread starts, so the handler never sees it null when
	 * a worker message arrives.
	 */
	public void export(long IDProtocoleLibre){
		
		mIDProtocoleLibre = IDProtocoleLibre;
		
		final String progressBarTitle 		= "Please wait...";
		final String progressBarData 		= "Export...";
		
		mProgressDialog = ProgressDialog.show(mContext, progressBarTitle, progressBarData, true);
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String progressBarData = "Doing long operation 1...";
				Message msg = mHandler.obtainMessage(MSG_IND, progressBarData);
				mHandler.sendMessage(msg);
				
				// Only the boolean result decides the message; the text objects attached are never
				// read by the handler.
				if(!exportProtocoleLibre() ){
					msg = mHandler.obtainMessage(MSG_KO, "error while parsing the file status:");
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
	 * Returns true only when the protocol row exists and the CSV and archive were fully written.
	 * It returns false when the cursor is empty or an IOException occurs, and then deletes any
	 * partly written archive.
	 */
	private boolean exportProtocoleLibre()
	{
		FileOutputStream fos = null;
		ZipOutputStream zos = null;
		File archiveFile = null;
		// Temporary CSV in the PDF directory; it is deleted once it has been copied into the
		// archive.
		File fileCSEexport = new File(FileDataBaseMgr.getInstance().getPdfDir(), CSV_FILENAME);
		
		boolean bRet = false;
		
		try
		{
			ProtocoleLibreDataSource protocoleLibreDataSrc = new ProtocoleLibreDataSource(mContext);
			EtapeDataSource etapeDataSource = new EtapeDataSource(mContext);
			Cursor cursor = protocoleLibreDataSrc.getCursorExportProtocole(mIDProtocoleLibre);
			cursor.moveToFirst();

			// An unknown ID gives an empty cursor, so no archive is created and the method returns
			// false.
			if (cursor.isAfterLast() == false){
				
				//Creation du zip
				archiveFile = new File(FileDataBaseMgr.getInstance().getPdfDir() +  File.separator + cursor.getString(cursor.getColumnIndex("Nom"))+ ARCHIVE_EXTENSION);
				// For example, a protocol named "Test" gives <pdfDir>/Test.lpg; the stream is
				// opened here, before any CSV content is written.
				fos = new FileOutputStream(archiveFile);
				zos = new ZipOutputStream(fos);
				
				//Creation du CSV
				fileCSEexport.createNewFile();
				
				CSVWriter csvWrite = new CSVWriter(new FileWriter(fileCSEexport));
				
				VersionInfos appVersion = new VersionInfos();
				try {
					// If the package lookup fails, the version keeps whatever value VersionInfos
					// starts with, and the export still continues.
					appVersion.setVersion(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				// CSV row order, which the importer reads in the same sequence: the version in a
				// single cell, the protocol column names, the protocol values, the etape column
				// names, then one row per etape.
				String arrStr[] = new String[1];
				arrStr[0] = appVersion.mStrVersion;
				csvWrite.writeNext(arrStr);
				//Extract the description columns
				csvWrite.writeNext(cursor.getColumnNames());
				
				//Extract the ligne
				String arrStrStations[] = new String[cursor.getColumnCount()];
				int nbCol;
				
				// Only the first row of the protocol cursor is written.
				for(nbCol=0;nbCol < cursor.getColumnCount(); nbCol++){
					arrStrStations[nbCol] = cursor.getString(nbCol);
				}
				csvWrite.writeNext(arrStrStations);
				
				//pas besoin du cursor courant
				cursor.close();
				
				//Extract etape et image
				cursor = etapeDataSource.getCursorAllEtapesExerciceLibre(mIDProtocoleLibre);
							
				csvWrite.writeNext(cursor.getColumnNames());
						
				// The array is reused for every etape row; each pass overwrites every cell before
				// writeNext, so no values carry over between rows.
				arrStrStations = new String[cursor.getColumnCount()];
				cursor.moveToFirst();
				
				while(cursor.isAfterLast() == false){
					for(nbCol=0;nbCol < cursor.getColumnCount(); nbCol++){		
						arrStrStations[nbCol] = cursor.getString(nbCol);
					}		  

					csvWrite.writeNext(arrStrStations);
							
					//Save the image
					File fileImageEtape = new File(FileDataBaseMgr.getInstance().formatEtapeImagePath(cursor.getLong(cursor.getColumnIndex("_id"))));
					// The image path is derived from the etape's _id; etapes without an image file
					// are written to the CSV but add nothing to the zip.
					if(fileImageEtape.exists()){
						ZipHelper.addFileToZip(zos, fileImageEtape) ;
					}
					
					cursor.moveToNext();
				}
				
				cursor.close();
				
				// Closing flushes the buffered CSV text to disk before the file is copied into the
				// archive.
				csvWrite.close();
				
				ZipHelper.addFileToZip(zos, fileCSEexport) ;
				
				fileCSEexport.delete();
				
				zos.flush();
				fos.flush();
				zos.close();
				fos.close();
				
				bRet = true;
			} else {
				cursor.close();
			}

		}
		catch (IOException e){
			e.printStackTrace();
		}
		finally
		{
			// The finally block closes the streams on exception paths too; on success they were
			// already closed above.
			if (zos != null) {
				try {
					zos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Removes the partial archive whenever the export did not reach bRet = true.
			if (!bRet && archiveFile != null) {
				archiveFile.delete();
			}
		}
		
		return bRet;
	}
	
	
}
