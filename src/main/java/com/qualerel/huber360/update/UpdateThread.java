/*
 * Runs the database update off the UI thread and reports the outcome as EventAppUpdate events.
 * Before updating, it exports a backup zip and sets an in-progress flag in private preferences. It
 * then runs UpdateMgr. Success clears the flag and posts UpdateDone. Failure posts UpdateRestore,
 * reimports the backup and posts UpdateError, and the flag stays set.
 */
package com.qualerel.huber360.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.settings.ImportExportMgr;
import com.qualerel.huber360.util.LogFileMgr;

import de.greenrobot.event.EventBus;

public class UpdateThread implements Runnable
{
	
	private final static String TAG = "UpdateThread";
	private static final String FILE_UPDATE_PREFERENCES = "UpdatePreferences";
	private static final String KEY_UPDATE_EN_COURS = "UpdateEnCours";
	
	private String mStrVersionFrom;
	private Context mContext;
	
	public UpdateThread(String strFrom,  Context context)
	{
		mStrVersionFrom = strFrom;
		mContext = context;
	}	
	
	@Override
	public void run() 
	{
		Log.d(TAG, "Start");

		SharedPreferences settings = mContext.getSharedPreferences(FILE_UPDATE_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// If an earlier run left the flag set, the export is skipped, so the backup taken before
		// that run is kept instead of being replaced by a partly updated database.
		if (!settings.getBoolean(KEY_UPDATE_EN_COURS, false))
		{
			if(!ImportExportMgr.exportDB("Huber360_backup.zip"))
			{
				LogFileMgr.getInstance().logOut(TAG, "Erreur exportDB");
			}
		}
		
		editor.putBoolean(KEY_UPDATE_EN_COURS, true);
		// commit writes the flag synchronously, so it is saved before any SQL runs.
		editor.commit();
		
		UpdateMgr updater = new UpdateMgr(mContext, mStrVersionFrom);
		boolean success = updater.update();
		if(success)
		{
			editor.putBoolean(KEY_UPDATE_EN_COURS, false);
			editor.commit();
			EventBus.getDefault().post(new EventAppUpdate (EventAppUpdate.EventAppUpdateType.EventAppUpdateType_UpdateDone));
		}
		else
		{
			// Restore is posted before the import so the screen shows the restoration message
			// while it runs, and the error event follows afterwards.
			EventBus.getDefault().post(new EventAppUpdate (EventAppUpdate.EventAppUpdateType.EventAppUpdateType_UpdateRestore));
			ImportExportMgr.importDB("Huber360_backup.zip");
			EventBus.getDefault().post(new EventAppUpdate (EventAppUpdate.EventAppUpdateType.EventAppUpdateType_UpdateError));
		}
	}
};
