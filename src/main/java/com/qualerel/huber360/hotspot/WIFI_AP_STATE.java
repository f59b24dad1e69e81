/*
 * System access-point states, in the order checkBroadcastStatus indexes them starting from 10.
 */
package com.qualerel.huber360.hotspot;

public enum WIFI_AP_STATE {
	WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
}
