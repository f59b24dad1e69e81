/*
 * Turns the device's Wi-Fi hotspot on or off and reads its state. Each call looks up the hidden
 * WifiManager method setWifiApEnabled or isWifiApEnabled by name and invokes it on the system
 * service held since construction. A failed lookup or call prints the stack trace and yields
 * false.
 */
package com.qualerel.huber360.hotspot;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * Reaches the hidden hotspot calls of WifiManager by reflection. Where the platform lacks a call,
 * the method returns false.
 */
public class WifiApManager
{
	private final WifiManager mWifiManager;

	public WifiApManager(Context context)
	{
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled)
	{
		try
		{
			Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			// The result comes back boxed and is unboxed here. A null result would throw, and the
			// catch turns that into false.
			return (Boolean) method.invoke(mWifiManager, wifiConfig, enabled);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public boolean isWifiApEnabled()
	{
		try
		{
			Method method = mWifiManager.getClass().getMethod("isWifiApEnabled");
			return (Boolean) method.invoke(mWifiManager);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
