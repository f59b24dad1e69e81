/*
 * A process-wide holder for the app's file layout on disk. Initialize must run once before any
 * getter or path builder, because the directory fields stay null until then. It creates the image
 * and bilan folders under the fixed internal databases path, seeds the bilan folder with sample
 * point files when that folder is first made, and makes the PDF export folder on external storage.
 * It also refreshes the help PDFs from assets and clears the temporary progression folder. Bilan
 * point sets are stored as text files with one "x;y;" line per point, named from a prefix plus the
 * bilan id.
 */
package com.qualerel.huber360.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.util.LogFileMgr;
import com.qualerel.huber360.util.Vector2D;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class FileDataBaseMgr
{
	// constantes
	public static final String DIR_CONTACT_IMAGE = "ContactImage";
	public static final String DIR_KINE_IMAGE = "KineImage";
	public static final String DIR_ETAPE_IMAGE = "EtapeImage";
	public static final String DIR_ANAMNESE_IMAGE = "AnamneseImage";
	public static final String DIR_CONTACT_BILAN = "ContactBilan";
	public static final String DIR_CONTACT_PDF = "Export_HUBER360";
	private static final String DIR_PROGRESSION = "ProgressionTemp";
	
	// préfixes des fichiers de points du bilan
	public static final String STR_FILENAME_EYES_OPENED = "StabilityEyesOpened_";
	public static final String STR_FILENAME_EYES_CLOSED = "StabilityEyesClosed_";
	public static final String STR_FILENAME_UNIPODAL_LEFT = "UnipodalLeft_";
	public static final String STR_FILENAME_UNIPODAL_RIGHT = "UnipodalRight_";
	public static final String STR_FILENAME_WALK = "Walk_";
	
	// gestion du mode singleton
	private static FileDataBaseMgr mFileDataBaseMgr = null;
	
	// données
	private File	mInternalDatabasesDir;
	private File	mExternalFilesDir;
	private File	mContactImageDir;
	private File	mKineImageDir;
	private File	mEtapeImageDir;
	private File	mAnamneseImageDir;
	private File	mBilanDir;
	private File	mPdfDir;
	
	private File mHelpPdfFrFile;
	private File mHelpPdfDeFile;
	private File mHelpPdfDefaultFile;
	
	// log
	private static String TAG = "FileDataBaseMgr";
	private static String DB_PATH_DATABASE = "/data/data/com.qualerel.huber360/databases/";
	private static String DB_PATH_ROOT = "/data/data/com.qualerel.huber360/";

	public static final String FILENAME_UPDATE = "update.maj";
	
	public static final String FILENAME_HELP_FR = "GU Application tablette H360_H_10_17.pdf";
	public static final String FILENAME_HELP_DE = "HUBER 360 Softwarw neu - V 2.03 DEUTSCH.pdf";
	public static final String FILENAME_HELP_DEFAULT = "User guide Application  H360_GB_V6.pdf";
	
	public static final String[] mArrayHelpFileToDelete =
			{
				"GU Application tablette H360_H_01_16.pdf",
				"User guide Application  H360_GB_V5.pdf"
			};
		
	// gestion du mode singleton
	private FileDataBaseMgr()
	{
	}

	/**
	 * The instance is created lazily under synchronization, but it holds no paths until
	 * Initialize(Context) is called on it.
	 */
	public static synchronized FileDataBaseMgr getInstance()
	{
		if (mFileDataBaseMgr == null)
		{
			mFileDataBaseMgr = new FileDataBaseMgr();
		}
		return mFileDataBaseMgr;
	}
	
	public void Initialize(Context context)
	{
		// This is the app-specific external folder, and the help PDFs and the progression folder
		// are placed under it.
		mExternalFilesDir = context.getApplicationContext().getExternalFilesDir(null);
		
		// vérifie que les répertoires existent
		mInternalDatabasesDir = new File(DB_PATH_DATABASE);
		
		// dossier ContactImage
		mContactImageDir = new File(mInternalDatabasesDir, DIR_CONTACT_IMAGE);
		// Each folder follows the same pattern: it is created when absent, and a mkdirs failure is
		// only logged to logcat and the log file while Initialize carries on.
		if (!mContactImageDir.exists())
		{
			if (!mContactImageDir.mkdirs())
			{
				Log.d(DIR_CONTACT_IMAGE, "failed to create directory");
				LogFileMgr.getInstance().logOut(TAG, String.format("failed to create directory %1s", mContactImageDir.getPath()));
			}
		}
		
		// dossier KineImage
		mKineImageDir = new File(mInternalDatabasesDir, DIR_KINE_IMAGE);
		if (!mKineImageDir.exists())
		{
			if (!mKineImageDir.mkdirs())
			{
				Log.d(DIR_KINE_IMAGE, "failed to create directory");
				LogFileMgr.getInstance().logOut(TAG, String.format("failed to create directory %1s", mKineImageDir.getPath()));
			}
		}
		
		// dossier EtapeImage
		mEtapeImageDir = new File(mInternalDatabasesDir, DIR_ETAPE_IMAGE);
		if (!mEtapeImageDir.exists())
		{
			if (!mEtapeImageDir.mkdirs())
			{
				Log.d(DIR_ETAPE_IMAGE, "failed to create directory");
				LogFileMgr.getInstance().logOut(TAG, String.format("failed to create directory %1s", mEtapeImageDir.getPath()));
			}
		}
		
		// dossier AnamneseImage
		mAnamneseImageDir = new File(mInternalDatabasesDir, DIR_ANAMNESE_IMAGE);
		if (!mAnamneseImageDir.exists())
		{
			if (!mAnamneseImageDir.mkdirs())
			{
				Log.d(DIR_ANAMNESE_IMAGE, "failed to create directory");
				LogFileMgr.getInstance().logOut(TAG, String.format("failed to create directory %1s", mAnamneseImageDir.getPath()));
			}
		}
		
		// dossier des points mémorisés lors du bilan
		mBilanDir = new File(mInternalDatabasesDir, DIR_CONTACT_BILAN);
		if (!mBilanDir.exists())
		{
			if (!mBilanDir.mkdirs())
			{
				Log.d(DIR_CONTACT_BILAN, "failed to create directory");
				LogFileMgr.getInstance().logOut(TAG, String.format("failed to create directory %1s", mBilanDir.getPath()));
			}
			
            // The sample copy sits inside the branch for a missing folder, so the sample files are
            // written only when the bilan folder is first created. An IOException on one file
            // skips the remaining copies but keeps the ones already made.
            try
			{
            	LogFileMgr.getInstance().logOut(TAG, String.format("Copie fichiers exemples"));

            	// Each name follows the pattern that getPointsBilan builds, so these become the
            	// point files of bilan id 1, for example StabilityEyesOpened_1.dat.
            	copyFileBilanDataBase(context, STR_FILENAME_EYES_OPENED + "1" + ".dat");
				copyFileBilanDataBase(context, STR_FILENAME_EYES_CLOSED + "1" + ".dat");
				copyFileBilanDataBase(context, STR_FILENAME_UNIPODAL_LEFT + "1" + ".dat");
				copyFileBilanDataBase(context, STR_FILENAME_UNIPODAL_RIGHT + "1" + ".dat");
				copyFileBilanDataBase(context, STR_FILENAME_WALK + "1" + ".dat");
			}
            catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		// dossier des fichiers PDF
		mPdfDir = new File(Environment.getExternalStorageDirectory(), DIR_CONTACT_PDF);
		// Exported PDFs go to the shared external storage root rather than the app-specific
		// folder.
		if (!mPdfDir.exists())
		{
			if (!mPdfDir.mkdirs())
			{
				Log.d(DIR_CONTACT_PDF, "failed to create directory");
				LogFileMgr.getInstance().logOut(TAG, String.format("failed to create directory %1s", mPdfDir.getPath()));
			}
		}
		
		// passe avant pour supprimer les fichiers HELP a supprimer
		for (String strFileName : mArrayHelpFileToDelete)
		{
			// Outdated help files are removed before the current ones are copied; the result of
			// delete is not checked.
			File fileTodelete = new File(context.getApplicationContext().getExternalFilesDir(null), strFileName);
			
			if (fileTodelete.exists())
			{
				fileTodelete.delete();
			}
		}
		
		// Each help PDF is copied from assets only when missing. One IOException skips the rest of
		// this block, so later help files are then not copied on this run.
		try
		{
			// fichier aide
			mHelpPdfFrFile = new File(context.getApplicationContext().getExternalFilesDir(null), FILENAME_HELP_FR);
			
			if (!mHelpPdfFrFile.exists())
			{
				copyFileFromAsset(context, FILENAME_HELP_FR, mHelpPdfFrFile.getPath());
			}
			
			mHelpPdfDeFile = new File(context.getApplicationContext().getExternalFilesDir(null), FILENAME_HELP_DE);
			
			if (!mHelpPdfDeFile.exists())
			{
				copyFileFromAsset(context, FILENAME_HELP_DE, mHelpPdfDeFile.getPath());
			}
			
			mHelpPdfDefaultFile = new File(context.getApplicationContext().getExternalFilesDir(null), FILENAME_HELP_DEFAULT);
			
			if (!mHelpPdfDefaultFile.exists())
			{
				copyFileFromAsset(context, FILENAME_HELP_DEFAULT, mHelpPdfDefaultFile.getPath());
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			
			LogFileMgr.getInstance().logOut(TAG, String.format("failed to copy help file"));
		}
		
		// supprime le dossier de progression
		deleteProgressionDir();
	}
	
	public String getBilanDir()
	{
		return mBilanDir.getPath();
	}
	
	public String getDatabaseRootDir()
	{
		return mInternalDatabasesDir.getPath();
	}
	
	public String getAppRootDir()
	{
		return DB_PATH_ROOT;
	}
	
	public String getExternalFilesDir()
	{
		return mExternalFilesDir.getPath();
	}
	
	public String getPdfDir()
	{
		return mPdfDir.getPath();
	}

	public String getHelpPdfFileFr()
	{
		// The returned file is chosen from the default locale language: "fr" gives the French
		// guide, "de" the German guide, and any other value, for example "en", the default guide.
		String lang = Locale.getDefault().getLanguage();

		if ("fr".equals(lang))
		{
			return mHelpPdfFrFile.getPath();
		}

		if ("de".equals(lang))
		{
			return mHelpPdfDeFile.getPath();
		}
		
		return mHelpPdfDefaultFile.getPath();
	}
	
	// gestion du rép de progression
	public void initProgressionDir()
	{
		// This rebuilds the same path as deleteProgressionDir and getProgressionDir, so all three
		// refer to one folder under the external files folder.
		File dirProgression = new File(mExternalFilesDir, DIR_PROGRESSION);
		if (!dirProgression.exists())
		{
			// le répertoire n'existe pas
			if (!dirProgression.mkdirs())
			{
				Log.d(TAG, String.format("failed to create directory %1s", dirProgression.getPath()));
				LogFileMgr.getInstance().logOut(TAG, String.format("failed to create directory %1s", dirProgression.getPath()));
			}
		}
	}
	
	public void deleteProgressionDir()
	{
		File dirProgression = new File(mExternalFilesDir, DIR_PROGRESSION);
		if (dirProgression.exists())
		{
			// The whole tree goes, because DeleteRecursive removes children before their parent.
			DeleteRecursive(dirProgression);
		}
	}
	
	public String getProgressionDir()
	{
		File dirProgression = new File(mExternalFilesDir, DIR_PROGRESSION);
		return dirProgression.getPath();
	}
	
	public void SetContactImage(ImageView imageView, long ID)
	{
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inSampleSize 2, the decoder reads every second pixel in each direction, so a
        // 1000x800 photo becomes 500x400 and uses about a quarter of the memory.
        options.inSampleSize = 2;

        String strtrPhotoPath = formatPatientImagePath(ID);
        File file = new File(strtrPhotoPath);
        // When no photo exists for this id, the bundled large_person drawable is shown instead.
        if ((file != null) && file.exists())
        {
	        Bitmap bm = BitmapFactory.decodeFile(strtrPhotoPath, options);
	        
	        imageView.setImageBitmap(bm);
        }
        else
        {
        	imageView.setImageResource(R.drawable.large_person);
        }
	}
	
	// copie un fichier d'exemple
	private void copyFileBilanDataBase(Context context, String strFileName) throws IOException
	{
		// Open the asset file as the input stream
	 	InputStream myInput = context.getAssets().open(strFileName);
	 	 
	 	// Destination path in the bilan directory
	 	String outFileName = mBilanDir.getPath() + File.separator + strFileName;
	 	 
	 	// Open the destination file as the output stream
	 	OutputStream myOutput = new FileOutputStream(outFileName);
	 	 
		// transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		// Bytes are copied in 1024-byte chunks until read reports the end of the stream.
		while ((length = myInput.read(buffer)) > 0)
		{
			myOutput.write(buffer, 0, length);
		}
	 	 
		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
	
	public String formatPatientImagePath(long IDPatient)
	{
		// The photo path is built from the id alone; for example, ID 42 gives <ContactImage
		// folder>/42.jpg.
		return mContactImageDir.getPath() + File.separator + String.valueOf(IDPatient) + ".jpg";
	}
	
	public String formatKineImagePath(long IDKine)
	{
		return mKineImageDir.getPath() + File.separator + String.valueOf(IDKine) + ".jpg";
	}
	
	public String formatEtapeImagePath(long IDEtape)
	{
		return mEtapeImageDir.getPath() + File.separator + String.valueOf(IDEtape) + ".jpg";
	}
	
	public String formatAnamneseImagePath(long IDAnamnese, boolean bfront)
	{
		// Each anamnesis id has two images; for example, id 7 with bfront true gives 7_front.jpg,
		// and with bfront false gives 7_back.jpg.
		return mAnamneseImageDir.getPath() + File.separator + String.valueOf(IDAnamnese) + (bfront ? "_front" : "_back") + ".jpg";
	}
	
	// copie un fichier de l'asset
	public void copyFileFromAsset(Context context, String SrcPath, String DestPath) throws IOException
	{
		// Open the asset file as the input stream
	 	InputStream myInput = context.getAssets().open(SrcPath);
	 	 
	 	// Open the destination file as the output stream
	 	OutputStream myOutput = new FileOutputStream(new File(DestPath));
	 	 
		// transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0)
		{
			myOutput.write(buffer, 0, length);
		}
	 	 
		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
	
	// copie un fichier d'un chemin à l'autre
	public void copyFile(Context context, String SrcPath, String DestPath) throws IOException
	{
		// Open the source file as the input stream
	 	InputStream myInput = new FileInputStream(new File(SrcPath));
	 	// The nested try/finally blocks close the output and then the input even if opening the
	 	// output or the copy loop throws.
	 	try
	 	{
	 	 
	 	// Open the destination file as the output stream
	 	OutputStream myOutput = new FileOutputStream(new File(DestPath));
	 	try
	 	{
	 	 
		// transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0)
		{
			myOutput.write(buffer, 0, length);
		}
	 	 
		// Close the streams
		myOutput.flush();
		}
		finally
		{
		myOutput.close();
		}
		}
		finally
		{
		myInput.close();
		}
	}
		
	// backup database
	public void backupDatabase(Context context) throws IOException
	{
		// Open your local db as the input stream
		File file = new File(mInternalDatabasesDir + "/Huber360.db");
	 	// The database file is read from the fixed internal path; for example,
	 	// <databases>/Huber360.db is copied to <databases>/Huber360.db_backup.
	 	InputStream myInput = new FileInputStream(file);
	 	 
	 	// Path of the backup copy
	 	String outFileName = mInternalDatabasesDir + "/Huber360.db_backup";
	 	 
	 	// Open the backup file as the output stream
	 	OutputStream myOutput = new FileOutputStream(outFileName);
	 	 
		// transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0)
		{
			myOutput.write(buffer, 0, length);
		}
	 	 
		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
	
	public void DeleteRecursive(File fileOrDirectory)
	{
	    // Children are deleted first because File.delete cannot remove a folder that still has
	    // entries.
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteRecursive(child);

	    fileOrDirectory.delete();
	}
	
	// point bilan
	public ArrayList<Vector2D> getPointsBilan(long IDBilan, String strFileName)
	{
		// The file name is the prefix plus the id plus ".dat"; for example, "Walk_" with id 5
		// gives <bilan folder>/Walk_5.dat.
		String strFilePath = mBilanDir.getPath() + File.separator + strFileName + String.valueOf(IDBilan) + ".dat";
		
		return getPoints(strFilePath);
	}
	
	public void setPointsBilan(long IDBilan, String strFileName, ArrayList<Vector2D> pointArray)
	{
		String strFilePath = mBilanDir.getPath() + File.separator + strFileName + String.valueOf(IDBilan) + ".dat";
		
		setPoints(strFilePath, pointArray);
	}
	
	public void deletePointsBilan(long IDBilan, String strFileName)
	{
		String strFilePath = mBilanDir.getPath() + File.separator + strFileName + String.valueOf(IDBilan) + ".dat";
		
		File file = new File(strFilePath);
		// A missing file is not an error. A failed delete is only logged, with the folder path
		// rather than the file path.
		if (file.exists())
		{
			boolean bRes = file.delete();
			if (bRes == false)
			{
				LogFileMgr.getInstance().logOut(TAG, "deletePointsBilan " + mBilanDir.getPath());
			}
		}
	}
	
	private ArrayList<Vector2D> getPoints(String strFilePath)
	{
		// An empty file yields an empty list, while a missing or unreadable file yields null, so
		// callers must check for both.
		ArrayList<Vector2D> pointArray = new ArrayList<Vector2D>();

		File file = new File(strFilePath);
        try
        {
        	BufferedReader br = new BufferedReader(new FileReader(file));

        	String line;
        	while ((line = br.readLine()) != null)
        	{
        		// The trailing ";" written by setPoints produces no extra part, because split
        		// drops trailing empty strings. For example, "1.5;-2.0;" becomes the point (1.5,
        		// -2.0); a line that is not numeric throws NumberFormatException, which this catch
        		// does not handle.
        		String[] parts = line.split(";");	
        		Vector2D vector = new Vector2D(Double.parseDouble(parts[0]), Double.parseDouble(parts[1])); 
        		pointArray.add(vector);
        	}
        	br.close();
        }
		catch (IOException ex)
		{
			LogFileMgr.getInstance().logOut(TAG, String.format("getPoints(%1s) impossible", strFilePath));
			return null;
		};
		
		return pointArray;
	}
	
	private void setPoints(String strFilePath, ArrayList<Vector2D> pointArray)
	{
		File file = new File(strFilePath);
        try
        {
        	// FileWriter truncates any existing file, so the list fully replaces the stored points
        	// for that bilan.
        	BufferedWriter br = new BufferedWriter(new FileWriter(file));
        	try
        	{
        	
    		for (int i = 0; i < pointArray.size(); i++)
    		{
    			// Each point is written as "x;y;" using Double.toString, for example "1.5;-2.0;",
    			// which is the format getPoints parses back.
    			br.write(Double.toString(pointArray.get(i).mX) + ";" + Double.toString(pointArray.get(i).mY) + ";\n");
    		}
    		
        	}
        	finally
        	{
        	br.close();
        	}
        }
		catch (IOException ex)
		{
			// Write errors are only logged, and the caller gets no signal that the points were not
			// saved.
			LogFileMgr.getInstance().logOut(TAG, String.format("setPoints(%1s) impossible", strFilePath));
			return ;
		};
	}
}
