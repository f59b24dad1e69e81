package com.qualerel.huber360.srv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipHelper
{
	private static final int BUFFER_SIZE = 4096;

	/**
	 * Adds the file as an entry named by the file's name, at the root of the archive.
	 */
	public static void addFileToZip(ZipOutputStream zos, File file) throws IOException
	{
		FileInputStream fis = new FileInputStream(file);
		try
		{
			zos.putNextEntry(new ZipEntry(file.getName()));
			copy(fis, zos);
			zos.closeEntry();
		}
		finally
		{
			fis.close();
		}
	}

	/**
	 * Writes the entry into dest. Returns false, writing nothing, when the archive has no such
	 * entry.
	 */
	public static boolean getFileFromZip(String zipPath, String entryName, File dest) throws IOException
	{
		ZipFile zipFile = new ZipFile(zipPath);
		try
		{
			ZipEntry entry = zipFile.getEntry(entryName);
			if (entry == null)
				return false;

			InputStream is = zipFile.getInputStream(entry);
			FileOutputStream fos = new FileOutputStream(dest);
			try
			{
				copy(is, fos);
			}
			finally
			{
				fos.close();
				is.close();
			}
			return true;
		}
		finally
		{
			zipFile.close();
		}
	}

	private static void copy(InputStream is, OutputStream os) throws IOException
	{
		byte[] buffer = new byte[BUFFER_SIZE];
		int len;
		while ((len = is.read(buffer)) > 0)
		{
			os.write(buffer, 0, len);
		}
	}
}
