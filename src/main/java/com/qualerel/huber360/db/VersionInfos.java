/*
 * Holds a major.minor.release version both as numbers and as text. It can be filled from a dotted
 * string or from three numbers, and two versions are compared field by field.
 */
package com.qualerel.huber360.db;

import com.qualerel.huber360.util.LogFileMgr;

import java.util.Locale;
import java.util.StringTokenizer;

public class VersionInfos {

	private static final String TAG = "VersionInfos";
	
	public static final int ARGUMENT_VERSION_EQUAL        =  0;
	public static final int ARGUMENT_VERSION_LOWER        = -1;
	public static final int ARGUMENT_VERSION_GREATER      =  1;
	
	public String mStrVersion = new String();
	public long mMajor = 0;
	public long mMinor = 0;
	public long mRelease = 0;
	
	/**
	 * Splits the string on dots; missing parts keep their previous values, so "2.5" sets major 2
	 * and minor 5 and leaves release unchanged. A non-numeric part is logged and stops parsing,
	 * keeping the parts already read, while mStrVersion keeps the raw string.
	 */
	public void setVersion(String strVersion)
	{
		mStrVersion = strVersion;
		
		StringTokenizer strTok = new StringTokenizer(mStrVersion, ".");
		try
		{
			if(strTok.hasMoreTokens())
				this.mMajor = Long.parseLong(strTok.nextToken());
			if(strTok.hasMoreTokens())
				this.mMinor = Long.parseLong(strTok.nextToken());
			if(strTok.hasMoreTokens())
				this.mRelease = Long.parseLong(strTok.nextToken());
		}
		catch(NumberFormatException numEx)
		{
			LogFileMgr.getInstance().logOut(TAG, numEx.getMessage());
		}
	}
	
	public void setVersion(long major, long minor, long release)
	{
		mMajor   = major;
		mMinor   = minor;
		mRelease = release;
		// Locale.US keeps plain ASCII digits, so 1, 4 and 2 give "1.4.2".
		mStrVersion = String.format(Locale.US, "%d.%d.%d", mMajor, mMinor, mRelease);
	}

	/**
	 * The sign describes the argument, which is the reverse of Comparable: this 1.4.2 against
	 * argument 1.5.0 returns ARGUMENT_VERSION_GREATER (1), and against 1.3.9 it returns
	 * ARGUMENT_VERSION_LOWER (-1).
	 */
	public int compareTo(VersionInfos version) {
		// current < argument
		if( (mMajor < version.mMajor) || 
				((mMajor == version.mMajor) && (mMinor < version.mMinor)) ||
				((mMajor == version.mMajor) && (mMinor == version.mMinor) && (mRelease < version.mRelease)))
			return ARGUMENT_VERSION_GREATER;

		// only if current >= argument
		if( (mMajor > version.mMajor) || 
				((mMajor == version.mMajor) && (mMinor > version.mMinor)) ||
				((mMajor == version.mMajor) && (mMinor == version.mMinor) && (mRelease > version.mRelease)))
			return ARGUMENT_VERSION_LOWER;

		return ARGUMENT_VERSION_EQUAL;
	}
	
	
}
