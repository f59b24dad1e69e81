/*
 * Process-wide holder of hotspot settings that loads and saves the SSID, password and auto-start
 * flag in a private SharedPreferences file, and switches the Wi-Fi access point through
 * WifiApManager. The public fields are the shared state. getDatas fills them from preferences or
 * the defaults, callers may edit them, and saveDatas persists them. startHotSpot builds a WPA2-PSK
 * configuration from whatever the fields hold at that moment, so load or set them first.
 * checkBroadcastStatus turns a raw system access-point state number into a WIFI_AP_STATE.
 */
package com.qualerel.huber360.hotspot;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;

public class HotspotMgr {

	public static final String DEFAULT_SSID = "lpg-huber360";
	public static final String DEFAULT_PASSWORD = "aaaazzzz";

	private static final String FILE_HOTSPOT_PREFERENCES = "HotSpotPreferences";
	private static final String KEY_SSID = "SSID";
	private static final String KEY_PASSWORD = "Password";
	private static final String KEY_AUTO_START = "AutoStart";

	public String mStrSSID = new String();
	public String mStrPassword = new String();
	public boolean mbAutoStart = true;

	private static HotspotMgr mHospotMgr = null;
	private WifiApManager mWifiMgr;
	private final Context mContext;

	private HotspotMgr(Context context) {
		// The application context is kept so the long-lived singleton does not pin the caller's
		// Activity.
		mContext = context.getApplicationContext();
		mWifiMgr = new WifiApManager(mContext);
	}

	/**
	 * Synchronized so concurrent first calls create one instance; only the first caller's context
	 * is used.
	 */
	public static synchronized HotspotMgr getInstance(Context context) {
		if (mHospotMgr == null) {
			mHospotMgr = new HotspotMgr(context);
		}
		return mHospotMgr;
	}

	public boolean isOnline() {
		return mWifiMgr.isWifiApEnabled();
	}

	public WIFI_AP_STATE checkBroadcastStatus(int nStatus) {
		// the system access point states start at 10
		WIFI_AP_STATE[] arrayAPState = WIFI_AP_STATE.class.getEnumConstants();
		// Example: nStatus 13 gives index 3, WIFI_AP_STATE_ENABLED; values outside 10 to 14 throw
		// ArrayIndexOutOfBoundsException.
		return arrayAPState[nStatus - 10];
	}

	public void getDatas() {
		String strSSIDDefValue = new String(DEFAULT_SSID);
		String strPasswordDefValue = new String(DEFAULT_PASSWORD);
		SharedPreferences settings = mContext.getSharedPreferences(
				FILE_HOTSPOT_PREFERENCES, 0);
		mStrSSID = settings.getString(KEY_SSID, strSSIDDefValue);
		mStrPassword = settings.getString(KEY_PASSWORD, strPasswordDefValue);
		mbAutoStart = settings.getBoolean(KEY_AUTO_START, true);
	}

	public void saveDatas() {
		SharedPreferences settings = mContext.getSharedPreferences(
				FILE_HOTSPOT_PREFERENCES, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(KEY_SSID, mStrSSID);
		editor.putString(KEY_PASSWORD, mStrPassword);
		editor.putBoolean(KEY_AUTO_START, mbAutoStart);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	public void startHotSpot() {

		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = mStrSSID;
		wc.preSharedKey = mStrPassword;
		wc.hiddenSSID = false;
		wc.status = WifiConfiguration.Status.ENABLED;
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

		mWifiMgr.setWifiApEnabled(wc, true);
	}

	public void stopHotSpot() {
		mWifiMgr.setWifiApEnabled(null, false);
	}

}
