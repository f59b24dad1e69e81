package com.qualerel.huber360.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.qualerel.huber360.util.LogFileMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton over a prebuilt database file copied from assets on first use. onCreate and onUpgrade
 * are empty because the schema comes with that file.
 */
public class DataBaseHelper extends SQLiteOpenHelper
{
	//The Android's default system path of your application database.
	private static String DB_PATH = "/data/data/com.qualerel.huber360/databases/";

	private static String DB_NAME = "Huber360.db";

	private SQLiteDatabase 	mDataBase; 
	private AtomicInteger 	mOpenCounter = new AtomicInteger();
	     
	private static DataBaseHelper 	mDBHelper 	= null;
	
	private final Context myContext;
	private static final String TAG = "DataBaseHelper";
	
	private DataBaseHelper(Context context) 
	{
		// Schema version 1. The base class gets the application context.
		super(context.getApplicationContext(), DB_NAME, null, 1);
        myContext = context.getApplicationContext();
    }	
	
	/**
	 * synchronized so that concurrent first calls create a single instance. Later calls ignore
	 * their context argument.
	 */
	public static synchronized DataBaseHelper getInstance(Context context) 
	{
		if (mDBHelper == null)
		{
			mDBHelper = new DataBaseHelper(context);			
		}
		
		return mDBHelper;
	}
	
	public SQLiteDatabase 	GetDatabase()	
	{
		return mDataBase;
	};
	
	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * */
	public void createDataBase() throws IOException
	{
		// Only a missing file triggers the copy. getReadableDatabase() first creates the directory
		// and an empty file, which is deleted before the copy. An IOException is logged and rethrown
		// as an unchecked Error.
		boolean dbExist = checkDataBase2();
 
		if(dbExist)
		{
			//do nothing - database already exist
		}
		else
		{
			//By calling this method and empty database will be created into the default system path
               //of your application so we are going to be able to overwrite that database with our database.
        	this.getReadableDatabase().close();
        	new File(DB_PATH + DB_NAME).delete();
 
        	try 
        	{
        		LogFileMgr.getInstance().logOut( TAG, "start copyDataBase()");
        		copyDataBase();
        		LogFileMgr.getInstance().logOut(TAG, "copyDataBase() OK");
        	} 
        	catch (IOException e) 
        	{
        		LogFileMgr.getInstance().logOut(TAG, e.getMessage());
        		throw new Error("Error copying database");
        	}
		}
	}
	
	
	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase()
    {
		SQLiteDatabase checkDB = null;

		try
		{
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch(SQLiteException e)
		{
			String message = e.getMessage();
			
			Log.d("test", message);
			//database does't exist yet.
		}
		
		if(checkDB != null)
		{
			checkDB.close();
		}
		
		return checkDB != null ? true : false;
    }
	
	private boolean checkDataBase2()
    {
		// Only checks that the file exists; the copy is renamed into place only once complete.
		File databaseFile = new File( DB_PATH + DB_NAME );
		return databaseFile.exists();
	}

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    private void copyDataBase() throws IOException
    {
    	//Open your local db as the input stream
    	InputStream myInput = myContext.getAssets().open(DB_NAME);
 
    	// Path of the database file
    	String outFileName = DB_PATH + DB_NAME;
    	File tmpFile = new File(outFileName + ".tmp");
 
    	//Open a temporary file as the output stream
    	OutputStream myOutput = new FileOutputStream(tmpFile);
 
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// read() returns -1 at end of stream; the loop also stops on 0.
    	while ((length = myInput.read(buffer))>0)
    	{
    		myOutput.write(buffer, 0, length);
    	}
 
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    	if (!tmpFile.renameTo(new File(outFileName)))
    	{
    		throw new IOException("Rename of copied database failed");
    	}
    }
 
    /**
     * mDataBase stays null, and GetDatabase() returns null, until this has been called.
     */
    public void openDataBase() throws SQLException
    {
    	//Open the database
        String myPath = DB_PATH + DB_NAME;
    	mDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
 
    /**
     * Closes the handle opened by openDataBase, then the helper's own.
     */
    @Override
	public synchronized void close() 
    {    	   
    	    if(mDataBase != null)
    		{
    	    	mDataBase.close();
    		}
    	   super.close();    	   
	}
 
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
 
	}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	}
	
	
	// Database fields
	public static final String TABLE_PATIENT = "TablePatient";
	public static final String COLUMN_ID	 = "_id";
	public static final String COLUMN_NAME	 = "Nom";
	
	private String[] allColumns = { COLUMN_ID,COLUMN_NAME };
	
	public void Query()
	{		
		Cursor cursor = mDataBase.query(TABLE_PATIENT, allColumns, null, null, null, null, null);
		
		PatientInfos patient = new PatientInfos();
		
		cursor.moveToFirst();
	    while (!cursor.isAfterLast()) 
	    {
	    	patient.mID = cursor.getLong(0);
	    	patient.mNom = cursor.getString(1);			
	    	
	        cursor.moveToNext();
	    }
	    cursor.close();
	    
	}//Query()
	 
}
