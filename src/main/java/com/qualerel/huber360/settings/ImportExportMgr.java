/*
 * Backs up and restores the app's database directory as a ZIP file at the root of external
 * storage. Export walks the database root recursively and writes one entry per directory and file,
 * so every entry name begins with the root folder's own name. Import deletes the current database
 * root and then extracts the archive under the app root directory. Both operations report success
 * as a boolean instead of throwing, and log or print any exception.
 */
package com.qualerel.huber360.settings;

import android.os.Environment;
import android.util.Log;

import com.qualerel.huber360.db.FileDataBaseMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ImportExportMgr
{
	public static final String STR_BACKUP_FILENAME = "Huber360_backup.zip" ; 
	public static final String STR_EXPORT_FILENAME = "Huber360.zip" ; 
	
	public static boolean exportDB(final String strFileName)
	{
		final String strRootDir = FileDataBaseMgr.getInstance().getDatabaseRootDir();
		final String strZipFilePath = Environment.getExternalStorageDirectory() + File.separator + strFileName;
		// Returns false if the archive cannot be created or written; zip catches the exception.
		return zip(strRootDir, strZipFilePath);
	}
	
	public static boolean importDB(final String strFileName)
	{
		boolean bRes = false;
		FileDataBaseMgr lFileDataBaseMgr = FileDataBaseMgr.getInstance();
		final String strZipFilePath = Environment.getExternalStorageDirectory().getPath() + File.separator + strFileName;
		File file = new File(strZipFilePath);
		// A missing archive returns false before anything is deleted.
		if (!file.exists()) 
		{
			bRes = false;
		}
		else
		{
			// The existing database is deleted before extraction starts, so extraction never
			// merges with old files.
			lFileDataBaseMgr.DeleteRecursive(new File(lFileDataBaseMgr.getDatabaseRootDir()));
			bRes = unzip(strZipFilePath, lFileDataBaseMgr.getAppRootDir());
		}
		return bRes;
	}
	
	// ZIP ENCODE //
	private static boolean zip(final String strSrc, final String strDest)
	{
		boolean bRes = false;
		try 
		{	
			FileOutputStream fout = new FileOutputStream(strDest);  
			ZipOutputStream zout = new ZipOutputStream(fout);
			try
			{
			// A null parent makes the source folder's own name the first path part of each entry.
			addDirToZipArchive(zout, new File(strSrc), null);
			// Flush the zip output stream
			zout.flush();			
			fout.flush();
			}
			finally
			{
				zout.close();
				fout.close();
			}
			// Reached only if the whole tree was written and both streams closed without an
			// exception.
			bRes = true;
		} 
		catch (FileNotFoundException e)  
		{
			e.printStackTrace();
		}
		catch (Exception e)  
		{
			e.printStackTrace();
		}
		return bRes;
	}
	
	public static void addDirToZipArchive(final ZipOutputStream zos, final File fileToZip, final String parrentDirectoryName) throws Exception	
	{
	    // A missing file or directory is skipped silently, so a missing database root produces an
	    // empty archive.
	    if (fileToZip == null || !fileToZip.exists()) 
	    {
	        return;
	    }	
	  
	    String zipEntryName = fileToZip.getName();
	    // Builds names such as "db" for the root, then "db/a.db" for a file inside it.
	    if (parrentDirectoryName!=null && !parrentDirectoryName.isEmpty()) 
	    {
	        zipEntryName = parrentDirectoryName + "/" + fileToZip.getName();
	    }	
	  
	    if (fileToZip.isDirectory()) 
	    {
	        System.out.println("+" + zipEntryName);
	        // Add a slash => it's a directory
	        zos.putNextEntry(new ZipEntry(zipEntryName + "/"));
	        // Call recursively addDirToArchive on every file inside this directory
	        for (File file : fileToZip.listFiles()) 
	        {
	            // The directory entry is written before its children, which lets unzip create the
	            // folder before writing files into it.
	            addDirToZipArchive(zos, file, zipEntryName);
	        }
	    }
	    else 
	    {
	        System.out.println("   " + zipEntryName);
	        byte[] buffer = new byte[1024];
	        FileInputStream fis = new FileInputStream(fileToZip);
	        try
	        {
	        // Begin writing a new ZIP entry, positions the stream to the start of the entry data.
	        zos.putNextEntry(new ZipEntry(zipEntryName));
	        int length;
	        // Copy bytes
	        while ((length = fis.read(buffer)) > 0) 
	        {
	            zos.write(buffer, 0, length);
	        }
	      
	        // Finally close and flush it
	        zos.closeEntry();
	        }
	        finally
	        {
	            fis.close();
	        }
	    }
	}
	
	//////////////////////////////////////////////////////////////////
	
	// ZIP DECODE //
	public static boolean unzip(final String strSrcZip, final String strDest)
	{
		boolean bRes = false;
		try  
		{
		  FileInputStream fin = new FileInputStream(strSrcZip);
		  ZipInputStream zin = new ZipInputStream(fin);
		  try
		  {
		  final String strDestCanonical = new File(strDest).getCanonicalPath();
		  ZipEntry ze = null;
		  while ((ze = zin.getNextEntry()) != null) 
		  {
		    Log.v("Decompress", "Unzipping " + ze.getName());
		    // Skip entries that would be extracted outside the destination directory
		    if (!new File(strDest+ze.getName()).getCanonicalPath().startsWith(strDestCanonical + File.separator))
		    {
		       continue;
		    }
		    if(ze.isDirectory()) 
		    {
		       File f = new File(strDest+ze.getName());
		       if(!f.isDirectory()) 
		       {
		         f.mkdirs();
		       }
		    } 
		    else 
		    {
		       // Parent folders are not created here; this relies on directory entries coming
		       // before their files, which addDirToZipArchive guarantees.
		       final FileOutputStream fout = new FileOutputStream(strDest+ze.getName());
		       try
		       {
		       byte[] buffer = new byte[8192];
		       int len;
		       // Reads only the current entry; read returns -1 at the end of that entry, not the
		       // end of the archive.
		       while ((len = zin.read(buffer)) != -1)  
		       {
		          fout.write(buffer, 0, len);
		       }
		       }
		       finally
		       {
		          fout.close();
		       }
		       zin.closeEntry();
		    }
		  }
		  }
		  finally
		  {
		    zin.close();
		  }
		  // Skipped entries do not cause false; only an exception does.
		  bRes = true;
		} catch(Exception e) 
		{
		  Log.e("Decompress", "unzip", e);
		}
		return bRes;
	}
}
