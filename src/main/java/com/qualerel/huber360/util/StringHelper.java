package com.qualerel.huber360.util;

import android.content.res.Resources;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringHelper {

	public static final String	STR_PROGRAMME_LIBRE	= "__Reserved24011977";

	public static final String	STR_PREFIX_CUSTOM_FILE	= "custom_";

	/**
	 * Also returned by the name extractors below when the wanted token is absent.
	 */
	public static final String	STR_DATETIME_NULL	= "NULL";

	public static final String STR_RTL_MARK = "\u200F"; //Unicode char for RTL mark


	/**
	 * Reads the string's ISO-8859-1 bytes back as UTF-8, which turns UTF-8 text that was decoded
	 * as Latin-1 back into the real characters. Returns null only if a charset is unsupported; a
	 * null argument throws.
	 */
	public static String convertFromUTF8(String s) {
		String out = null;
		try {
			out = new String(s.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return out;
	}

	/**
	 * Reverse of convertFromUTF8: each non-ASCII character becomes one char per UTF-8 byte, so the
	 * result is longer than the input.
	 */
	public static String convertToUTF8(String s) {
		String out = null;
		try {
			out = new String(s.getBytes("UTF-8"), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return out;
	}


	/**
	 * Returns null when the text does not start with "yyyy-MM-dd HH:mm:ss", so callers must check.
	 * The value is read in the device's default time zone.
	 */
	public static Date ParseDateTime(String strDateTime) {
		Date parsed = null;

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			parsed = format.parse(strDateTime);
			System.out.println(parsed.toString());

		} catch (ParseException pe) {
			System.out.println("ERROR: Cannot parse \"" + strDateTime + "\"");
		}

		return parsed;
	}

	public static String FormatDateTime(Date dateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(dateTime);
	}

    /**
     * Format a Date like : Mon 28 Jan 2013
     * @param dateTime
     * @return
     */
	public static String FormatStringDateTime(Date dateTime) {
        String pattern = "EEE dd MMM yyyy";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
		return simpleDateFormat.format(dateTime);
	}

    /**
     * Format a Date like : 28 Jan 13
     * @param dateTime
     * @return
     */
    public static String FormatChartStringDateTime(Date dateTime) {
        String pattern = "dd MMM yy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return simpleDateFormat.format(dateTime);
    }

    /**
     * Format a Date like : dd_MM_yyyy_HHmmss
     * @param dateTime
     * @return
     */
    public static String FormatFileNameDateTime(Date dateTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateTime);
        // Calendar.MONTH is zero-based, hence the +1; 5 March 2013 14:07:09 gives
        // "05_03_2013_140709".
        return String.format("%02d_%02d_%d_%02d%02d%02d",cal.get(Calendar.DAY_OF_MONTH),
                               cal.get(Calendar.MONTH) + 1,
                               cal.get(Calendar.YEAR),
                               cal.get(Calendar.HOUR_OF_DAY),
                               cal.get(Calendar.MINUTE),
                               cal.get(Calendar.SECOND));
    }

	/**
	 * Filter a string so we can use it with SqLite Database
	 * 
	 * @param strInput
	 *            : string we want to filter
	 * @return filtered string
	 */
	public static String FilterSqliteString(String strInput) {
		// Processing
		String strOutput = strInput.replace("'", "''");

		return strOutput;
	}

    public static boolean isRTL() {
        String lang = Locale.getDefault().getLanguage();

        if ("iw".equals(lang) || // deprecated code for Hebrew still used in some Android versions
                "ar".equals(lang) || "fa".equals(lang) || "ur".equals(lang))

            return true;

        return false;

    }

	/**
	 * Extract the ensemble name from a resource name
	 * 
	 * @param strSrc
	 *            : ensemble file name
	 * @return Ensemble name
	 */
	public static String getEnsembleName(String strSrc) {
		// Variables
		String strValue = STR_DATETIME_NULL;

		// The name is the second dot-separated token: "p.Ens.x" gives "Ens". Empty tokens are
		// skipped, so "p..Ens" also gives "Ens".
		StringTokenizer strTok = new StringTokenizer(strSrc, ".");

		if (strTok.hasMoreTokens()) {
			// Skip protocole name
			strTok.nextToken();
		}

		if (strTok.hasMoreTokens()) {
			// Get Ensemble Name
			strValue = strTok.nextToken();
		}

		return strValue;
	}

	/**
	 * Extract the exercice name from a resource exercice name
	 * 
	 * @param strSrc
	 *            : exercice file name
	 * @return Exercice name
	 */
	public static String getExerciceName(String strSrc) {
		// Variables
		String strValue = STR_DATETIME_NULL;
        String strMark = new String();

        // The mark is only put in front of the name, so the name starts right-to-left in RTL
        // locales.
        if( isRTL()) {
            strMark = new String(STR_RTL_MARK);
        }

		// Expected layout is protocol.ensemble.name.number.text: "p.e.Squat.3.Intro" gives "Squat
		// - 3 - Intro". Tokens after the fifth are ignored.
		StringTokenizer strTok = new StringTokenizer(strSrc, ".");

		if (strTok.hasMoreTokens()) {
			// Skip protocole name
			strTok.nextToken();
		}

		if (strTok.hasMoreTokens()) {
			// Skip ensemble name
			strTok.nextToken();
		}

		if (strTok.hasMoreTokens()) {
			// Get exercice Name
			strValue = strMark + strTok.nextToken();
		}

		// Get Exercice Number
		if (strTok.hasMoreTokens()) {
			strValue += " - " + strTok.nextToken();
		}

		// Get exercice Text
		if (strTok.hasMoreTokens()) {
			strValue += " - " + strTok.nextToken();
		}
		return strValue;
	}

	/**
	 * Extract the etape name from a resource name
	 * 
	 * @param strSrc
	 *            : etape file name
	 * @return etape name
	 */
	public static String getEtapeName(String strSrc) {
		// Variables
		String strValue = STR_DATETIME_NULL;
		String strNextValue = STR_DATETIME_NULL;
        new String();

		// strValue lags one token behind, so this returns the next-to-last token: "a.b.c.d" gives
		// "c", and a single token gives "NULL".
		StringTokenizer strTok = new StringTokenizer(strSrc, ".");
		while (strTok.hasMoreTokens()) {
			strValue = strNextValue;
			strNextValue = strTok.nextToken();
		}

		return strValue;
	}

	/**
	 * Extract all exercices names from a resource name
	 * 
	 * @param strSrc
	 *            : exercice file name
	 * @return Exercice name
	 */
	public static String getAllExerciceName(String strSrc) {
		// Variables
		String strValue = STR_DATETIME_NULL;
		ArrayList<String> arString = new ArrayList<String>();

		StringTokenizer strTok = new StringTokenizer(strSrc, ".");

		if (strTok.hasMoreTokens()) {
			// Skip protocole name
			strTok.nextToken();
		}

		if (strTok.hasMoreTokens()) {
			// Skip ensemble name
			strTok.nextToken();
		}

		if (strTok.hasMoreTokens()) {
			// Get exercice Name
			arString.add(strTok.nextToken());

			while (strTok.hasMoreTokens()) {
				arString.add(strTok.nextToken());
			}

			// Building string for return
			strValue = arString.get(0);
			// Stops before the last token, so it is left out: "p.e.A.B.C" gives "A - B", and
			// "p.e.A" gives "A".
			for (int i = 1; i < arString.size() - 1; i++) {
				strValue += (" - " + arString.get(i));
			}
		}

		return strValue;
	}

	/**
	 * Extract 1 value from an XML next format String :
	 * PT78H12M25S (78h 12min 25 sec)
	 * 
	 * @param strTime
	 * @return time in second
	 */
	public static long extractXMLTime(String strTime) {
		// Each unit is searched anywhere in the string and missing units count as 0: "PT1H2M3S"
		// gives 3723. A number too large for a long throws NumberFormatException.
		long lValue = 0;

		// Extract Hour
		Pattern p = Pattern.compile("[0-9]+H");
		Matcher m = p.matcher(strTime);

		if (m.find()) {
			String strHour = m.group(0).replace("H", "");
			lValue += 3600 * Long.parseLong(strHour);
		}

		// Extract Minutes
		p = Pattern.compile("[0-9]+M");
		m = p.matcher(strTime);

		if (m.find()) {
			String strMin = m.group(0).replace("M", "");
			lValue += 60 * Long.parseLong(strMin);
		}

		// Extract Sec
		p = Pattern.compile("[0-9]+S");
		m = p.matcher(strTime);

		if (m.find()) {
			String strSec = m.group(0).replace("S", "");
			lValue += Long.parseLong(strSec);
		}

		return lValue;
	}

	/**
	 * Format time in sec 
	 * 
	 * @param timeSec
	 * @return time in format mn mn'ss''
	 */
	public static String formatTimeMnSec(long timeSec) {
		// Minutes are not capped at 60: 3725 gives "62'05''".
		return String.format("%02d'%02d''", timeSec/60, timeSec%60);
	}
	
	/**
	 * Set the correct gender for exercices name
	 * 
	 * @param strSrc
	 *           : Exercice name 
	 * @param bSexeFemme
	 * 			 : is female/woman
	 * @return String with correct gender
	 */
	public static String setSexeNomProtocole(String strSrc, boolean bSexeFemme) {
		
		// The match is case-sensitive, so "Woman" never contains "Man" and the two branches cannot
		// undo each other. Every occurrence is replaced.
		if(strSrc.contains("Man") && bSexeFemme) {
			strSrc = strSrc.replace("Man", "Woman"); 
		} else if(strSrc.contains("Woman") && !bSexeFemme) {
			strSrc = strSrc.replace("Woman", "Man"); 
		}
			
		return strSrc; 
	}

    /**
     * Reads the system configuration, which may differ from Locale.getDefault() used by isRTL.
     */
    public static String getCurrentLocale() {
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }
}
