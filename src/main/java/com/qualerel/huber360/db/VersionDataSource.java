/*
 * Reads the stored version of module Huber360 from TableVersion through the shared DataBaseHelper
 * and returns it as a VersionInfos.
 */
package com.qualerel.huber360.db;

import android.content.Context;
import android.database.Cursor;

public class VersionDataSource {

	public static final String TABLE  = "TableVersion";

	public static final String COLUMN_ID     = "_id";
	public static final String COLUMN_MODULE = "Module";
	public static final String COLUMN_MAJEUR  = "Majeur";
	public static final String COLUMN_MINEUR  = "Mineur";
	public static final String COLUMN_RELEASE = "Release";

	// Database fields
	private String[] allColumns = { COLUMN_ID, COLUMN_MODULE, COLUMN_MAJEUR, COLUMN_MINEUR, COLUMN_RELEASE };

	private DataBaseHelper mDBHelper;

	public VersionDataSource(Context context) {
		// Uses the helper instance that getInstance returns for this context.
		mDBHelper = DataBaseHelper.getInstance(context);
	}

	// Read the current version stored in the data base
	public VersionInfos getDataBaseVersion(){
		VersionInfos version = new VersionInfos();

		// Only the first matching row is used; with no match the result stays at 0.0.0 with an
		// empty mStrVersion.
		String strSel = "Module = 'Huber360'";
		Cursor cur  = mDBHelper.GetDatabase().query(TABLE, allColumns, strSel, null, null, null, null);

		cur.moveToFirst();
		if(!cur.isAfterLast())
		{
			long idx = cur.getLong(cur.getColumnIndex(COLUMN_MAJEUR));
			version.setVersion(cur.getLong(cur.getColumnIndex(COLUMN_MAJEUR)),
					cur.getLong(cur.getColumnIndex(COLUMN_MINEUR)),
					cur.getLong(cur.getColumnIndex(COLUMN_RELEASE)));
		}
		// The cursor is closed before returning, whether or not a row was found.
		cur.close();

		return version;
	}
}
