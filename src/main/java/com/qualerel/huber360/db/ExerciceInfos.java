/*
 * Holds one exercise as stored in TableExercice: its session, protocol, position, completion state
 * and date, level, and handle, board and heart rate measurements, together with names and target
 * type filled from the protocol tables. Its view, XML, cloning and type methods are defaults that
 * return 0, null or EXERCICE_TYPE_NULL, or do nothing; the type value is what SaveExerciceToDB
 * writes to the Type column. compareTo orders done exercises by date before undone ones ordered by
 * position, and the name helpers split the dotted translated name.
 */
package com.qualerel.huber360.db;

import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qualerel.huber360.util.StringHelper;

import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlSerializer;

public class ExerciceInfos implements Comparable<ExerciceInfos>{
	// BD
	public enum RowType {
	    ITEM_EXERCICE_TYPE1,
	    ITEM_EXERCICE_TYPE2,
	}
	 
	public long   mID						= 0;
	public long   mIDProtocole				= 0;
	public long   mIDSeance					= 0;
	public long   mPosition					= 0;
	public Date   mDateTime;
	/**
	 * The readers in ExerciceDataSource set mDateTime only when this is true.
	 */
	public boolean mDone					= false;
	public long	  mTimeSpan					= 0;
	public int	  mLevel					= 0;
  	public long	  mLeftHandleAverageStrength= 0;
  	public long	  mLeftHandleCoordination   = 0;
  	public long	  mLeftHandleNbHit			= 0;
  	public long	  mRightHandleAverageStrength = 0;
  	public long	  mRightHandleCoordination  = 0;
  	public long	  mRightHandleNbHit			= 0;
  	public long	  mBoardCoordination		= 0;
  	public long	  mBoardNbHit				= 0;
  	public long	  mHeartRatePulse				= 0;
	public String	mNomComplet = null;
	public String	mNomCompletTrad = null;
	public ProtocoleDataSource.eTargetType mTargetType			= ProtocoleDataSource.eTargetType.eTargetType_NULL;
	public long 	mTotalDuration			= 0;
	
	/**
	 * Values of the Type column; ExerciceDataSource filters rows on STANDARD and LIBRE.
	 */
	public static final int EXERCICE_TYPE_NULL      = 0;
	public static final int EXERCICE_TYPE_STANDARD  = 1;
	public static final int EXERCICE_TYPE_LIBRE     = 2;
	public static final int NB_MAX_ETAPES          	= 10;

	public int getViewType() { return (0); }
	public int getExerciceType() { return (EXERCICE_TYPE_NULL); }
	public ExerciceInfos cloneObject() { return ((ExerciceInfos)null); }
	public View FormatViewSeanceDone(View row, LayoutInflater inflater) { return ((View)null); }
	public View FormatViewSeanceTodo(View row, LayoutInflater inflater) { return ((View)null); }
	public View FormatViewSeanceEnCours(View row, LayoutInflater inflater) { return ((View)null); }
	public void  fillIDMap(LongSparseArray<Long> mapProtocoleLibreID) {};
	public void  formatTrameXML(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {};
	public void computeTotalDuration(TextView viewValue) {};
	
	@Override
	public int compareTo(ExerciceInfos entry) 
	{
		// When both are undone they compare by position, so positions 3 and 5 give -1; when only
		// one is undone it sorts after the other; when both are done they compare by mDateTime,
		// which must then be non-null on both.
		int nResultat = (!mDone && !entry.mDone) ? ((mPosition >= entry.mPosition) ? (mPosition > entry.mPosition) ? 1 : 0 : -1) : ((!mDone) ? 1 : ((entry.mDone) ? mDateTime.compareTo(entry.mDateTime) : -1));
		return (nResultat);
	}

    protected String	getEnsembleName() 
    { 
		String stEnsembleName = "NULL";
		// Returns the second dot-separated token, so "a.b.c" gives "b", and fewer than two tokens
		// give "NULL"; mNomCompletTrad must be non-null because StringTokenizer rejects null.
		StringTokenizer st = new StringTokenizer(mNomCompletTrad,".");
		if (st.hasMoreTokens()) st.nextToken();
		if (st.hasMoreTokens())
			stEnsembleName = st.nextToken();
		return (stEnsembleName);
    }

    protected String	getExerciceName() 
    { 
		String stExerciceName = "NULL";
		String strMark = new String();
		if (StringHelper.isRTL())
			strMark =  new String("\u200F");
		// Joins tokens three to five with " - ", so "a.b.c.d.e" gives "c - d - e"; under RTL the
		// mark U+200F prefixes the result, and fewer than three tokens give "NULL".
		StringTokenizer st = new StringTokenizer(mNomCompletTrad,".");
		if (st.hasMoreTokens()) st.nextToken();
		if (st.hasMoreTokens()) st.nextToken();
		if (st.hasMoreTokens())
			stExerciceName = strMark + st.nextToken();
		if (st.hasMoreTokens())
			stExerciceName += " - " + st.nextToken();
		if (st.hasMoreTokens())
			stExerciceName += " - " + st.nextToken();
		return (stExerciceName);
    }
	
	// trame XML
    public static final String KEY_PROTOCOL = "Protocol";
    /**
     * Element and attribute names for exercise entries in the XML frame written through
     * XmlSerializer.
     */
    public static final String KEY_CUSTOM_PROTOCOL = "CustomProtocol";
    public static final String ATTR_PROTOCOL_ID = "ProtocolId";
    public static final String ATTR_PROTOCOL_REF_ID = "ProtocolRefId";
    public static final String ATTR_LEVEL = "Level";
}
