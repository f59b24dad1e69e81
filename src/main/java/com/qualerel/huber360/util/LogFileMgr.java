/*
 * Lazily created singleton that appends timestamped, tagged lines to LogFile.txt in the app's
 * external files directory. Initialize must run before logOut so that the file reference is set.
 * Each logOut reopens the file in append mode and closes it again, and I/O errors are swallowed.
 */
package com.qualerel.huber360.util;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Logger;

public class LogFileMgr {
	
	// Private constructor to prevent instantiation.
	private LogFileMgr() {
		// do nothing
	}
	
	private static LogFileMgr mLogFileMgr = null;

	public static synchronized LogFileMgr getInstance() {
		if (mLogFileMgr == null) {
			// Create new instance of LogFileMgr.
			mLogFileMgr = new LogFileMgr();
		}
		return mLogFileMgr;
	}
	
	private Logger mLogger;
	private File mLogFile;
	
	public void Initialize(Context context) {
		File sdCard = context.getApplicationContext().getExternalFilesDir(null);

	    try {
	        mLogFile = new File(sdCard, "LogFile.txt");
	        if (!mLogFile.exists()){
	        	mLogFile.createNewFile();
	        }
	        
	    } catch (IOException e) {
	    	// do nothing
	    }
	}
	
	private static String getDateTimeStamp() {

		Date dateNow = Calendar.getInstance().getTime();
		
		// Short date with long time in the French locale, so entries do not follow the device
		// locale.
		DateFormat dateFormat = DateFormat.getDateTimeInstance(   
		        DateFormat.SHORT,   
		        DateFormat.LONG,   
		        Locale.FRANCE);  
		
		String dateNowStr = dateFormat.format(dateNow);   
		
		return dateNowStr;
	}

	public void logOut(String LogMessageTag, String LogMessage) {
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(mLogFile, true));
			try {
			// Each entry is the timestamp, the tag in brackets, a colon and the message, ending in
			// CRLF.
			out.write(String.format("%1s [%2s]:%3s\r\n", getDateTimeStamp(), LogMessageTag, LogMessage));
			} finally {
			out.close();
			}
		} catch (IOException e) {
			// do nothing
		}
	}
}
