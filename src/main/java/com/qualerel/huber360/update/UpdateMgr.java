/*
 * Applies SQL statements from the asset file "update.maj" to the app database, starting just after
 * the header line for the current version. A small two-state machine drives this.
 * StateHeaderFinder ignores lines until one equals "#" plus the from version and then switches to
 * StateSQLExecute. StateSQLExecute runs each later non-empty line that does not begin with '#'.
 * update() feeds the file line by line into the current state and stops at the first failing line.
 * The state is never reset, so each instance serves a single run.
 */
package com.qualerel.huber360.update;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.qualerel.huber360.db.DataBaseHelper;
import com.qualerel.huber360.util.LogFileMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class UpdateMgr{
	
	private final static String TAG = "UpdateMgr";
	
	private static final String HEADER_PROTOCOL = "#Protocol";
	private static final String HEADER_VERSION = "#Version";
	 
	Context mContext;
	/**
	 * The whole line must equal this string for compareTo to match; for version "1.2" the header
	 * is "#1.2", so a line like "#1.2 " with a trailing space is not found.
	 */
	String mStrHeaderVersionFrom;
	
	private interface UpdateState {
		boolean processLine(String strLine);
	}
	
	private class StateHeaderFinder implements UpdateState{
		@Override
		public boolean processLine(String strLine) {
			// Look for header specifying which version to update
			if (strLine.compareTo(mStrHeaderVersionFrom) == 0)
			{
				// The header line itself is not executed, and the switch only goes one way.
				mCurrentState = mStateSQLExecute;
			}
			return true;
		}
	}
	private class StateSQLExecute implements UpdateState{
		
		private DataBaseHelper mDBHelper;
		public StateSQLExecute(Context context)
		{
			mDBHelper = DataBaseHelper.getInstance(context);
		}

		@Override
		public boolean processLine(String strLine) {
			// Execute every SQL command, skipping header lines
			if (strLine.length() > 0 && strLine.charAt(0) != '#')
			{
				try {
					mDBHelper.GetDatabase().execSQL(strLine);
				} catch (SQLException e) {
					Log.d("Error", e.getMessage());
					LogFileMgr.getInstance().logOut(TAG, e.getMessage());
					// A failing statement ends update() at once with false, and the lines after it
					// are not run.
					return false;
				}
			}				
			return true;
		}
	}
	
	private UpdateState mCurrentState;
	private StateHeaderFinder mStateHeaderFinder;
	private StateSQLExecute mStateSQLExecute;
	
	public UpdateMgr(Context context, String strVersionFrom)
	{
		mContext = context;
		mStrHeaderVersionFrom = "#" + strVersionFrom;
		mStateHeaderFinder = new StateHeaderFinder();
		mStateSQLExecute = new StateSQLExecute(mContext);
		mCurrentState = mStateHeaderFinder;
	}
		
	public boolean update() 
	{
		BufferedReader bufferedReader = null;
		try
		{
			//Open the update file
			InputStream stream = mContext.getAssets().open("update.maj");
			bufferedReader = new BufferedReader(new InputStreamReader(stream));
			String strLine = bufferedReader.readLine();
			while(strLine != null)
			{
				if (!mCurrentState.processLine(strLine))
				{
					// Returning here still goes through the finally block, so the reader is
					// closed.
					return false;
				}
				strLine = bufferedReader.readLine();
			};
		}
		catch (IOException ex) 
		{
			Log.d("Error", ex.getMessage());
			LogFileMgr.getInstance().logOut(TAG, ex.getMessage());
			return false;
		}
		finally
		{
			if (bufferedReader != null)
			{
				try{
					bufferedReader.close();
				}
				catch (IOException ex) 
				{
					Log.d("Error", ex.getMessage());
					LogFileMgr.getInstance().logOut(TAG, ex.getMessage());
					// A failure while closing turns the result into false, even after every line
					// has run.
					return false;
				}	
			}
		}
		
		// This point is also reached when no header matched, in which case no SQL has run but true
		// is still returned.
		return true;
	}
	
}
